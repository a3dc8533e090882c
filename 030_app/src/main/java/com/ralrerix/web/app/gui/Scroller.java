package com.ralrerix.web.app.gui;

import com.ralrerix.web.app.utils.JsonGenerator;

import java.util.List;

/**
 * Interface that all concrete Scroller implementations should follow.
 */
public interface Scroller extends GuiElement {

    /**
     * Values for setType/getType.
     */
    public static final int HORIZONTAL_SCROLLER = 0;
    public static final int VERTICAL_SCROLLER = 1;

    // scroller parts
    public static final int SCROLLER_CONTAINER = 0;
    public static final int SCROLLER_START = 1;
    public static final int SCROLLER_SELECTION = 2;
    public static final int SCROLLER_END = 3;
    public static final int SCROLLER_BACKGROUND = 4;
    public static final int SCROLLER_CONTAINER_BAR = 5;
    public static final int SCROLLER_SINGLE_TICKER = 6;
    public static final int SCROLLER_CONTAINER_BAR_GHOST = 7;
    
    // scroller display styles, see getStyle()/setStyle()
    public static final int SCROLLER_STYLE_DATA = 0;
    public static final int SCROLLER_STYLE_INDEX = 1;
    public static final int SCROLLER_STYLE_PERCENT = 2;
    public static final int SCROLLER_STYLE_DATA_RANGE = 3;
    
    /**
     * Set the type of the scroller rendering: HORIZONTAL or VERTICAL
     * 
     * @param type one of the types (HORIZONTAL_SCROLLER/VERTICAL_SCROLLER) defined in this Interface
     */
    void setType(int type);

    /**
     * Get the type of the scroller rendering.
     * 
     * @return one of the types (HORIZONTAL_SCROLLER/VERTICAL_SCROLLER) defined in this Interface
     */
    int getType();

    /**
     * Set the maximum number of units that will be used in the slider scroller.
     * 
     * @param maxUnit
     */
    void setMaxUnits(int maxUnit);

    /**
     * Get the maximum number of units that is used in the slider scroller.
     * 
     * @return the maximum number of units
     */
    int getMaxUnits();

    /**
     * Set the unit that the scroller should move each time
     * 
     * @param increment
     */
    void setIncrement(int increment);

    /**
     * Get the unit movement that the scroller should move at
     * 
     * @return the increment
     */
    int getIncrement();

    /**
     * Set the start unit that the scroller should start with
     * 
     * @param startUnit
     */
    void setStartUnit(int startUnit);

    /**
     * Get the start unit that the scroller should start with
     * 
     * @return the start unit
     */
    int getStartUnit();

    /**
     * Set the end unit that the scroller should end with
     * 
     * @param endUnit
     */
    void setEndUnit(int endUnit);

    /**
     * Get the end unit that the scroller should end with
     * 
     * @return the end unit
     */
    int getEndUnit();

    /**
     * add property and its value. It will render as a propertyName: propertyValue inside the scroller container bone.
     * 
     * @param property
     * @param propertyValue
     */
    void addProperty(String property, String propertyValue);

    /**
     * Get json generator object that contain the style/properties of the scroller bone container
     * @return JSON object
     */
    JsonGenerator getBonePropertiesGenerator();

    /**
     * Set the acceptable scroller window size
     * 
     * @param size
     */
    void setSize(int size);

    /**
     * Get the acceptable scroller window size
     * 
     * @return the window size
     */
    int getSize();

    /**
     * Set the maximum window size of the scroller
     * 
     * @param maxWindowSize maximum window size of the scroller
     */
    void setMaxWindowSize(int maxWindowSize);

    /**
     * Set whether the scroller window size is resizable or not
     * 
     * @param bResizable True if resizable, otherwise false
     */
    void setIsResizable(boolean bResizable);

    /**
     * Get the list of scroller interval labels
     * 
     * @return List of data labels
     */
    List getDataLabels();

    /**
     * Set the list of scroller interval labels
     * 
     * @param dataLabels List of data labels
     */
    void setDataLabels(List dataLabels);

    /**
     * Get the list of scroller interval values.
     * 
     * @return List of data values
     */
    List getDataValues();

    /**
     * Set the element to be associated to scroller.
     * Once scroller event happens, the associated
     * element will be notified
     * 
     * @param scriptClass Class associated to scroller
     */
    void setScriptClass(String scriptClass);

    /**
     * Get the element associated to scroller
     * 
     * @return Class associated to scroller
     */
    String getScriptClass();

    /**
     * Get the style of the scroller.
     * 
     * @return value one of the SCROLLER_STYLE_XXX defined in this interface
     */
    int getStyle();

    /**
     * Set the style of the scroller.
     * 
     * @param which SCROLLER_STYLE_XXX defined in this interface
     */
    void setStyle(int which);    
    
    /**
     * Return custom start unit that the scroller should start with. to be used in conjunction with getStyle().
     * 
     * @return custom start unit that the scroller should start with
     * 
     */
    int getStartBase();
    
    /**
     * Set custom start unit that the scroller should start with. to be used in conjunction with setStyle().
     * @param start custom start unit that the scroller should start with
     * @exception IllegalArgumentException if the value is invalid
     */
    void setStartBase(int start)  throws IllegalArgumentException;
    
    /**
     * Indicate if scroller should support include state in crosstab header command
     * @param value support includes state or not
     */
    void setSupportIncludeState(boolean value);
    
    /**
     * Get value that indicates of scroller support include state in crosstab header command
     * 
     * @return true if scroller supports include state, false otherwise.
     */
    boolean isSupportIncludeState();

    /**
     * Get the command ID associated with the scroller
     * 
     * @return command ID associated with the scroller
     */
    public String getCmdid();

    /**
     * Set a command ID for the scroller. This command ID will be used when crosstab header command is generated when scroller is used.
     * 
     * @param cmdid command ID associated with the scroller
     */
    void setCmdid(String cmdid);

}
