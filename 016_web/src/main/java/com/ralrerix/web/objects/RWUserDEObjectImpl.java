package com.ralrerix.web.objects;

import com.ralrerix.utils.KeyedObject;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWUserDEObject;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A derived element object a user added to a dataset, kept in the dataset's user DE object list.
 * Its identity, used as the list key, is the ID of its object; it is read from and written to a
 * "rwdscon" element holding a "con" reference to that object.
 */
class RWUserDEObjectImpl implements RWUserDEObject, KeyedObject {

  private RWDataSetImpl parent;
  private WebObjectInfoImpl oi;

  RWUserDEObjectImpl(RWDataSetImpl parent, WebObjectInfoImpl oi) {
    this.parent = parent;
    this.oi = oi;
  }

  // RWUserDEObject

  public String getID() {
    return oi.getID();
  }

  public String getName() {
    return oi.getName();
  }

  public WebObjectInfo getObjectInfo() {
    return oi;
  }

  /**
   * The object as an attribute; null when it is not one.
   */
  public WebAttribute getAttribute() {
    return oi instanceof WebAttribute ? (WebAttribute) oi : null;
  }

  /**
   * The derived elements the dataset's working set holds for the object; null when it is no
   * attribute.
   */
  public WebDerivedElements getElements() {
    WebAttribute attribute = getAttribute();
    return attribute == null ? null : parent.getWorkingSetImpl().getDerivedElements(attribute);
  }

  public RWDataSet getDataSet() {
    return parent;
  }

  public Object _getObKey() {
    return oi.getID();
  }

  // internal methods

  WebObjectInfoImpl getOiImpl() {
    return oi;
  }

  /**
   * Records the removal of the object from its dataset (method 206) on the definition's delta.
   */
  void generateRemoveDelta() {
    RWDelta delta = parent.getRwInstanceImpl().getDefinitionImpl().getDelta();
    delta.startDelta(206);
    parent.generateUnitDelta(delta);
    delta.addValueTag("consolidation_id", oi.getID());
    delta.endDelta();
  }

  void handle(SAXSupport parser, String namespace, Attributes atts, WebObjectInfoImpl oiMap) {
    // The handler registers itself with the parser and sets the object when "con" is read.
    new UserDEObjectHandler(parser, oiMap);
  }

  private class UserDEObjectHandler extends WebAbstractHandler {

    UserDEObjectHandler(SAXSupport parser, WebObjectInfoImpl oiMap) {
      super(parser, oiMap);
    }

    protected void doStartElement(String namespace, String localName, String qName, AttributesXt atts)
        throws SAXException {
      if (depth == 1 && "con".equals(localName)) {
        RWUserDEObjectImpl.this.oi = getOi(atts);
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
    xt.addChild("rwdscon");
    xt.addChild("con");
    xt.addAttribute("rfd", oi.idAttr);
    xt.closeElement();
    xt.closeElement();
  }
}
