/*
 * Describes where a list of elements comes from: the source object, an optional filter, block
 * paging, flags, level, and XML settings for forms, browse path and resolution. It also has a
 * source type with an optional message ID. getElementsXML returns the element list as XML, and
 * getElements returns it as a collection.
 */
package com.ralrerix.web.objects;

public interface WebElementSource
{

    public abstract void setObject(WebObjectInfo webobjectinfo)
        throws IllegalArgumentException, UnsupportedOperationException;

    public abstract WebObjectInfo getObject();

    public abstract WebFilter getFilter();

    public abstract String getElementsXML()
        throws WebObjectsException;

    public abstract int getBlockBegin();

    public abstract void setBlockBegin(int i);

    public abstract int getBlockCount();

    public abstract void setBlockCount(int i);

    public abstract int getFlags();

    public abstract void setFlags(int i);

    public abstract int getLevel();

    public abstract void setLevel(int i);

    public abstract String getAttributeFormsXML();

    public abstract void setAttributeFormsXML(String s);

    public abstract String getBrowsePathXML();

    public abstract void setBrowsePathXML(String s);

    public abstract String getResolutionXML();

    public abstract void setResolutionXML(String s);

    public abstract int getType();

    public abstract String getMessageID();

    public abstract void changeType(int i)
        throws IllegalArgumentException;

    /**
     * Switches the source type together with a message ID; the one-argument form supplies none.
     */
    public abstract void changeType(int i, String s)
        throws IllegalArgumentException;

    public abstract WebElements getElements()
        throws WebObjectsException;
}
