/*
 * Looks up an object's info or DOM element by an RFD string.
 */
package com.ralrerix.web.objects;

import org.w3c.dom.Element;

public interface WebObjectInfoMap {

    public WebObjectInfo getObjectByRFD(String rfd);

    public Element getElementByRFD(String rfd);
}
