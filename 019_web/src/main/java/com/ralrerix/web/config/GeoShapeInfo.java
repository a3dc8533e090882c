/*
 * Configuration element for a shape node, keyed by its id attribute, that stores shape settings as
 * flat string and boolean attributes: a role id, descriptions, layer id, plugin name, secondary
 * field data and a shape key. Each getter and setter pair reads or writes exactly one attribute
 * through the base-class helpers. The attribute name constants are the only link between these
 * Java properties and the stored XML.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class GeoShapeInfo extends AbstractConfigurationElement
{
	public final static String NODE_GEOSHAPE = "shape";
	
	// attribute names
	public static final String ATT_ID = "id"; 
	public static final String ATT_DEFAULT = "default"; 
	/**
	 * roleId is kept as a plain string, and nothing in this class checks it against the ids of
	 * role elements.
	 */
	public static final String ATT_ROLEID = "roleId"; 
	public static final String ATT_DESC = "desc"; 
	public static final String ATT_DESCWEB = "descWeb"; 
	public static final String ATT_DESCFLASH = "descFlash"; 
    public static final String ATT_DESCDESKTOP = "descDesktop"; 
	public static final String ATT_LAYERID = "layerId";
	public static final String ATT_CUSTOM = "custom";
	/**
	 * The secondary field and its role are stored under the short names sf and sfr, and those
	 * names are the ones that must appear in the XML.
	 */
	public static final String ATT_SECONDARYFIELD = "sf";
	public static final String ATT_SECONDARYFIELD_ROLE = "sfr";
	public static final String ATT_PLUGIN_NAME = "plugin";
	public static final String ATT_SHAPEKEY = "shapeKey";
	
	
	public GeoShapeInfo()
	{
		setNodeName( NODE_GEOSHAPE );
	}
	
	protected String getKeyAttribute()
	{
		return ATT_ID;
	}
	
	public String getID()
	{
		return getStrAttribute( ATT_ID );
	}

	public void setID( String id )
	{
		setStrAttribute( ATT_ID, id );
	}

	public boolean isDefault()
	{
		return( getBoolAttribute( ATT_DEFAULT ) );
	}
	
	public void setDefault ( boolean def )
	{
		setBoolAttribute( ATT_DEFAULT, def );
	}

	public String getRoleId()
	{
		return getStrAttribute( ATT_ROLEID );
	}
	
	public void setRoleId( String roleId )
	{
		setStrAttribute( ATT_ROLEID, roleId );
	}

	/**
	 * Four description attributes sit side by side: desc, descWeb, descFlash and descDesktop. Each
	 * getter returns only its own attribute and does not fall back to desc when the specific one
	 * is missing.
	 */
	public String getDesc()
	{
		return getStrAttribute( ATT_DESC );
	}
	
	public void setDesc( String desc )
	{
		setStrAttribute( ATT_DESC, desc );
	}

	public String getDescWeb()
	{
		return getStrAttribute( ATT_DESCWEB );
	}
	
	public void setDescWeb( String desc )
	{
		setStrAttribute( ATT_DESCWEB, desc );
	}

	public String getDescFlash()
	{
		return getStrAttribute( ATT_DESCFLASH );
	}
	
	public void setDescFlash( String desc )
	{
		setStrAttribute( ATT_DESCFLASH, desc );
	}

    public String getDescDesktop()
    {
        return getStrAttribute( ATT_DESCDESKTOP );
    }
	
    public void setDescDesktop( String desc )
    {
        setStrAttribute( ATT_DESCDESKTOP, desc );
    }

    public String getLayerId()
	{
		return getStrAttribute( ATT_LAYERID );
	}
	
	public void setLayerId( String layerId )
	{
		setStrAttribute( ATT_LAYERID, layerId );
	}
	
	/**
	 * custom and default are separate boolean attributes, so setting one leaves the other
	 * unchanged.
	 */
	public void setCustomShape( boolean custom )
	{
		setBoolAttribute( ATT_CUSTOM, custom );
	}
	
	public boolean isCustomShape()
	{
		return ( getBoolAttribute( ATT_CUSTOM ) );
	}
	
	public void setPluginName( String pluginName )
	{
		setStrAttribute( ATT_PLUGIN_NAME, pluginName );
	}
	
	public String getPluginName()
	{
	    return ( getStrAttribute( ATT_PLUGIN_NAME ) );
	}
	
	public void setSecondaryField( String secondaryField )
	{
		setStrAttribute( ATT_SECONDARYFIELD, secondaryField );
	}
	
	public String getSecondaryField()
	{
		return ( getStrAttribute( ATT_SECONDARYFIELD ) );
	}
	
	public void setSecondaryFieldRole( String secondaryFieldRole )
    {
        setStrAttribute( ATT_SECONDARYFIELD_ROLE, secondaryFieldRole );
    }
    
    public String getSecondaryFieldRole()
    {
        return ( getStrAttribute( ATT_SECONDARYFIELD_ROLE ) );
    }
    
    /**
     * shapeKey is stored as a plain string, and this class does not resolve it against
     * ShapeKeyInfo entries.
     */
    public String getShapeKey() {
    	return ( getStrAttribute( ATT_SHAPEKEY ) );
    }
    
    public void setShapeKey( String shapeKey ) {
        setStrAttribute( ATT_SHAPEKEY, shapeKey );
    }
}
