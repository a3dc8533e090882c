/*
 * Node written as element "dl" with name and parent id attributes and a list of "child" elements.
 * Each setter also sets the node timestamp to the current GMT time, so any change to either field
 * marks the node as changed.
 */
package com.ralrerix.web.ipa.utils;

import org.w3c.dom.Node;

public class EMDataLoad extends IPANodeImpl
{
    public static final String NODE_EM_DATALOAD  =  "dl";
    
    public static final String ATT_NAME      =   "name";
    
    public static final String ATT_PARENTID   =   "pi"; 
    
    public EMDataLoad()
    {
    	setNodeName( NODE_EM_DATALOAD );
    	
    	// Registers IPAChild as the class built for "child" elements.
    	registerElementList( IPAChild.NODE_CHILD, IPAChild.class );
    }
    
    public EMDataLoad( Node node )
    {
    	this();		
    	initFromXML( node );
    }
    
    public void setName( String name ){
        setStrAttribute( ATT_NAME, name );
        setTimeStamp( IPAUtils.getCurrentTimeAsGMT() );
    }
    
    public String getName(){
        return getStrAttribute( ATT_NAME );
    }
    
    public void setParentId( String name ){
        setStrAttribute( ATT_PARENTID, name );
        setTimeStamp( IPAUtils.getCurrentTimeAsGMT() );
    } 
    
    public String getParentId(){
        return getStrAttribute( ATT_PARENTID );
    }    
}
