/*
 * Associate command written as element "a". It carries a parent id, a child id and a position
 * attribute "po", all filled through build.
 */
package com.ralrerix.web.ipa.utils;

import org.w3c.dom.Node;

public class AssociateCommand extends AbstractIPAXsociateCmdBase
{
    public static final String NODE_ASSOCIATECMD   =       "a";
    
    public static final String ATT_POSITION      =       "po";
    
    public AssociateCommand() {
        setNodeName( NODE_ASSOCIATECMD );
    }
    
    /**
     * this() sets the node name before initFromXML reads the node.
     */
    public AssociateCommand( Node node )
    {
    	this();
    	initFromXML( node );
    }
    
    /**
     * The parent and child ids are taken only if they are not yet set, while the position is
     * always overwritten. Returns this so calls can be chained.
     */
    public AssociateCommand build( String pid, String cid, String position )
    {
    	setParentId( pid );
    	setChildId( cid );
    	setElePosition( position );
    	
    	return this;
    }
    
    public String getElePosition()
    {
    	return getStrAttribute( ATT_POSITION );
    }
    
    public void setElePosition( String attValue )
    {
    	setStrAttribute( ATT_POSITION, attValue );
    }
}
