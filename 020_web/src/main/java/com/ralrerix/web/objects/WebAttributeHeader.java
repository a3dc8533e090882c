/*
 * Declares a header for an attribute form; resolving the attribute itself may throw.
 */
package com.ralrerix.web.objects;

public interface WebAttributeHeader extends WebHeader {

    public WebAttributeForm getWebAttributeForm();

    public WebAttribute getWebAttribute() throws WebObjectsException;
}
