package com.ralrerix.web.app.beans;

/**
 * The element-name argument is defined as the open event's ID, so both carry 41001.
 */
public interface EnumDocumentFrameEvents extends EnumFrameEvents 
{

    /**
     * Event ID used to open a document frame element
     */
    public final static int WebEventOpenDocumentFrameElement = 41001;
    
    /**
     * Event ID used to close a document frame element
     */
    public final static int WebEventCloseDocumentFrameElement = 41002;
    
    /**
     * Argument that defines the name of the document frame element
     */
    public final static int WebEventArgumentDocumentFrameElementName = WebEventOpenDocumentFrameElement;
    
}
