package com.ralrerix.web.app.utils;

/**
 * One attribute form in the attribute forms editor: its ID, whether it is on the working set and
 * on the view, its position among the shown forms ("-1" when not shown) and whether it is the ID
 * form. The editor keeps each element as a string (toString), read back by the String
 * constructor; the string holds no whitespace, since the editor splits lists of them on it.
 */
public class AttributeFormsElement {

    private static final String SEPARATOR = ",";

    private String attributeFormId;
    private boolean isOnWs;
    private boolean isOnView;
    private String position;
    private boolean isIdForm;

    public AttributeFormsElement(String attributeFormId, boolean isOnWs, boolean isOnView, String position, boolean isIdForm) {
        this.attributeFormId = attributeFormId;
        this.isOnWs = isOnWs;
        this.isOnView = isOnView;
        this.position = position;
        this.isIdForm = isIdForm;
    }

    /**
     * Reads an element from the string its toString gave.
     */
    public AttributeFormsElement(String element) {
        String[] parts = element.split(SEPARATOR, -1);
        this.attributeFormId = parts[0];
        this.isOnWs = Boolean.parseBoolean(parts[1]);
        this.isOnView = Boolean.parseBoolean(parts[2]);
        this.position = parts[3];
        this.isIdForm = Boolean.parseBoolean(parts[4]);
    }

    public String getAttributeFormId() {
        return this.attributeFormId;
    }

    public boolean isOnWs() {
        return this.isOnWs;
    }

    public void setIsOnWs(boolean isOnWs) {
        this.isOnWs = isOnWs;
    }

    public boolean isOnView() {
        return this.isOnView;
    }

    public void setIsOnView(boolean isOnView) {
        this.isOnView = isOnView;
    }

    public String getPosition() {
        return this.position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String toString() {
        return this.attributeFormId + SEPARATOR + this.isOnWs + SEPARATOR + this.isOnView + SEPARATOR + this.position
                + SEPARATOR + this.isIdForm;
    }
}
