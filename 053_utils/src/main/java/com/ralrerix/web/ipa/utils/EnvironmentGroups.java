/*
 * Group node written as element "group", with a name, an int position and a list of "child"
 * elements. setName and setPosition each write their attribute and then set the timestamp to the
 * current GMT time.
 */
package com.ralrerix.web.ipa.utils;

import org.w3c.dom.Node;

public class EnvironmentGroups extends IPANodeImpl
{
    public static final String NODE_GROUP       =  "group";
    
    public static final String ATT_NAME         =  "name";
    public static final String ATT_POSITION     =  "position";
    
    public EnvironmentGroups()
    {
        setNodeName( NODE_GROUP );
        
        registerElementList( IPAChild.NODE_CHILD, IPAChild.class );
    }
    
    
    public EnvironmentGroups( Node node )
    {
        this();
        initFromXML( node );
    }
    
    public String getName() {
        return getStrAttribute( ATT_NAME );
    }
    
    public void setName( String env ) {
        setStrAttribute( ATT_NAME, env );
        setTimeStamp( IPAUtils.getCurrentTimeAsGMT() );
    }
    
    public int getPosition() {
        return getIntAttribute( ATT_POSITION );
    }

    /**
     * Overrides the inherited setPosition so that a change of position also updates the timestamp.
     */
    @Override
    public void setPosition( int attValue ) {
        setIntAttribute( ATT_POSITION, attValue );
        setTimeStamp( IPAUtils.getCurrentTimeAsGMT() );
    }
}
