package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupportException;

import org.xml.sax.Attributes;

/**
 * Class that represents a property with a name and type that can be used to
 * determine it's properties value and for providing default value functionality.
 * Properties for a property set will be selectable for configuration with the
 * WebObjects framework.  Custom property heirarchical relationships with
 * parent or child properties have to be maintained by the client.
 */
public interface WebPropertyObj extends WebProperty
{
    /**
     * Once set, the public setters and save throw UnsupportedOperationException.
     */
    void setReadOnly(boolean flag);

    /**
     * Setting true also marks the owning property set dirty.
     */
    void setDirty(boolean flag);

    /**
     * Fills the property from the attributes of a SAX "pr" element.
     */
    void populate(Attributes attributes) throws SAXSupportException;

    void copy(WebPropertyObj prop);

    /**
     * Copies only the value or the use-default state, through the public setters, so it follows
     * the read-only and dirty rules.
     */
    void copyValue(WebPropertyObj prop);

    void setPropertySet(WebPropertySet parentPS);

    WebPropertySet getPropertySet();

    /**
     * Mark the property for using the default implementation.
     */
    public void markUseDefaultImpl();

    void buildXML(WebXMLBuilder builder);

    /**
     * Directly set the new value for this property.
     */
    public void setValueImpl(String newValue);

    /**
     * Set the default value for this property.
     */
    public void setDefaultValueImpl(String newDefault);
}
