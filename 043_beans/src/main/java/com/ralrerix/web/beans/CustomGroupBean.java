package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebCustomGroup;
import org.w3c.dom.Document;

public interface CustomGroupBean extends EditableObjectBean {

    /**
     * Fetched lazily from getObjectInfo() and kept for later calls.
     */
    public WebCustomGroup getCustomGroup() throws WebBeanException;

    public Document getDocument() throws WebBeanException;

    public int getType();
}
