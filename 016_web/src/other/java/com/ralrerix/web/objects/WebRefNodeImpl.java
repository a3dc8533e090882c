/*
 * Represents an expression node that refers to a derived element and carries a visibility flag.
 * The target can be set directly or resolved while parsing: handleTypeSpecificLong reads the flag
 * and installs RnHandler, which looks the target up among the registered dependents by its "rfd"
 * attribute. When XML is built, the target is listed as a dependent object and, in the long form,
 * written inside an "rn" element; the short form adds nothing type-specific.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import org.xml.sax.SAXException;

class WebRefNodeImpl extends WebNodeImpl implements WebRefNode {
  private WebDerivedElementImpl target;
  private boolean visible;
  private static final String CLASSNAME = WebRefNodeImpl.class.getName();

  WebRefNodeImpl(WebObjectsFactory factory, int id, WebExpressionImpl parent) {
    super(factory, 1, 15, id, parent);
  }

  /**
   * A target that is not a WebDerivedElementImpl fails the cast with ClassCastException, while
   * null is accepted and clears the reference. The node is marked modified before the assignment.
   */
  public void setTarget(WebObjectInfo target) throws IllegalArgumentException {
    try {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASSNAME, "setTarget", new Object[] {target});
      setModified(true);
      this.target = (WebDerivedElementImpl) target;
    } finally {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASSNAME, "setTarget");
    }
  }

  public WebObjectInfo getTarget() {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASSNAME, "getTarget", "Property value", this.target);
    return this.target;
  }

  WebDerivedElementImpl getTargetImpl() {
    return this.target;
  }

  boolean getVisibleImpl() {
    return this.visible;
  }

  /**
   * Without a target nothing is added, matching the long body, which then writes no "rn" element.
   */
  void buildTypeSpecificOis(WebXMLBuilder xmlBuilder, WebObjectInfoImpl ois) {
    if (this.target != null)
      ois.addDependent(xmlBuilder, this.target);
  }

  void buildTypeSpecificLongBody(WebXMLBuilder xmlBuilder) {
    if (this.target != null) {
      xmlBuilder.addChild("rn");
      xmlBuilder.addBoolAttribute("vsb", this.visible);
      this.target.buildObjectNode(xmlBuilder);
      xmlBuilder.closeElement();
    }
  }

  void handleTypeSpecificLong(SAXSupport builder, String handlerID, AttributesXt attribs) throws SAXException {
    // In this class the visibility flag is set only here, from the parsed attribute; the nested
    // handler then processes the child elements.
    this.visible = attribs.getBoolValue("vsb");
    new RnHandler(builder);
  }

  void handleTypeSpecificShort(SAXSupport builder, String handlerID, AttributesXt attribs) throws SAXException {}

  void buildTypeSpecificShortXML(WebXMLBuilder xmlBuilder) {}

  public WebPromptInstances getPromptInstances() {
    return null;
  }

  public boolean containsPrompts() {
    return false;
  }

  public WebObjectInfo getDataSetObj() {
    return null;
  }

  public void setDataSetObj(WebObjectInfo wObjectInfo) {}

  private class RnHandler extends AbstractHandler {
    RnHandler(SAXSupport builder) throws SAXSupportException {
      super(builder);
    }

    protected void doStartElement(String uri, String localName, String qName, AttributesXt attribs) throws SAXException {
      // Only direct children of the handled element resolve the target, and when several appear
      // the last one wins.
      if (this.depth == 1)
        WebRefNodeImpl.this.target = (WebDerivedElementImpl) WebRefNodeImpl.this.dependentContainer
            .getDependent(attribs.getValue("rfd"));
    }

    protected void doEndElement(String uri, String localName, String qName) throws Exception {}
  }
}
