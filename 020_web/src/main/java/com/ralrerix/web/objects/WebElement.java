package com.ralrerix.web.objects;

/**
 * A single element of an attribute as used by the web objects layer.
 */
public interface WebElement extends WebDisplayUnit {

    int getKey();

    int getElementType();

    String getElementID();

    String getDisplayName();

    void setDisplayName(String displayName);

    String[] getBrowseFormValues();

    String getBrowseFormValue(WebAttributeForm form) throws WebObjectsException;

    WebAttribute getAttribute();

    WebObjectInfo getTarget();

    String getRawValue();

    boolean isNullElement();

    /**
     * Returns the short form of the element id; never null.
     */
    String getTerseID();

    String getConsolidationID();

    void setConsolidationID(String id);
}
