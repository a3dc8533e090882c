/*
 * Object info of type 45 (LOCALE_TYPE) describing a locale. handleBody reads the numeric "lcl_id",
 * converts it to a Java Locale through ErrorMsgLib, and starts an LHandler. That handler resolves
 * the "ilang" element's rfd into an interface language through the parser's dependents.
 * buildXMLBody writes the "l" element back, with the id only when a locale is set.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.Locale;

import org.xml.sax.SAXException;

class WebLocaleObjectInfoImpl extends WebObjectInfoImpl
  implements WebLocaleObjectInfo
{
  /**
   * Equal to the literal 45 that both constructors pass to the superclass.
   */
  static final int LOCALE_TYPE = 45;
  private Locale locale;
  private int lcid;
  private WebInterfaceLanguage interfaceLanguage;

  WebLocaleObjectInfoImpl(WebObjectsFactory fac)
  {
    super(fac, 45);
  }

  WebLocaleObjectInfoImpl(WebObjectsFactory fac, String did) {
    super(fac, did, 45);
  }

  public Locale getLocale()
  {
    return this.locale;
  }

  public int getLCID()
  {
    return this.lcid;
  }

  public WebInterfaceLanguage getInterfaceLanguage()
  {
    return this.interfaceLanguage;
  }
  void handleBody(SAXSupport parser, String body, AttributesXt cAttribs) throws SAXException, IllegalArgumentException {
    this.lcid = cAttribs.getIntValue("lcl_id");

    this.locale = ErrorMsgLib.convertLCIDToJavaLocale(this.lcid);

    new LHandler(parser);
  }

  void buildXMLBody(WebXMLBuilder xml)
  {
    super.buildXMLBody(xml);

    xml.addChild("l");
    // An info whose body was never read has no locale, so it writes an empty "l" element.
    if (this.locale != null) {
      xml.addAttribute("lcl_id", this.lcid);
    }
    xml.closeElement();
  }

  private class LHandler extends AbstractHandler
  {
    LHandler(SAXSupport parser)
    {
      super(parser);
    }

    protected void doStartElement(String namespaceURI, String localName, String qualifiedName, AttributesXt cAttribs)
      throws SAXException
    {
      if ((this.depth == 1) && (localName.equals("ilang"))) {
        String rawRef = cAttribs.getValue("rfd");
        // An empty or missing rfd leaves the interface language unchanged.
        if (StringUtils.isNotEmpty(rawRef)) {
          WebLocaleObjectInfoImpl.this.interfaceLanguage = ((WebInterfaceLanguage)WebLocaleObjectInfoImpl.this.getSAXParser().getDependent(rawRef));
        }
      }
    }

    protected void doEndElement(String namespaceURI, String localName, String qualifiedName)
      throws SAXException
    {
    }
  }
}
