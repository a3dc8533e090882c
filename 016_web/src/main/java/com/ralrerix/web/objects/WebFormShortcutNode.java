/*
 * Declares a shortcut node holding an attribute and one of its forms; either setter may reject its
 * argument with IllegalArgumentException.
 */
package com.ralrerix.web.objects;

public interface WebFormShortcutNode extends WebNode {

    public void setAttributeInfo(WebAttribute i) throws IllegalArgumentException;

    public WebAttribute getAttributeInfo();

    public void setFormInfo(WebAttributeForm i) throws IllegalArgumentException;

    public WebAttributeForm getFormInfo();
}
