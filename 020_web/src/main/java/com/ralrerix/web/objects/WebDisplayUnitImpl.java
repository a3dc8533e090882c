package com.ralrerix.web.objects;

import com.ralrerix.utils.KeyedObject;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is the base class for display unit implementations.
 */
abstract class WebDisplayUnitImpl extends AbstractPersistableWebObject implements WebDisplayUnit, KeyedObject {
    /**
     * Property for the string that stores the classname (DisplayUnitImpl)
     */
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebDisplayUnitImpl";
    /**
     * Property for determining whether this object is highlighted (false by default)
     */
    boolean displayUnitHighlighted = false;

    /**
     * Property for determining whether this object is selected (false by default)
     */
    boolean displayUnitSelected = false;

    /**
     * Property for determining whether this object has details (false by default)
     */
    boolean displayUnitDetailed = false;

    /**
     * Entity for encapsulating DOM functions
     */
    private DOMSupport domSupport = null;

    /**
     * Retrieve the DOM support.
     */
    DOMSupport getDomSupport(){
    	// The DOM support is created on first use and reused for the life of this unit.
    	if (domSupport == null){
    		domSupport = DOMSupport.newInstance();
        }
    	return domSupport;
    }

    /**
     * <p>Indicates whether a WebDisplayUnit is currently highlighted.</p>
     *
     * <p>This method returns the value of the Highlighted property of the specified WebDisplayUnit.</p>
     *
     * @return boolean - A value that provides information about the WebDisplayUnit's highlighted property
     */
    public boolean isHighlighted() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "isHighlighted",
                    "Property value", String.valueOf(displayUnitHighlighted));
        return displayUnitHighlighted;
    }


    /**
     * <p>Highlights the WebDisplayUnit.</p>
     * <p>This method sets the WebDisplayUnit's highlighted status to true.
     * <p>This method also adds flat details to this WebDisplayUnit; errors while adding them are ignored.</p>
     */
    public void highlightUnit()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASSNAME, "highlightUnit");
        // Flat details are requested, and any WebObjectsException is dropped, so the highlighted
        // flag stays true even if adding details fails.
        try {
            highlightUnit(false);
        } catch (WebObjectsException e) { }
        finally{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "highlightUnit");
        }
    }


    /**
     * <p>Highlights the WebDisplayUnit.</p>
     *
     * <p>This method sets the WebDisplayUnit's highlighted status to true and adds details to this WebDisplayUnit.
     * If details is true, the added details are more detailed.</p>
     *
     * @param details - A value that determines the detail level (either detailed or flat)
     */
    public void highlightUnit(boolean details)
    throws WebObjectsException{
        try{
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "highlightUnit", new Object[]{String.valueOf(details)});

            // The flag is set before details are added, so the unit stays highlighted when
            // addDetails throws.
            displayUnitHighlighted = true;
            addDetails(details);
        }
        catch (WebObjectsException e) {
            Log.logger.throwing(CLASSNAME, "highlightUnit", e);
            throw e;
        }
        finally{
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "highlightUnit");
        }
    }



    /**
     * <p>Indicates whether a WebDisplayUnit is currently selected.</p>
     *
     * <p>This method returns the current selected value of the WebDisplayUnit.
     * This method does not indicate whether a unit within the WebDisplayUnit is selected.  Use the getSelectedCount method for this information.</p>
     *
     * @return boolean - A value that provides information about the WebDisplayUnit's selected property
     */
    public boolean isSelected() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "isSelected",
                    "Property value", String.valueOf(displayUnitSelected));
        return displayUnitSelected;
    }




    /**
     * <p>Specifies whether the WebDisplayUnit in the DisplayHelper is selected.</p>
     *
     * @param value boolean - A value that sets the WebDisplayUnit's select property
     */
    public void setSelected(boolean value) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "setSelected",
                    "Property value", String.valueOf(value));
        displayUnitSelected = value;
    }


    /**
     * <p>Retrieves the key that refers to a specific WebDisplayUnit object.</p>
     *
     * @return Object - Returns the key
     */
    public Object _getObKey() {
        return getID();
    }


    /**
     * Apply default highlighting details
     */
    void highlightDefault(WebDefaultDisplaySettings defaultDisplaySettings)
      throws WebObjectsException {
        // useDetailedHighlighting chooses between detailed and flat details for the default
        // highlight.
        highlightUnit(defaultDisplaySettings.useDetailedHighlighting());
    }

    /**
     * Generates XML tags based on details contained in a WebDisplayUnit
     */
    abstract Element generateDisplayXMLFragment(Node parent) throws WebObjectsException;


    /**
     * Returns the selected units
     */
    Set getSelectedUnits() {
        // The base unit selects nothing; callers still receive a non-null set.
        return Collections.EMPTY_SET;
    }


    /**
     * Apply default settings to the collection of units
     */
    void applyDefaultDisplaySettings(Set selectedUnits, WebDefaultDisplaySettings defaultDisplaySettings)
      throws WebObjectsException{
        // The shared routine returns at once when getChildUnits gives null, as this base class
        // always does.
        WebDisplayHelperImpl.applyDefaultDisplaySettings(selectedUnits, getChildUnits(), defaultDisplaySettings);
    }

    /**
     * <p>Retrieves a WebDisplayUnits object that specifies the child units of the DisplayUnit.</p>
     *
     * <p>The WebDisplayUnits object contains a collection of WebDisplayUnit objects.
        This base implementation has no child units and returns null.</p>
     *
     * @return com.ralrerix.web.objects.WebDisplayUnits - Returns the WebDisplayUnit's Child units
     */
    public WebDisplayUnits getChildUnits() throws WebObjectsException{
        WebDisplayUnits childUnits = null;
        try{
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASSNAME, "getChildUnits");

            return childUnits;
        }
        finally{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "getChildUnits", childUnits);
        }
    }


    /**
     * <p>Retrieves the number of selected units among the child units of the WebDisplayUnit.</p>
     *
     * @return int - Returns the number of selected child units, or 0 if there are no child units
     */
    public int getSelectedCount() throws WebObjectsException {
        int retval = 0;
        try{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "getSelectedCount");

            // getChildUnits is called twice; a subclass that builds a new collection per call does
            // that work twice.
            if (getChildUnits() != null)
                  retval = getChildUnits().getSelectedCount();

            return retval;
        }
        catch (WebObjectsException e) {
            Log.logger.throwing(CLASSNAME, "getSelectedCount", e);
            throw e;
        }
        finally{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "getSelectedCount", String.valueOf(retval));
        }
    }


    ArrayList findDisplayUnits(Object expr) {
        ArrayList displayUnitArrayList = null;

        return displayUnitArrayList;
    }



    /**
     * <p>Indicates whether detailed information about the WebDisplayUnit is available.</p>
     *
     * @return boolean - A value that provides information about whether details are available on the WebDisplayUnit
     */
    public boolean hasDetails() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "hasDetails",
                    "Property value", String.valueOf(displayUnitDetailed));
        return displayUnitDetailed;
    }


    /**
     * <p>Specifies whether detailed information about the WebDisplayUnit is available.</p>
     *
     * @param value boolean - A value that provides information about whether details are available on the WebDisplayUnit
     */
    void setHasDetails(boolean value) {
        displayUnitDetailed = value;
    }


    public boolean isObjectInfo() {
        // display unit types below 1048576 are object infos
        boolean retval = getDisplayUnitType() < 1048576;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "isObjectInfo", "Property value",
	                    String.valueOf(retval));
        return retval;
    }


    public void applyVisitor(DisplayUnitsVisitor oVisitor, boolean bContinueTraversal) throws WebObjectsException{
        // A unit without children ends the traversal here without visiting anything.
        WebDisplayUnits children = getChildUnits();
        if(children != null)
            children.applyVisitor(oVisitor, bContinueTraversal);
    }

    public boolean canHighlight() {
        return true;
    }
}
