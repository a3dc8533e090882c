/*
 * Represents a security filter object made of an expression plus a top-level and a bottom-level
 * dimty. Serialization writes an mdsf element holding the expression body followed by the tl and
 * bl wrappers. Parsing reverses this: an mdsf start recreates the three parts and hands the
 * element to MdsfHandler, which routes its direct children to the matching part. Dirty tracking
 * combines the base object state with all three parts, and markAsUnmodified clears all of them.
 * saveXMLState and the state handler write and read a state element that wraps the object XML.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.users.WebMDSecurityFilter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebMDSecurityFilterImpl extends WebObjectInfoImpl implements WebMDSecurityFilter {
  /**
   * These three parts are replaced whenever an mdsf element is parsed, so references taken earlier
   * from the getters stop reflecting this object.
   */
  private WebExpressionImpl expr;
  private WebDimtyImpl topLevel;
  private WebDimtyImpl bottomLevel;

  WebMDSecurityFilterImpl(WebObjectsFactory factory) {
    super(factory, 58);
    // Called by both constructors so that the three parts are never null.
    init();
  }

  WebMDSecurityFilterImpl(WebObjectsFactory factory, String did) {
    super(factory, did, 58);
    init();
  }

  private void init() {
    expr = new WebExpressionImpl(factory, this);
    topLevel = new WebDimtyImpl(factory);
    bottomLevel = new WebDimtyImpl(factory);
  }

  public WebExpression getExpression() {
    return expr;
  }

  public WebDimty getTopLevel() {
    return topLevel;
  }

  public WebDimty getBottomLevel() {
    return bottomLevel;
  }

  public String getExpressionPlainText() {
    return expr.getPlainText();
  }

  /**
   * The base object info is written first, then each part with this object passed as owner.
   */
  void buildOis(WebXMLBuilder xml) {
    super.buildOis(xml);
    expr.buildOis(xml, this);
    topLevel.buildOis(xml, this);
    bottomLevel.buildOis(xml, this);
  }

  /**
   * The element names written here (mdsf, tl, bl) are the ones MdsfHandler and DmyHandler look for
   * when reading.
   */
  void buildXMLBody(WebXMLBuilder xml) {
    xml.addChild("mdsf");
    expr.buildXMLBody(xml, false);
    xml.addChild("tl");
    topLevel.buildXMLBody(xml);
    xml.closeElements("tl", true);
    xml.addChild("bl");
    bottomLevel.buildXMLBody(xml);
    xml.closeElements("bl", true);
    xml.closeElements("mdsf", true);
  }

  /**
   * The object is dirty if the base state, the expression's root node, or either level has
   * changed.
   */
  public boolean isDirty() {
    return super.isDirty() || // Test the normal dirty criteria.
        expr.isModified() || // Test the expression root node.
        topLevel.isDirty || // Test the top level DMY.
        bottomLevel.isDirty; // Test the bottom level DMY.
  }

  /**
   * Must clear every part, or isDirty would still report true after a save.
   */
  void markAsUnmodified() {
    super.markAsUnmodified();
    // Mark the subordinate objects as unmodified.
    ((WebNodeImpl) expr.getRootNode()).setModified(false);
    topLevel.isDirty = false;
    bottomLevel.isDirty = false;
  }

  /**
   * init discards the old parts before the new handler fills fresh ones from the mdsf element.
   */
  void handleBody(SAXSupport reader, String localName, AttributesXt atts) throws SAXException {
    if ("mdsf".equals(localName)) {
      init();
      new MdsfHandler(reader);
    }
  }

  /**
   * Mode 2 always writes the full object XML. Mode 1 writes it only when the object is dirty or
   * new, and any other mode writes just the state element's attributes. The finally block closes
   * state even if buildXML throws.
   */
  protected void saveXMLState(StringBuffer sbXML, int nSaveMode)
      throws UnsupportedOperationException {
    WebXMLBuilder xml = new WebXMLBuilder(sbXML);

    xml.addChild("state");
    xml.addAttribute("did", getID());
    xml.addAttribute("tp", getType());
    xml.addAttribute("stp", getSubType());

    try {
      if ((nSaveMode == 2) ||
          ((nSaveMode == 1) &&
          (isDirty() || isNew()))) {
        super.buildXML(xml);
      }
    } finally {
      // Close any open tags we created.
      xml.closeElements("state", true);
    }
  }

  protected AbstractHandler getStateHandler() throws UnsupportedOperationException {
    return new StateHandler();
  }

  /**
   * Reports a SAXException as false instead of throwing; only the support argument is used.
   */
  public boolean restoreState(SAXSupport support, String uri, String localName, String qName,
      Attributes attrs) {
    try {
      // Use WOI embedded handler to initialize the object from state XML.
      super.handleEmbedded(support);
    } catch (SAXException saxe) {
      return false;
    }

    return true;
  }

  class MdsfHandler extends AbstractHandler {
    MdsfHandler(SAXSupport reader) {
      super(reader);
    }

    protected void doStartElement(String namespaceURI, String localName, String qName,
        AttributesXt attrs) throws SAXException {
      // Only elements at depth 1 of this handler are routed. An exp element goes to the
      // expression, and tl or bl get a DmyHandler bound to the matching level.
      if (depth == 1) {
        if ("exp".equals(localName)) { // Expression.
          expr.handleRoot(parser, WebMDSecurityFilterImpl.this, attrs);
        } else if ("tl".equals(localName)) { // Top-level DMY element.
          new DmyHandler(parser, topLevel);
        } else if ("bl".equals(localName)) { // Bottom-level DMY element.
          new DmyHandler(parser, bottomLevel);
        }
      }
    }

    protected void doEndElement(String namespaceURI, String localName, String qName)
        throws SAXException {
    }
  }

  class DmyHandler extends AbstractHandler {
    WebDimtyImpl dmyObj;

    DmyHandler(SAXSupport reader, WebDimtyImpl dmyObj) {
      super(reader);
      this.dmyObj = dmyObj;
    }

    protected void doStartElement(String namespaceURI, String localName, String qName,
        AttributesXt attrs) throws SAXException {
      // Only a dmy element at depth 1 within tl or bl is handled, loading it into the level chosen
      // by MdsfHandler.
      if (depth == 1) {
        if ("dmy".equals(localName)) {
          dmyObj.handleDmy(parser, attrs, WebMDSecurityFilterImpl.this);
        }
      }
    }

    protected void doEndElement(String namespaceURI, String localName, String qName)
        throws SAXException {
    }
  }

  public class StateHandler extends AbstractHandler {
    /**
     * Restores this object from the top-level "state" element of the saved state XML.
     */
    protected void doStartElement(String namespaceURI, String localName, String qName,
        Attributes attrs) throws Exception {
      String nodeName = localName;
      if (depth == 1) {
        // A state element at depth 1 passes the rest of the parse to handleEmbedded, the same path
        // restoreState uses.
        if ("state".equals(nodeName)) {

          // Handle the entire state.
          handleEmbedded(parser);

        }
      }
    }

    protected void doEndElement(String namespaceURI, String localName, String qName)
        throws Exception {
    }
  }
}
