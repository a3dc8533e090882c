/*
 * Declares what an owner of a working set provides: its base filter and template, message ID and
 * dependent container, a modified flag, and RW and design-mode queries. It also declares callbacks
 * for added or removed base units and base or view forms, and for reset forms.
 */
package com.ralrerix.web.objects;

interface WorkingSetHost {
    WebFilter getBaseFilter(boolean flag) throws WebObjectsException;

    WebTemplate getTemplate() throws WebObjectsException;

    WebTemplate getTemplate(boolean flag) throws WebObjectsException;

    boolean hasTemplate();

    String getMessageID();

    void getWorkingSetFolder() throws WebObjectsException;

    WebObjectInfoImpl getDependentContainer();

    void setWorkingSetModified(boolean modified);

    void onResetForms(String attributeID);

    void addBaseUnit(WebObjectInfo unit);

    WebReportInstance removeBaseUnit(WebObjectInfo unit, boolean flag) throws IllegalArgumentException, WebObjectsException, WebReportValidationException;

    void onAddBaseForm(String attributeID, String formID);

    void onRemoveBaseForm(String attributeID, String formID);

    void onAddViewForm(String attributeID, String formID, int position);

    void onRemoveViewForm(String attributeID, String formID);

    /**
     * Overloads the view-form callbacks with the view instance that the change belongs to.
     */
    void onAddViewForm(WebViewInstanceImpl viewInstance, String attributeID, String formID, int position);

    void onRemoveViewForm(WebViewInstanceImpl viewInstance, String attributeID, String formID);

    boolean isRW();

    boolean isDesignMode();
}
