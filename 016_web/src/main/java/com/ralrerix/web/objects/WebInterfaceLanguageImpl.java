/*
 * Object info for an interface language; it is built by passing the factory, the id and the fixed
 * value 85 to WebObjectInfoImpl.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

class WebInterfaceLanguageImpl
  extends WebObjectInfoImpl
  implements WebInterfaceLanguage
{
  private String baseLanguageId;
  
  WebInterfaceLanguageImpl(WebObjectsFactory factory, String id)
  {
    super(factory, id, 85);
  }
  
  /**
   * Empty, so body elements handed to it during SAX parsing are ignored.
   */
  void handleBody(SAXSupport support, String name, AttributesXt attributes)
    throws SAXException, IllegalArgumentException
  {}
  
  public String getBaseLanguageId()
  {
    return baseLanguageId;
  }
}
