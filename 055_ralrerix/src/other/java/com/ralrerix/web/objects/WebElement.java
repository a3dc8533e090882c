/*
 * Exposes an element's key, type, identifier and an editable display name.
 */
package com.ralrerix.web.objects;

public interface WebElement
{

    public abstract int getKey();

    public abstract int getElementType();

    public abstract String getElementID();

    public abstract String getDisplayName();

    public abstract void setDisplayName(String s);
}
