package com.ralrerix.web.app.gui;

/**
 * Display name and value are fixed at construction. Only the selected flag changes, and it starts
 * false.
 */
public class SimpleCartElement implements CartElement {
    private String _displayName;
    private String _value;
    private boolean _selected;
    
    /**
     * Create a new CartElement with the given display name and value.
     * @param displayName The end-user facing display name.
     * @param value The element's value.
     */
    public SimpleCartElement(String displayName, String value) {
        this._displayName = displayName;
        this._value = value;
    }
    
    public String getDisplayName() {
        return this._displayName;
    }

    public String getValue() {
        return this._value;
    }

    public boolean isSelected() {
        return this._selected;
    }

    public void setSelected(boolean selected) {
        this._selected = selected;
    }

}
