/*
 * Environment definition written as element "envDef", whose children are manager tabs and "thrDef"
 * threshold definitions. setTabStatus and setThresholdDef each update every child that matches, or
 * add a new child when none matches. setTabStatus and setMaintenanceMode also set this node's
 * timestamp.
 */
package com.ralrerix.web.ipa.utils;

import java.util.List;

import org.w3c.dom.Node;

public class IPAEnvironmentDef extends IPANodeImpl
		implements IIPANode {
	public static final String NODE_ENV_DEF       	 = "envDef";

	public static final String ATT_ID      			= "id";
	public static final String ATT_MAINTENACE_MODE  = "maint";

	public IPAEnvironmentDef() {
		setNodeName( NODE_ENV_DEF );

		registerElementList( IPAEnvironmentManagerTab.NODE_TAB, IPAEnvironmentManagerTab.class ); 
		registerElementList( "thrDef", IPAEnvironmentThresholdDef.class ); 
	}

	public IPAEnvironmentDef( Node node ) {
		this();
		initFromXML( node );
	}

	public void setTabStatus( String name, String status ) {
		List<IPAChild> children = getChildren();
		IPAEnvironmentManagerTab tab = null;
		boolean found = false;
		// Each child is cast to IPAEnvironmentManagerTab, so every child must be a tab. The loop
		// has no break, so if two tabs share the name, both get the status.
		for(int i=0; i<children.size(); i++){
			tab = (IPAEnvironmentManagerTab)children.get( i );
			if( tab.getName().equals( name ) ){
				tab.setEnabled( status );
				found = true;
			}
		}

		if( !found ){
			// need add one 
			tab = new IPAEnvironmentManagerTab();
			// The tab is added before setEnabled runs, because setEnabled stamps getParent() cast
			// to IIPANode.
			addChild( name, tab );
			tab.setName( name );
			tab.setEnabled( status );
		}
		
		// The timestamp is set whether an existing tab was updated or a new one was added.
		setTimeStamp( IPAUtils.getCurrentTimeAsGMT() );
	}

	public String getTabStatus( String name ) {
		return getStrAttribute( ATT_ID );
	}
	
	public void setThresholdDef( String name, String freq ) {
	    List<IPAChild> children = getChildren();
	    IPAEnvironmentThresholdDef threshold = null;
	    boolean found = false;
	    // Matches by id without stopping early, and each child must be an
	    // IPAEnvironmentThresholdDef for the cast. Unlike setTabStatus, this method does not set
	    // the timestamp itself.
	    for(int i=0; i<children.size(); i++){
	        threshold = ( IPAEnvironmentThresholdDef )children.get( i );
	        if( threshold.getId().equals( name ) ){
	            threshold.setUpdateFreq( freq );
	            found = true;
	        }
	    }
	    
	    if( !found ){
	        // need add one 
	        threshold = new IPAEnvironmentThresholdDef();
	        // Added under the same name that then becomes its id, so getThresholdDef can find it
	        // by that name.
	        addChild( name, threshold );
	        threshold.setId( name );
	        threshold.setUpdateFreq( freq );
	    }
	}
	
	public IPAChild getThresholdDef( String name ){
	    return getChild( name );
	}
	
	public void setMaintenanceMode( String maintMode ){
	    setStrAttribute( ATT_MAINTENACE_MODE, maintMode );
	    setTimeStamp( IPAUtils.getCurrentTimeAsGMT() );
	}
	
	public String getMaintenanceMode(){
	    return getStrAttribute( ATT_MAINTENACE_MODE );
	}
}
