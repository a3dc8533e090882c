package com.ralrerix.web.app.beans;

/**
 * This is the Event interface for the Drill Filter Editor Bean.  The classes
 * implementing this pattern provide the information required to corectly process an
 * event.
 */
public interface EnumDrillFilterEditorEvents extends EnumPageEvents 
{
    /**
     * The event ID for processing the drill filter editor,
     * this occurs when the user selects an item in the Filter By list
     */
    public final static int WebEventDrillFilterEditorProcess = 30001;
    
    /**
     * Argument used to specify the elements list param for the value of the Filter By
     */
    public final static int WebEventArgumentDrillFilterElementList = 30001;

}
