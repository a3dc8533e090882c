/*
 * Object information fixed to type 82 whose vendor comes from the integer oauth_idp attribute
 * while the body is parsed; getVendor returns null until handleBody has run.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

public class WebIAMImpl extends WebObjectInfoImpl implements WebIAM
{

    Integer vendor;

    public WebIAMImpl(WebObjectsFactory factory, String id)
    {
        super(factory, id, 82);
    }

    // WebIAM methods
    public Integer getVendor()
    {
        return this.vendor;
    }

    // Custom methods
    void handleBody(SAXSupport parser, String str, AttributesXt attribs)
        throws SAXException, IllegalArgumentException
    {
        this.vendor = attribs.getIntValue("oauth_idp");
    }

}
