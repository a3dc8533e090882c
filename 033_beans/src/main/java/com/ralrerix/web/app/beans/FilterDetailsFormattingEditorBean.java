package com.ralrerix.web.app.beans;

/**
 * The Protocol interface for AppBeans powering GUI editors for setting formatting (see
 * WebFormattingEditorBean) which may then be used downstream for custom display of filters in report views.
 */
public interface FilterDetailsFormattingEditorBean extends AppComponent
{
    /**
     * Sets the filterDetailsFormattedObjectTypes property for persistence.
     * 
     * @param str The selected filterDetailsFormattedObjectTypes to persist as a single String.
     */
    public void setSelectedObjectID(String str);
    
    /**
     * Gets the filterDetailsFormattedObjectTypes assigned to this App State so far.
     * @return Delimited list of filterDetailsFormattedObjectTypes.
     */
    public String getSelectedObjectID();
}
