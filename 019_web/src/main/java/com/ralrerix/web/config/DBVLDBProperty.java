/*
 * Holds one dbVLDBProperty configuration node with two string attributes, propset and prop. The
 * prop attribute is the element's key, and both getters turn a missing attribute into an empty
 * string.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class DBVLDBProperty extends AbstractConfigurationElement
{
	public static final String NODE_VLDBPROPERTY = "dbVLDBProperty";
    public static final String ATT_PROPERTY_SET  = "propset";
    public static final String ATT_PROPERTY_NAME = "prop";
    
    public DBVLDBProperty()
    {
        setNodeName(NODE_VLDBPROPERTY);
    }

    /**
     * @see com.ralrerix.utils.config.AbstractConfigurationElement#getKeyAttribute()
     */
    protected String getKeyAttribute()
    {
        return ATT_PROPERTY_NAME;
    }
    
    public String getPropSet()
    {
        String s = getStrAttribute ( ATT_PROPERTY_SET );
        return ( s == null ? "" : s );
    }
    
    public void setPropSet ( String newVal )
    {
        setStrAttribute ( ATT_PROPERTY_SET, newVal );
    }
    
    public String getPropName()
    {
        // getStrAttribute can give null for an absent attribute, and returning "" instead lets
        // callers compare or concatenate the value without a null check.
        String s = getStrAttribute ( ATT_PROPERTY_NAME );
        return ( s == null ? "" : s );
    }
    
    public void setPropName ( String newVal )
    {
        setStrAttribute ( ATT_PROPERTY_NAME, newVal );
    }
}
