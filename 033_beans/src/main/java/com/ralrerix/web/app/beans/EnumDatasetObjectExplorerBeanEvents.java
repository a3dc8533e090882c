package com.ralrerix.web.app.beans;

/**
 * An extension of the EnumObjectExplorerBeanEvents table containing constants used to register
 * events used by the dataset object explorer.
 */
public class EnumDatasetObjectExplorerBeanEvents extends EnumObjectExplorerBeanEvents 
{
    
    /**
     * Event Argument Key holding the dataset object ID of the object currently being handled by the browser
     */
    public static final int WebEventArgumentDatasetObjectId = 117001;
    
    /**
     * Event Argument Key holding the dataset type ID (managed or imported) of the object currently being handled by the browser
     */
    public static final int WebEventArgumentDatasetType = 117002;
    
    /**
     * Event Argument Key holding the key name of the browser's data 
     */
    public static final int WebEventArgumentObjectKey = 117003;
    
    /**
     * Event Argument Key holding the populateoption, on|off
     */
    public static final int WebEventArgumentPopulateOption = 117004;
    
}
