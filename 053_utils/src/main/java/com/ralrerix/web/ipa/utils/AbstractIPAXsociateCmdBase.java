/*
 * Base for commands that link a parent to a child by id, stored as attributes "pi" and "ci". Both
 * setters write only once, and replaceChildId is the only way to change the child id after it is
 * set.
 */
package com.ralrerix.web.ipa.utils;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public abstract class AbstractIPAXsociateCmdBase extends
        AbstractConfigurationElement
{
    public static final String ATT_PARENTID      =       "pi";
    public static final String ATT_CHILDID      =    "ci";
    
    public String getParentId() {
        return getStrAttribute(ATT_PARENTID);
    }
    
    public void setParentId( String attValue )
    {
    	// Once a parent id exists, the new value is ignored.
    	if( getParentId() == null )
    	{
    	     setStrAttribute( ATT_PARENTID, attValue );   
    	}
    }
    
    public String getChildId() {
        return getStrAttribute(ATT_CHILDID);
    }
    
    public void setChildId( String attValue )
    {
    	if( getChildId() == null )
    	{
    		 setStrAttribute( ATT_CHILDID, attValue );
    	}    	
    }
    
    /**
     * Overwrites the child id without the null check that setChildId applies.
     */
    public void replaceChildId( String attValue )
    {
    	 setStrAttribute( ATT_CHILDID, attValue );
    }
    
    @Override
    protected String getKeyAttribute()
    {
        return null;
    }
}
