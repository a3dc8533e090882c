/*
 * Holds one element's identifier and type as given at construction, along with a display name that
 * starts empty rather than null. The key starts at 0, and only package code can change it, through
 * setKey.
 */
package com.ralrerix.web.objects;

class WebElementImpl
implements WebElement
{

    WebElementImpl(WebObjectsFactory factory, String elementID, int elementType)
    {
        this.elementID = elementID;
        this.elementType = elementType;
        displayName = "";
        key = 0;
        this.factory = factory;
    }

    public int getKey()
    {
        return key;
    }

    public int getElementType()
    {
        return elementType;
    }

    public String getElementID()
    {
        return elementID;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    /**
     * Returns the source object field, which is not assigned anywhere in this class.
     */
    WebObjectInfo getSource()
    {
        return sourceObject;
    }

    void setKey(int key)
    {
        this.key = key;
    }

    private int key;
    private int elementType;
    private String elementID;
    private String displayName;
    private WebObjectInfo sourceObject;
    private WebObjectsFactory factory;
}
