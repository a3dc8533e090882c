/*
 * Describes one property of a function: its name, description, data type and default value.
 * populate takes these from the attributes of a SAX element and can fail with a
 * SAXSupportException.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupportException;
import org.xml.sax.Attributes;

public interface WebFunctionProperty {

    public String getName();

    public String getDescription();

    public int getDataType();

    public String getDefaultValue();

    public void populate(Attributes atts) throws SAXSupportException;
}
