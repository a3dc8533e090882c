package com.ralrerix.web.objects;

import com.ralrerix.utils.WebReportPropertiesHelper;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.Enumeration;

import org.xml.sax.SAXException;

/**
 * The report properties of a report result: the "pr" children of its "prs" element. Unlike the
 * base property set, a lookup by a name the report does not carry gives null.
 */
class WebReportPropertiesImpl extends WebPropertiesImpl
{
    private WebObjectsFactory factory;

    WebReportPropertiesImpl(WebObjectsFactory factory)
    {
        super(factory);
        this.factory = factory;
        setPropertySetName("ReportProperties");
    }

    /**
     * Reads the properties from the "prs" element whose attributes are given; the handler then
     * collects its "pr" children.
     */
    void handlePrs(SAXSupport parser, AttributesXt attrs)
    {
        String name = attrs.getValue("n");
        if (name != null && name.length() > 0)
        {
            setPropertySetName(name);
        }
        new PrsHandler(parser);
    }

    public WebProperty getByName(String name)
        throws IllegalArgumentException
    {
        if (name == null)
            throw new IllegalArgumentException("Input parameter is null.");
        for (Enumeration e = elements(); e.hasMoreElements();)
        {
            WebProperty property = (WebProperty) e.nextElement();
            if (name.equals(property.getName()))
                return property;
        }
        return null;
    }

    /**
     * An existing name keeps its entry and only the value changes; a new name is appended.
     */
    public WebProperty add(int ID, String name, String value)
        throws UnsupportedOperationException
    {
        // While read-only the base refuses the change.
        if (getReadOnly())
            return super.add(ID, name, value);
        WebProperty property = getByName(name);
        if (property != null)
        {
            property.setValue(value);
            return property;
        }
        property = new WebPropertyImpl(factory, ID, name, value, false);
        addToPropertyListInternal(property);
        return property;
    }

    /**
     * The value of the named property, or an empty string when the report does not carry it.
     */
    String getReportPropertyValue(String name)
    {
        WebProperty property = getByName(name);
        if (property == null || property.getValue() == null)
            return "";
        return property.getValue();
    }

    /**
     * Reports of the newer style carry their banding in the BandingOptions property; older ones
     * take it from the selected autostyle.
     */
    boolean ignoreOldStyle()
    {
        return getByName("BandingOptions") != null;
    }

    /**
     * The name of the style in the language of the session.
     */
    String getLocalizedStyleName(String styleName)
    {
        int localeID = factory == null || factory.getIServerSession() == null ? 0 : factory.getIServerSession().getLocaleID();
        return WebReportPropertiesHelper.getLocalizedStyleName(localeID, styleName);
    }

    private class PrsHandler extends AbstractHandler
    {
        PrsHandler(SAXSupport parser)
        {
            super(parser);
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs)
            throws SAXException
        {
            if (depth == 1 && "pr".equals(localName))
            {
                WebPropertyImpl property = new WebPropertyImpl(factory, (WebPropertySet) null);
                property.populate(attrs);
                addToPropertyListInternal(property);
            }
        }

        protected void doEndElement(String uri, String localName, String qName)
        {
        }
    }
}
