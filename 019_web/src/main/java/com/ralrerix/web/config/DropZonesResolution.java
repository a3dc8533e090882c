/*
 * Container node DropZonesResolution that holds repeated DropZone and Properties children plus one
 * boolean filterDate attribute. The constructor registers both child node names as lists, and the
 * indexed getters and size methods read those same lists back by name.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class DropZonesResolution extends AbstractConfigurationElement {
	public static final String NODE_DROP_ZONES_RESOLUTION = "DropZonesResolution";
	
	// attribute names
	protected static final String ATT_FILTER_DATE = "filterDate";

	public DropZonesResolution() {
		setNodeName( NODE_DROP_ZONES_RESOLUTION );
                
		// These names are the keys that getDropZone, getDropZonesSize, getProperties and
		// getPropertiesSize pass to getList, so a change here must be made there too.
		registerElementList( DropZone.NODE_DROP_ZONE, DropZone.class );
		registerElementList( Properties.NODE_PROPERTIES, Properties.class );
	}
	
	public AbstractConfigurationElement getDropZone( int n ) {
		// Index n runs from 0 to getDropZonesSize() minus one, and callers must cast the
		// base-typed result to DropZone to use its getters.
		return this.getList( DropZone.NODE_DROP_ZONE ).get( n );
	}
	
	public int getDropZonesSize() {
		return this.getList( DropZone.NODE_DROP_ZONE ).size();
	}
        
	public boolean getFilterDate() {
		return getBoolAttribute( ATT_FILTER_DATE );
	}
	
	protected String getKeyAttribute() {
		return null;
	}
        
	public AbstractConfigurationElement getProperties( int n ) {
		return this.getList( Properties.NODE_PROPERTIES ).get( n );		
	}
	
	public int getPropertiesSize() {
		return this.getList( Properties.NODE_PROPERTIES ).size();
	}
}
