package com.ralrerix.web.objects;

/**
 * Object to represent a shortcut to another object. This is not actually a
 * UserObject and, therefore, it does not have its own id or error information.
 * Another WebNode can call getChild() to retrieve this.
 */
public interface WebShortcutNode extends WebNode {
    /**
     * Sets the representation of the object to be pointed to. Any objects
     * populated to supply the object type, ID, and name are required;
     * populating other fields is optional.
     * 
     * @param in_target
     *                Object to be pointed to by this WebNode.
     * 
     * @exception IllegalArgumentException
     *                    Thrown if the target is null.
     * 
     */
    public void setTarget(WebObjectInfo in_target) throws IllegalArgumentException;

    /**
     * Gets the object represented by the shortcut.
     * 
     * @return Object that represents the shortcut.
     * 
     * @see WebObjectInfo
     */
    public WebObjectInfo getTarget();

    /**
     * Gets the data set the shortcut's object comes from, or null.
     */
    public WebObjectInfo getDataSetObj();

    /**
     * Sets the data set the shortcut's object comes from.
     */
    public void setDataSetObj(WebObjectInfo value) throws IllegalArgumentException;

}
