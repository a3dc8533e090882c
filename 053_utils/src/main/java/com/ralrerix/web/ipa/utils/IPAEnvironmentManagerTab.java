/*
 * Tab child written as element "envTab", with a name in "n" and an enabled value in "en".
 */
package com.ralrerix.web.ipa.utils;

public class IPAEnvironmentManagerTab extends IPAChild{
    public static final String NODE_TAB  =   "envTab";
    public static final String ATT_ENABLED    ="en";
    public static final String ATT_NAME    ="n";

    
    public IPAEnvironmentManagerTab() {
        super();
        setNodeName( NODE_TAB );
    }

    public void setName( String name )   {
        setStrAttribute( ATT_NAME, name );
    }
    
    public String getName(){
        return getStrAttribute( ATT_NAME );
    }
    
    /**
     * Also stamps the parent, so the tab must already belong to a parent that is an IIPANode;
     * otherwise the cast fails or a null parent throws NullPointerException.
     */
    public void setEnabled( String name )   {
        setStrAttribute( ATT_ENABLED, name );
        ((IIPANode)getParent()).setTimeStamp(  IPAUtils.getCurrentTimeAsGMT() );
    }
    
    public String getEnabled(){
        return getStrAttribute( ATT_ENABLED );
    }
    
}
