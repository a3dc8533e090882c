package com.ralrerix.web.objects;

/**
 * Sort setting that orders the elements of an attribute by one of its forms.
 */
public interface WebFormSortConfig extends WebSortConfig {

    /**
     * @return the attribute whose elements are sorted
     */
    public WebObjectInfo getTarget();

    public void setTarget(WebObjectInfo target);

    /**
     * @return the attribute form the elements are sorted by
     */
    public WebAttributeForm getForm();

    public void setForm(WebAttributeForm form);
}
