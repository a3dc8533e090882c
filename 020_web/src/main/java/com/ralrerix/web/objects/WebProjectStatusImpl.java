/*
 * Reads and writes three project status properties (the status text, whether it is shown, and
 * whether it is shown at the top) held in the "DefaultProjectProperties" set, which comes from the
 * shared project properties cache for the factory's server session. checkPropertyAvailability
 * throws with ERROR_PROPERTY_NOT_FOUND when the set or any of the three items is missing. The
 * getters never throw and fall back to an empty string or false instead. Flags are stored as "-1"
 * for true and "0" for false, and each setter saves a copy to the server before updating the
 * cached item.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.XMLUtils;

class WebProjectStatusImpl implements WebProjectStatus
{

    // ShowProjectStatusAtTop 	(-1/0): Specifies whether the project status is shown at the top (-1) of the page.
    // ShowProjectStatus 		(-1/0): Specifies whether the status of the project is shown.
    // ProjectStatus 			text: Specifies the text shown for the project status.

    private static final String PROPERTY_PROJECT_STATUS = "ProjectStatus";
    private static final String PROPERTY_SHOW_PROJECT_STATUS = "ShowProjectStatus";
    private static final String PROPERTY_SHOW_PROJECT_STATUS_AT_TOP = "ShowProjectStatusAtTop";
    private WebObjectsFactory _factory;
    
    /**
     * getProjectStatus compares a caught exception's code with this value, so missing properties
     * make it return null rather than fail.
     */
    public final int ERROR_PROPERTY_NOT_FOUND = 1004;

    WebProjectStatusImpl(WebObjectsFactory factory)
    {
        _factory = factory;
    }

    /**
     * Uses the same error code whether the whole set or a single item is missing, so callers need
     * only one check.
     */
    void checkPropertyAvailability() throws WebObjectsException 
    {
        WebPropertySet propSet = getPropSet();

        if (propSet == null) {
            throw new WebObjectsException("The property set required for reading project status is not available", ERROR_PROPERTY_NOT_FOUND);
        }

        // Quick check on whether the properties are available
        validateProjectValue(propSet, PROPERTY_PROJECT_STATUS);
        validateProjectValue(propSet, PROPERTY_SHOW_PROJECT_STATUS);
        validateProjectValue(propSet, PROPERTY_SHOW_PROJECT_STATUS_AT_TOP);

    }

    private String validateProjectValue(WebPropertySet propSet, String propertyName) throws WebObjectsException
    {
        String projectStatusOC = null;
        try {
            // An IllegalArgumentException from the name lookup is treated as the property being
            // absent and is rethrown with the not-found code.
            projectStatusOC = getProjectValue(propSet, propertyName);
        }
        catch (IllegalArgumentException e) {
            throw new WebObjectsException("Project property " + propertyName + " was not found", ERROR_PROPERTY_NOT_FOUND);
        }
        return projectStatusOC;
    }

    private String getProjectValue(WebPropertySet propSet, String propName)
    {
        return propSet.getItemByName(propName).getValue();
    }


    public String getStatus()
    {
        return readValue(PROPERTY_PROJECT_STATUS);
    }

    public boolean isStatusShown()
    {
        String strPropVal = "";
        String strProjVal = readValue(PROPERTY_SHOW_PROJECT_STATUS);
        boolean res = false;

        // Only the exact string "-1" gives true. For example "0", "1", an empty string or an
        // absent property all yield false.
        if (strProjVal != null && strProjVal.length() > 0)
            res = "-1".equals(strProjVal) ? true : false;

        return res;
    }

    public boolean isStatusShownAtTop()
    {
        String strPropVal = "";
        String strProjVal = readValue(PROPERTY_SHOW_PROJECT_STATUS_AT_TOP);
        boolean res = false;

        if (strProjVal != null && strProjVal.length() > 0)
            res = "-1".equals(strProjVal) ? true : false;

        return res;
    }

    private String readValue(String propertyName)
    {
        // An empty string is returned when the set or the item is missing; a present item with a
        // null value returns null.
        String strReturn = "";
        WebPropertySet propSet = getPropSet();

        if (propSet == null) return strReturn;

        WebProperty prop = propSet.findItemByName(propertyName);

        if (prop == null) return strReturn;

        strReturn = prop.getValue();

        return strReturn;
    }

    public void setStatus(String strStatus) throws WebObjectsException
    {
        writeValue(PROPERTY_PROJECT_STATUS, strStatus);
    }

    public void setStatusVisibility(boolean boolShown) throws WebObjectsException
    {
        writeValue(PROPERTY_SHOW_PROJECT_STATUS, boolShown ? "-1" : "0");
    }

    public void setShowStatusAtTop(boolean boolAtTop) throws WebObjectsException
    {
        writeValue(PROPERTY_SHOW_PROJECT_STATUS_AT_TOP, boolAtTop ? "-1" : "0");
    }

    private void writeValue(String propertyName, String propertyValue) throws WebObjectsException
    {
        WebPropertySetImpl propSet = (WebPropertySetImpl)getPropSet();
        
        // When the property set is unavailable, the write is skipped silently without an
        // exception.
        if (propSet == null) return;

        // Locks the shared cached set so the server save and the in-place update of the cached
        // item are not interleaved with another writer.
        synchronized (propSet) {
            propSet.setFactory(_factory);
            WebPropertyImpl prop = (WebPropertyImpl)propSet.getItemByName(propertyName);
            WebPropertyImpl newProp = new WebPropertyImpl(_factory);
            newProp.copy(prop);
            newProp.setFactory(_factory);
            // The copy sent to the server carries the XML-escaped value, while the cached item
            // keeps the raw text for readers. If save throws, the cached value is left unchanged.
            newProp.setValue(XMLUtils.escapeString(propertyValue));
            newProp.save();
            prop.setValue(propertyValue);
        }
    }

    private WebPropertySet getPropSet()
    {
        WebPropertySet propSet = null;

        try {
            WebProjectPropertiesCache cache = 
                WebProjectPropertiesCache.getInstance();
            // Any lookup failure becomes null, which every caller in this class treats as
            // properties being unavailable.
            propSet = cache.getPropertySet(_factory.getIServerSession(), "DefaultProjectProperties");
        }
        catch (WebObjectsException e)
        {
            propSet = null;
        }
        return propSet;
    }
}
