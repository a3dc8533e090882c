/*
 * Implements the dimension-attribute interface as a mostly inert object. Navigation, highlighting,
 * selection and mutation calls throw UnsupportedOperationException, and most queries return fixed
 * answers such as null, false or an empty name. The only state is the id and the lock type, limit
 * and reason, which start at field defaults and are replaced together by handleAttributes from
 * parsed XML attributes. The getters and _getObKey then read them back.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupportException;

class WebSystemDimensionAttributeImpl implements WebDimensionAttribute {

    /**
     * Shared message for every operation this object rejects, so all of them fail the same way.
     */
    private static final String unsupportedExceptionString = "This operation is not supported by this object.";

    /**
     * Placeholder id kept until handleAttributes replaces it with the "atid" value.
     */
    private String id = "00000000000000000000000000000000";

    private int lockLimit = 0;

    /**
     * Lock settings keep these defaults when handleAttributes is never called.
     */
    private int lockType = 1;

    private String lockReason = "";

    /**
     * Created once in the constructor, so getFilters hands back the same instance on every call.
     */
    private SimpleListObj filters;

    public WebSystemDimensionAttributeImpl() {
        filters = new SimpleListObj();
        // Marked read-only so callers get an empty filter list rather than null.
        filters.setReadOnly(true);
    }

    public boolean isEntryPoint() {
        throw new UnsupportedOperationException(unsupportedExceptionString);
    }

    public SimpleList getParents() {
        throw new UnsupportedOperationException(unsupportedExceptionString);
    }

    public SimpleList getChildren() {
        throw new UnsupportedOperationException(unsupportedExceptionString);
    }

    public WebDimension getDimension() {
        throw new UnsupportedOperationException(unsupportedExceptionString);
    }

    public WebDisplayUnits getDrillableUnits() {
        throw new UnsupportedOperationException(unsupportedExceptionString);
    }

    public void setFilter(WebFilter filter) throws WebObjectsException {
        throw new UnsupportedOperationException(unsupportedExceptionString);
    }

    /**
     * Returns null even though getFilters returns a non-null list, so callers of this method must
     * check for null.
     */
    public WebFilter getFilter() {
        return null;
    }

    public SimpleList getFilters() {
        return filters;
    }

    public WebDisplayUnits getDiplayUnitFilters() {
        return null;
    }

    public WebAttribute getAttribute() {
        return null;
    }

    public int getLockLimit() {
        return lockLimit;
    }

    public String getLockReason() {
        return lockReason;
    }

    public int getLockType() {
        return lockType;
    }

    public void addDetails(boolean overwrite) throws WebObjectsException {
        throw new UnsupportedOperationException(unsupportedExceptionString);
    }

    public void applyVisitor(DisplayUnitsVisitor visitor, boolean traverseDetails)
            throws WebObjectsException {
        throw new UnsupportedOperationException(unsupportedExceptionString);
    }

    public void highlightUnit() {
        throw new UnsupportedOperationException(unsupportedExceptionString);
    }

    public void highlightUnit(boolean highlight) throws WebObjectsException {
        throw new UnsupportedOperationException(unsupportedExceptionString);
    }

    public void setSelected(boolean selected) {
        throw new UnsupportedOperationException(unsupportedExceptionString);
    }

    public boolean canHighlight() {
        return false;
    }

    public WebDisplayUnits getChildUnits() throws WebObjectsException {
        return null;
    }

    /**
     * Always empty, and setDisplayName throws, so the name can never be set.
     */
    public String getDisplayName() {
        return "";
    }

    public int getDisplayUnitType() {
        return 1048591;
    }

    public String getID() {
        return id;
    }

    public boolean hasDetails() {
        return false;
    }

    public boolean isHighlighted() {
        return false;
    }

    public boolean isObjectInfo() {
        return false;
    }

    public boolean isSelected() {
        return false;
    }

    public void setDisplayName(String name) {
        throw new UnsupportedOperationException(unsupportedExceptionString);
    }

    /**
     * Keys the object by its id, so the key changes when handleAttributes assigns a new id.
     */
    public Object _getObKey() {
        return getID(); 
    }
    
    /**
     * Overwrites all four fields with no check, so whatever the attributes yield replaces the
     * defaults, including the id used as the key.
     */
    void handleAttributes(AttributesXt pAttributes) throws SAXSupportException,
            WebObjectsException {
        id =  pAttributes.getValue("atid");
        lockType = pAttributes.getIntValue("lt");
        lockLimit = pAttributes.getIntValue("ll");
        lockReason =  pAttributes.getValue("lr");
    }
    
}
