/*
 * Child node written as element "child" with "status" and "tr" attributes. Changing its position
 * also stamps its parent node with the current GMT time.
 */
package com.ralrerix.web.ipa.utils;

public class IPAChild extends abstractIPANodeBase{
    public static final String NODE_CHILD  =   "child";
    
    public static final String ATT_PO      =   "po";
    public static final String ATT_STATUS  =   "status";
    public static final String ATT_TR      =   "tr";
    
    public IPAChild()
    {
    	setNodeName( NODE_CHILD );    	
    }
    
    /**
     * Requires getParent() to be an IIPANode: a parent of another type throws ClassCastException,
     * and a null parent throws NullPointerException.
     */
    @Override
    public void setPosition( int posVal ) {
        super.setPosition( posVal );
        ((IIPANode)getParent()).setTimeStamp(  IPAUtils.getCurrentTimeAsGMT() );
    }

    public void setStatus( String status )   {
        setStrAttribute( ATT_STATUS, status );
    }
    
    public String getStatus(){
        return getStrAttribute( ATT_STATUS );
    }
    
    public void setTrustedRelationship( String tr )   {
        setStrAttribute( ATT_TR, tr );
    }
    
    public String getTuestedRelationship(){
        return getStrAttribute( ATT_TR );
    }
}
