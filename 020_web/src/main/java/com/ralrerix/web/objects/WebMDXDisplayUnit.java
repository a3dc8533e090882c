package com.ralrerix.web.objects;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public interface WebMDXDisplayUnit extends WebDisplayUnit {

    /**
     * @see com.ralrerix.web.objects.WebDisplayUnit#addDetails(boolean)
     */
    public void addDetails(boolean includeDetails) throws WebObjectsException;

    /**
     * @see com.ralrerix.web.objects.WebDisplayUnit#getDisplayName()
     */
    public String getDisplayName();

    /**
     * No display XML for MDX units
     */
    public String getDisplayXML();

    /**
     * @see com.ralrerix.web.objects.WebIServerObject#getID()
     */
    public String getID();

    /**
     * @see com.ralrerix.web.objects.WebDisplayUnit#setDisplayName(java.lang.String)
     */
    public void setDisplayName(String displayName);

    /**
     * No-op
     */
    public Element generateDisplayXMLFragment(Node containerElement);

    /**
     * @see com.ralrerix.web.objects.WebMDXDisplayUnit#getSourceObject()
     */
    public WebObjectInfo getSourceObject();

    /**
     * @see com.ralrerix.web.objects.WebMDXDisplayUnit#isContainer()
     */
    public boolean isContainer();

    /**
     * Returns if this MDX object is prunable or not
     * by default it's not prunable
     */
    public boolean isPrunable();

    /**
     * @see com.ralrerix.web.objects.WebDisplayUnit#getPathComponent()
     */
    public String getPathComponent();

    /**
     * @return the unit this unit belongs to, null for a root unit
     */
    public WebMDXDisplayUnit getParent();
}
