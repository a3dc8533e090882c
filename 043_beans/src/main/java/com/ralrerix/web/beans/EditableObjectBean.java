package com.ralrerix.web.beans;

/**
 * A bean over a server object that can be created, saved, copied and deleted.
 */
public interface EditableObjectBean extends ObjectBean {

    /**
     * Makes the bean work on a new, unsaved object.
     */
    public void InitAsNew();

    /**
     * @return whether the object was not saved yet
     */
    public boolean isNew();

    public void setIsNew(boolean isNew);

    /**
     * @return the ID of the folder the object is in, or is to be saved in
     */
    public String getFolderId() throws WebBeanException;

    public void setFolderId(String folderId);

    /**
     * Reloads the object from the server.
     */
    public void refresh() throws WebBeanException;

    public void save() throws WebBeanException;

    public void saveAs(String newName, String description, String destFolderPath, boolean replaceExisting)
        throws WebBeanException;

    public void delete() throws WebBeanException;

    public void duplicate() throws WebBeanException;
}
