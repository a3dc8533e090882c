/*
 * Declares getters for a CSS class name, format property sets and a CSS format; the last two may
 * throw WebObjectsException.
 */
package com.ralrerix.web.objects;

public interface WebCssFormatContainer {

    public String getCssClass();

    public WebPropertyGroup getFormatPropertySets() throws WebObjectsException;

    public WebFormat getCssFormat() throws WebObjectsException;
}
