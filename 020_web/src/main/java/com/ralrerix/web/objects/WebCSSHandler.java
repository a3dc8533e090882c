package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The format classes of a grid, read from its "fmts" element: each "css" child names a class and
 * holds the property sets ("prs") of that class. Grid parts with a CSS class look their format up
 * here.
 */
class WebCSSHandler implements WebFormatHost {

    private final WebObjectsFactory factory;

    private final Map<String, WebPropertyGroupImpl> classes = new LinkedHashMap<String, WebPropertyGroupImpl>();

    private final Map<String, WebFormat> formats = new HashMap<String, WebFormat>();

    WebCSSHandler(WebObjectsFactory factory) {
        this.factory = factory;
    }

    /**
     * Returns the property sets of a class, or null for a class the grid did not define.
     */
    WebPropertyGroup getCss(String cssClass) {
        return classes.get(cssClass);
    }

    /**
     * Returns the names of the classes the grid defined, in the order of the "fmts" element.
     */
    Set<String> getCssClasses() {
        return classes.keySet();
    }

    /**
     * Returns the format of a class: a format of the session's format definition holding the
     * values of the class's property sets; null for a class the grid did not define.
     */
    WebFormat getFormat(String cssClass) throws WebObjectsException {
        WebFormat format = formats.get(cssClass);
        if (format == null) {
            WebPropertyGroup group = classes.get(cssClass);
            if (group == null) {
                return null;
            }
            WebFormatImpl newFormat = WebFormatFactory.createFormat(factory.getIServerSession(), cssClass, this);
            for (Enumeration sets = group.elements(); sets.hasMoreElements();) {
                WebPropertySet set = (WebPropertySet) sets.nextElement();
                for (Enumeration properties = set.elements(); properties.hasMoreElements();) {
                    WebProperty property = (WebProperty) properties.nextElement();
                    // loaded as the format's own values, not as changes; a property the format
                    // definition does not know is left out
                    if (newFormat.hasProperty(set.getName(), property.getName())) {
                        newFormat.setValueNoDirty(set.getName(), property.getName(), property.getValue());
                    }
                }
            }
            format = newFormat;
            formats.put(cssClass, format);
        }
        return format;
    }

    public WebObjectsFactory getFactory() {
        return factory;
    }

    /**
     * The format classes come with the result; a change to one of them has no definition to go
     * to.
     */
    public void generateFormatDelta(WebFormat format, WebPropertyObj propertyObj) {
        throw new UnsupportedOperationException("The format classes of a result grid are read only");
    }

    /**
     * Reads the "fmts" element whose start tag the caller has received.
     */
    void doStart(SAXSupport parser) {
        new FormatsHandler(parser);
    }

    private class FormatsHandler extends AbstractHandler {

        private WebPropertyGroupImpl current;

        FormatsHandler(SAXSupport parser) {
            super(parser);
        }

        @Override
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXSupportException {
            if (depth == 1 && "css".equals(localName)) {
                current = new WebPropertyGroupImpl(factory, null);
                classes.put(attrs.getStrValue("class", ""), current);
                formats.remove(attrs.getStrValue("class", ""));
            } else if (depth == 2 && "prs".equals(localName) && current != null) {
                WebPropertySetImpl set = current.createPropertySet(attrs.getValue("did"));
                set.handlePrs(parser, attrs);
                current.addPropertySet(set);
            }
        }
    }
}
