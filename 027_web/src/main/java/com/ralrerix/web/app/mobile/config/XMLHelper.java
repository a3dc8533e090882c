package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AttributesXt;

import org.xml.sax.SAXException;

/**
 * Reads the attribute values of the mobile configuration XML.
 */
class XMLHelper
{
    private XMLHelper()
    {
    }

    /**
     * Returns the boolean value of the attribute ("true"/"false" or "1"/"0"), the default when it
     * is missing or empty.
     */
    static boolean getBoolValue(AttributesXt attrs, String name, boolean defaultValue)
        throws SAXException
    {
        return attrs.getBoolValue(name, defaultValue);
    }
}
