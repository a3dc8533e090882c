package com.ralrerix.web.app.beans;

/**
 * The Event interface Class for EditableObjectApp.  The class
 * implementing this pattern provide the information required to corectly process an
 * event.
 *
 * All events that are specific to the EditableObjectApp class should be
 * registered here.
 *
 */
public interface EnumEditableObjectAppBeanEvents 
{
    /**
     * The event to open up the Save As dialog
     */
    public final static int WebEventEditableObjectOpenSaveAs = 89001;

    /**
     * The event to save an object
     */
     public final static int WebEventEditableObjectSave = 89002;
    /**
     * Argument that specifies whether the caller wants us to return
     * to the execution bean if this object was saved successfully
     */
     public final static int WebEventArgumentShouldReturn = WebEventEditableObjectOpenSaveAs;

}
