/*
 * Base for command elements that store each field as an attribute on a configuration element, with
 * one getter and setter pair for each attribute name in the constants below. Subclasses set the
 * node name and may override getKeyAttribute. The id can only be written once through setId. The
 * user name and password are written as two attributes but read back as one joined string.
 */
package com.ralrerix.web.ipa.utils;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public abstract class AbstractIPACmdBase extends AbstractConfigurationElement
{
    /**
     * These are the XML attribute names. The id and parent id use the short names "i" and "pi",
     * and the server status is written under "isConnected".
     */
    public static final String ATT_ID       = "i";
    public static final String ATT_TS       = "ts";
    public static final String ATT_NAME     = "name";
    public static final String ATT_POSITION = "position";
    public static final String ATT_ADDRESS  = "address";
    public static final String ATT_PORT     = "port";
    public static final String ATT_APP      = "application";
    public static final String ATT_ENABLE   = "enable";
    public static final String ATT_HTTP     = "http";
    public static final String ATT_ASP      = "asp";
    public static final String ATT_GROUPS   = "groups";
    public static final String ATT_USERNAME = "username";
    public static final String ATT_PASSWORD = "password";
    public static final String ATT_AUTHMODE = "authMode";
    public static final String ATT_SERVERSTATUS = "isConnected";
    
    public static final String ATT_PARENTID = "pi";

    public String getName() {
        return getStrAttribute(ATT_NAME);
    }
    /**
     * Position is read and written through the int attribute accessors; every other field in this
     * class is a string.
     */
    public int getPosition() {
        return getIntAttribute(ATT_POSITION);
    }

    public void setPosition(int position) {
        setIntAttribute(ATT_POSITION, position);
    }
    
    public String getPortNum()
    {
    	return getStrAttribute( ATT_PORT );    	
    }
    
    public void setPortNum( String attValue )
    {
    	setStrAttribute( ATT_PORT, attValue );
    }
    
    public void setName( String attValue )
    {
    	setStrAttribute( ATT_NAME, attValue );
    }
    
    public String getId()
    {
    	return getStrAttribute( ATT_ID );
    }
    
    /**
     * Writes the id only while getId() returns null, so the first id assigned stays and later
     * calls, including from a second build, leave it unchanged.
     */
    public void setId( String attValue )
    {
    	if( this.getId() == null )
    	{
    		setStrAttribute( ATT_ID, attValue );
    	}    	
    }
    
    public String getApp()
    {
        return getStrAttribute( ATT_APP );
    }
    
    public void setApp( String attValue )
    {        
        setStrAttribute( ATT_APP, attValue );
    }
    
    public String getTimeStamp()
    {
    	return getStrAttribute( ATT_TS );
    }  
    
    public void setTimeStamp( String attValue )
    {
        setStrAttribute( ATT_TS, attValue );
    }
    
    public String getEnable()
    {
        return getStrAttribute( ATT_ENABLE );        
    }
    
    public void setEnable( String attValue )
    { 
        setStrAttribute( ATT_ENABLE, attValue );        
    }
    
    public String getHttp()
    {
        return getStrAttribute( ATT_HTTP );        
    }
    
    public void setHttp( String attValue )
    {
        
        setStrAttribute( ATT_HTTP, attValue ); 
    }
    
    public String getASP()
    {
        return getStrAttribute( ATT_ASP );        
    }
    
    public void setASP( String attValue )
    {
        
        setStrAttribute( ATT_ASP, attValue );        
    }
    
    public String getAddress() {
        return getStrAttribute(ATT_ADDRESS);
    }
    
    public void setAddress( String attValue )
    {
    	setStrAttribute( ATT_ADDRESS, attValue );
    }
    
    public String getGroups() {
        return getStrAttribute(ATT_GROUPS);
    }
    
    public void setGroups( String attValue )
    {
    	setStrAttribute( ATT_GROUPS, attValue );
    }
    
    /**
     * Joins the two attributes with a colon, so user "admin" and password "pw" give "admin:pw". If
     * either getter returns null, Java string concatenation inserts the text "null" in its place.
     */
    public String getUserNamePassword() {
        return getStrAttribute( ATT_USERNAME ) + ":" + getStrAttribute( ATT_PASSWORD );        
    }
    
    /**
     * Writes both attributes in one call; neither has a getter of its own here.
     */
    public void setUserNamePassword( String username, String password )
    {
        setStrAttribute( ATT_USERNAME, username );
        setStrAttribute( ATT_PASSWORD, password );        
    }
    
    public void setAuthenticationMode( String attValue )
    {
        setStrAttribute( ATT_AUTHMODE, attValue );
    }
    
    public String getAuthenticationMode() {
        return getStrAttribute(ATT_AUTHMODE);
    }
    
    public void setServerStatus( String attValue )
    {
        setStrAttribute( ATT_SERVERSTATUS, attValue );
    }
    
    public String getServerStatus() {
        return getStrAttribute(ATT_SERVERSTATUS);
    }
    
    /**
     * Returns null, so no key attribute is named; CreateCommand overrides this with ATT_ID.
     */
    @Override
    protected String getKeyAttribute()
    {
        return null;
    }

    /**
     * Overwrites the parent id every time, unlike the guarded setId.
     */
    public void setParentID(String attValue) {
        setStrAttribute(ATT_PARENTID, attValue); 
    }

    public String getParentID() {
        return getStrAttribute(ATT_PARENTID);
    }
}
