package com.ralrerix.web.objects;

/**
 * This interface is to be implemented by Web Objects model classes that can be saved to the {@link
 * WebObjectSource} .
 */
public interface EditableObject
{

    /**
     * Save the object to the {@link WebObjectSource}
     * <p>
     * It is same as the save(null, null)
     */
    public void save() throws WebObjectsException;

    /**
     * Save the object to the {@link WebObjectSource}
     * <p>
     * 
     * @param newName
     *            if name is the same as the saved one, the name attribute will be ignored
     * @param newDesc
     *            if desc is the same as the saved one, the desc attribute will be ignored
     * @throws WebObjectsException
     *             Depending the implementation, the save() method may not be supported by all the
     *             model objects
     */
    public void save(String newName, String newDesc)
            throws WebObjectsException;

    /**
     * Deletes the associated object
     */
    public void delete() throws WebObjectsException;
}
