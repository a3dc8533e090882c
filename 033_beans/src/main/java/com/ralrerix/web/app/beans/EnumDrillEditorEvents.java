package com.ralrerix.web.app.beans;

/**
 * This is the Event interface for the Drill Editor Bean.  The classes
 * implementing this pattern provide the information required to corectly process an
 * event.
 *
 */
public interface EnumDrillEditorEvents extends EnumPageEvents 
{
    /**
     * The event ID for processing the drill editor,
     * this occurs when the user selects an item in the Drill To list,
     * checks the Keep Parent Elements option,
     * or resets all the drill settings back to their defaults
     */
    public final static int WebEventDrillEditorProcess = 23001;
    
    /**
     * The event ID for processing the "Advanced Drilling..."
     * options for the drill editor
     */
    public final static int WebEventAdvDrillEditorProcess = 23002;
    
    /**
     * Argument used to indicate the drill context in question
     */
    public final static int WebEventArgumentDrillKey = WebEventDrillEditorProcess;
    
    /**
     * argument used to specify the elements list param for the value of the drill to
     */
    public final static int WebEventArgumentDrillElementList = 23002;
    
    /**
     * argument used to specify the keep parent element bit (-1, 0) for this drill
     */
    public final static int WebEventArgumentDrillKeepParent = 23003;
    
    /**
     * argument used to specify the image name pressed
     * for the drill display element
     * for this drill
     */
    public final static int WebEventArgumentDrillImageName = 23004;
    
    /**
     * argument used to specify the dimension name
     */
    public final static int WebEventArgumentAdvDrillDimensionName = 23005;
    
    /**
     * Argument used to specify the image name pressed for the "change
     * dimension" button
     */
    public final static int WebEventArgumentAdvDrillChangeDimensionImageName = 23006;
    
    /**
     * Argument used to specify the image name pressed for the "go"
     * button
     */
    public final static int WebEventArgumentAdvDrillSubmitImageName = 23007;
    
    /**
     * Argument used to specify the paths that can be used for the
     * attribute key
     */
    public final static int WebEventArgumentAdvDrillAttributeDrillPaths = 23008;
    
    /**
     * Argument used to specify optimized drill path info
     */
    public final static int WebEventArgumentOptimizedDrillPathInfo = 23009;
}
