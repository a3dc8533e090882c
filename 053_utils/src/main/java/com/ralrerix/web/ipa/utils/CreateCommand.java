/*
 * Create command written as element "c". build fills every attribute from its arguments in one
 * chained call, and the id attribute serves as the key.
 */
package com.ralrerix.web.ipa.utils;

import org.w3c.dom.Node;

public class CreateCommand extends AbstractIPACmdBase
{
    public static final String NODE_CREATECMD      =       "c";    
    
    public static final String ATT_TAGNAME   =       "n";
    
    public static final String ATT_TYPE       =       "type";
    
    /**
     * Has the same value "pi" as the inherited ATT_PARENTID and hides it, so setParentID writes
     * the same attribute either way.
     */
    public static final String ATT_PARENTID       =       "pi";
    
    public CreateCommand() {
        setNodeName( NODE_CREATECMD );
    }
    
    public CreateCommand( Node node )
    {
    	this();    	
    	initFromXML( node );
    }
    
    
    
    /**
     * setId runs first but only takes effect while no id is set, so calling build on a command
     * that already has an id keeps the old id. The user name and password go into two attributes,
     * the position is stored as an int, and the method returns this.
     */
    public CreateCommand build( String id, String tagName, String name, String ts, String type, String port, 
            String app, String enable, String http, String asp,String address, String groups, String username,
            String password, String authmode, int position, String serverStatus, String parentID )
    {
    	setId( id );
    	setTagName( tagName );
    	setTimeStamp( ts );
    	setType( type );
    	setName( name );
    	setAddress( address );
    	setPortNum( port );
    	setApp( app );
    	setEnable( enable );
    	setHttp( http );
    	setASP( asp );
    	setGroups( groups );
    	setUserNamePassword( username, password );
    	setAuthenticationMode( authmode );
    	setPosition( position );
    	setServerStatus( serverStatus );
    	setParentID( parentID );
    	    	
    	return this;
    }
    
    public String getTagName()
    {
    	return getStrAttribute( ATT_TAGNAME );    	
    }
    
    public void setTagName( String attValue)
    {
    	setStrAttribute( ATT_TAGNAME, attValue );
    }
    
    public String getType()
    {
        return getStrAttribute( ATT_TYPE );
    }
    
    public void setType( String attValue )
    {
        setStrAttribute( ATT_TYPE, attValue );
    }
    
    /**
     * Names the id attribute "i" as the key, where the base class returns null.
     */
    @Override
    protected String getKeyAttribute()
    {
        return ATT_ID;    
    }
}
