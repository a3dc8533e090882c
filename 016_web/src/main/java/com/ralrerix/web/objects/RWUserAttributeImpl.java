package com.ralrerix.web.objects;

import com.ralrerix.utils.KeyedObject;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWUserAttribute;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A derived attribute a user added to a dataset, kept in the dataset's user attribute list. Its
 * identity, used as the list key, is the ID of its attribute; it is read from and written to a
 * "rwdsda" element with the arity ("ar") and OLAP flag ("olap") as attributes and an "att"
 * reference to the attribute.
 */
class RWUserAttributeImpl implements RWUserAttribute, KeyedObject {

  private RWDataSetImpl parent;
  private WebObjectInfoImpl oi;
  private int arity;
  private boolean olap;

  RWUserAttributeImpl(RWDataSetImpl parent) {
    this.parent = parent;
  }

  public String getID() {
    return oi.getID();
  }

  public String getName() {
    return oi.getName();
  }

  /**
   * The object as an attribute; null when it is not one.
   */
  public WebAttribute getAttribute() {
    return oi instanceof WebAttribute ? (WebAttribute) oi : null;
  }

  public int getArity() {
    return arity;
  }

  public boolean isOLAP() {
    return olap;
  }

  public Object _getObKey() {
    return oi.getID();
  }

  void handle(SAXSupport parser, String namespace, Attributes atts, WebObjectInfoImpl oiMap) throws SAXException {
    this.arity = SAXSupport.getIntAttribute("rwdsda", atts, "ar", 1);
    this.olap = SAXSupport.getBoolAttribute(atts, "olap", false);
    // The handler registers itself with the parser and sets the object when "att" is read.
    new UserAttributeHandler(parser, oiMap);
  }

  private class UserAttributeHandler extends WebAbstractHandler {

    UserAttributeHandler(SAXSupport parser, WebObjectInfoImpl oiMap) {
      super(parser, oiMap);
    }

    protected void doStartElement(String namespace, String localName, String qName, AttributesXt atts)
        throws SAXException {
      if (depth == 1 && "att".equals(localName)) {
        RWUserAttributeImpl.this.oi = getOi(atts);
      }
    }
  }

  void buildStateOis(WebXMLBuilder xml, WebObjectInfoImpl oiMap) {
    oiMap.addDependent(xml, oi);
  }

  /**
   * Writes the same element layout the handler reads back.
   */
  void buildStateBody(WebXMLBuilder xt, WebObjectInfoImpl oiMap, int flags) {
    xt.addChild("rwdsda");
    xt.addAttribute("ar", arity);
    xt.addBoolAttribute("olap", olap);
    xt.addChild("att");
    xt.addAttribute("rfd", oi.idAttr);
    xt.closeElement();
    xt.closeElement();
  }
}
