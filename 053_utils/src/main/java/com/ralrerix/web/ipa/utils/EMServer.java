/*
 * Node written as element "emServer" that holds connection status, port and name attributes plus a
 * list of "child" elements. Each field setter also stamps the node with the current GMT time
 * through setTimeStamp, which writes only the "ts" attribute.
 */
package com.ralrerix.web.ipa.utils;

import java.util.Locale;

import org.w3c.dom.Node;

public class EMServer extends IPANodeImpl{
	
    public static final String NODE_EMSERVER  =   "emServer";
    
    public static final String ATT_ISCONNECTED = "isConnected";
    public static final String ATT_TS          = "ts";          
    public static final String ATT_NAME        = "name";
    public static final String ATT_PORT        = "port";

    public EMServer()
    {
    	setNodeName( NODE_EMSERVER );
    	
    	registerElementList( IPAChild.NODE_CHILD, IPAChild.class );
    }
    
    public EMServer( Node node )
    {
    	this();		
    	initFromXML( node );
    }
       
    /**
     * Stores the status under "isConnected", the same attribute name AbstractIPACmdBase uses for
     * server status.
     */
    public void setIsConnected( String status ){
        
        setStrAttribute( ATT_ISCONNECTED, status );
        setTimeStamp ( IPAUtils.getCurrentTimeAsGMT() );
    }
    
    public String getIsConnected(){
        return getStrAttribute( ATT_ISCONNECTED );
    }
    
    public String getPortNum(){
        return getStrAttribute( ATT_PORT );
    }
    
    public void setPortNum( String portNum ){
        setStrAttribute( ATT_PORT, portNum );
        setTimeStamp ( IPAUtils.getCurrentTimeAsGMT() );
    }
    
    public String getName(){
        return getStrAttribute( ATT_NAME );
    }
    
    /**
     * Stores the name in upper case using the fixed English locale, so "srv1" becomes "SRV1"
     * whatever the default locale is; a null name throws NullPointerException.
     */
    public void setName( String name ){
        setStrAttribute( ATT_NAME, name.toUpperCase( Locale.ENGLISH ) );
        setTimeStamp ( IPAUtils.getCurrentTimeAsGMT() );
    }
    
    @Override
    public String getTimeStamp(){
        return getStrAttribute( ATT_TS );
    }
    
    /**
     * Writes only "ts" and does no further stamping, so the other setters can call it directly.
     */
    @Override
    public void setTimeStamp( String ts ){
        setStrAttribute( ATT_TS, ts );
    }
}
