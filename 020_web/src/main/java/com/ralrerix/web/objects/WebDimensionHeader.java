/*
 * Header that also gives the attribute and attribute form it shows.
 */
package com.ralrerix.web.objects;

public interface WebDimensionHeader extends WebHeader {

    public WebAttribute getWebAttribute();

    public WebAttributeForm getWebAttributeForm();
}
