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

    /**
     * The attribute form the element is displayed with.
     */
    String getDisplayForm();

    void setDisplayForm(String displayForm);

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

    /**
     * Returns the weight (instance weighting factor) of a metric element.
     */
    String getWeight();

    /**
     * Returns the grid header this element was read from, or null.
     */
    WebHeader getHeader();

    int getSemantics();

    /**
     * Returns the level of the element in a recursive (parent-child) attribute.
     */
    int getLevel();

    boolean hasChildren();

    String getParentElementID();

    int getParentElementIndex();

    boolean isHidden();

    boolean isExpanded();

    boolean isLeafNode();
}
