/*
 * Counter node written as element "counter", whose children are threshold definitions registered
 * under "thrDef".
 */
package com.ralrerix.web.ipa.utils;

public class IPAEnvironmentCounter extends IPANodeImpl
    implements IIPANode{
    public static final String NODE_ENV_COUNTER  =  "counter";    
    
    public IPAEnvironmentCounter() {
        setNodeName( NODE_ENV_COUNTER );
        
        registerElementList( "thrDef", IPAEnvironmentThresholdDef.class );        
    }
    
    /**
     * Casts the first child. With no children, List.get(0) throws IndexOutOfBoundsException, and a
     * first child of another type throws ClassCastException.
     */
    public IPAEnvironmentThresholdDef getThresholdDefinition(){
        return (IPAEnvironmentThresholdDef)getChildren().get( 0 );
    }
}
