/*
 * Child written as element "config" instead of "child", storing a type, name and value under
 * attributes "t", "n" and "v". Because it is an IPAChild, it inherits the position setter that
 * stamps its parent.
 */
package com.ralrerix.web.ipa.utils;

public class IPAConfigItem extends IPAChild{
    public static final String NODE_CONFIG  =   "config";   
    public static final String ATT_TYPE    =   "t";
    public static final String ATT_NAME    =   "n";
    public static final String ATT_VALUE   =   "v";

    public IPAConfigItem() {
        setNodeName(NODE_CONFIG);        
    }

    public void setType( String type )   {
        setStrAttribute( ATT_TYPE, type );
    }
    
    public String getType(){
        return getStrAttribute( ATT_TYPE );
    }
    
    public void setName( String name )   {
        setStrAttribute( ATT_NAME, name );
    }
    
    public String getName(){
        return getStrAttribute( ATT_NAME );
    }
    
    public void setValue( String name )   {
        setStrAttribute( ATT_VALUE, name );
    }
    
    public String getValue(){
        return getStrAttribute( ATT_VALUE );
    }
}
