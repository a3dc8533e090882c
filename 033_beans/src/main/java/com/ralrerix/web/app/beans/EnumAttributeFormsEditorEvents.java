package com.ralrerix.web.app.beans;

/**
 * This IS the Event interface Class for the AttributeForms Bean.  The classes
 * implementing this pattern provide the information required to corectly process an
 * event.
 *
 * All events that are specific to the AttributeForms Bean found here.
 *
 */
public interface EnumAttributeFormsEditorEvents extends EnumFrameEditorEvents
{
    /**
     * Event IDs run 69001 to 69006 in this editor's block.
     */
    public final int WebEventAttributeFormsProcess      = 69001;
    public final int WebEventChangeSelectedAttribute    = 69002;
    public final int WebEventAttributeFormsMoveRight    = 69003;
    public final int WebEventAttributeFormsMoveLeft     = 69004;
    public final int WebEventAttributeFormsMoveUp       = 69005;
    public final int WebEventAttributeFormsMoveDown     = 69006;
    /**
     * This key reuses the value of WebEventAttributeFormsProcess; argument keys and event IDs
     * share numbers throughout these interfaces.
     */
    public final int WebEventArgumentAttributeName      = 69001;
}
