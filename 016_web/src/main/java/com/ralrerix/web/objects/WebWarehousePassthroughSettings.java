/*
 * Keeps three warehouse passthrough flags (import user, import group, search for group) plus a
 * modified flag, and converts them to and from a small XML form. Each public setter marks the
 * object modified, while clearInternal and a finished XML load leave it false. getXML writes the
 * flags as "1"/"0" attributes of a whpths element inside aus. loadFromXML reads them back through
 * the inner SAX handler, which writes the outer fields directly.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;

import org.xml.sax.SAXException;

public class WebWarehousePassthroughSettings
{
    private WebObjectsFactory factory;
    private boolean           importWHUser;
    private boolean           importWHGroup;
    private boolean           searchForGroup;
    /**
     * Set by every public setter and cleared by init, clearInternal and each parsed closing tag.
     */
    private boolean           isModified;

    private void init()
    {
        this.importWHUser = false;
        this.importWHGroup = false;
        this.searchForGroup = false;
        this.isModified = false;
    }

    /* package */ WebWarehousePassthroughSettings(WebObjectsFactory factory)
    {
        this.factory = factory;
        init();
    }

    public boolean isImportWHUser()
    {
        return importWHUser;
    }

    public void setImportWHUser(boolean importWHUser)
    {
        this.importWHUser = importWHUser;
        setModified(true);
    }

    public boolean isImportWHGroup()
    {
        return importWHGroup;
    }

    public void setImportWHGroup(boolean importWHGroup)
    {
        this.importWHGroup = importWHGroup;
        setModified(true);
    }

    public boolean isSearchForWHGroup()
    {
        return searchForGroup;
    }

    public void setSearchForWHGroup(boolean searchForGroup)
    {
        this.searchForGroup = searchForGroup;
        setModified(true);
    }

    boolean isModified()
    {
        return isModified;
    }

    void setModified(boolean modified)
    {
        this.isModified = modified;
    }

    void clearInternal()
    {
        init();
        setModified(false);
    }

    /*
     * Loads the settings from XML. The handler sets the modified flag back to false once the XML has been read.
     */
    void loadFromXML(String xml) throws SAXException
    {
        // Resets every flag first so anything absent from the XML ends up false; for example, XML
        // with no whpths element yields all three false.
        init();
        WebUtils.parseXML(xml, new AusHandler());
    }

    private void buildXML(StringBuilder sb)
    {
        sb.append("<aus>");
        sb.append("<whpths ");
        // Written in the order group, user, search; the handler reads the attributes by name, so
        // their order does not matter on load.
        sb.append("whpt_iptg=\"" + (this.importWHGroup ? "1" : "0") + "\" ");
        sb.append("whpt_iptu=\"" + (this.importWHUser ? "1" : "0") + "\" ");
        sb.append("whpt_sfg=\"" + (this.searchForGroup ? "1" : "0") + "\" ");
        sb.append("/>");
        sb.append("</aus>");
    }

    String getXML()
    {
        StringBuilder sb = new StringBuilder();
        buildXML(sb);
        return sb.toString();
    }

    private class AusHandler extends AbstractHandler
    {
        AusHandler()
        {
        }

        @Override
        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attributes) throws SAXException
        {
            if (StringUtils.isEqual(localName, "whpths"))
            {
                // A missing attribute falls back to false through getBoolValue's second argument.
                importWHGroup = attributes.getBoolValue("whpt_iptg", false);
                importWHUser = attributes.getBoolValue("whpt_iptu", false);
                searchForGroup = attributes.getBoolValue("whpt_sfg", false);
            }
        }

        protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException
        {
            // Fields are assigned directly rather than through the setters, and each closing tag
            // clears the flag, so a freshly loaded object reports itself unmodified.
            setModified(false);
        }
    }
}
