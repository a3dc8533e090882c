/*
 * Reads the XML of an offline transaction into the RWOfflineTransactionImpl passed to the
 * constructor, and returns that same object. Only the CLIENT origin is parsed; any other type
 * returns the transaction unchanged. The handler copies the root "rwLocalTxXML" attributes and
 * captures each "tknstrm" or "fmu" subtree as raw XML with a SAXXMLStringDumper. On the element's
 * end it either parses the token stream with WebTokenStreamParser or stores the formula text as
 * given.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXXMLStringDumper;

import org.xml.sax.SAXException;

public class WebLocalTransactionParser
{
  private WebTokenStreamParser.XMLOriginType currentType;
  private String offlineTxXML;
  private WebObjectsFactory factory;
  private RWOfflineTransactionImpl offlineTx;

  /**
   * The transaction is cast to RWOfflineTransactionImpl, so any other implementation throws
   * ClassCastException here.
   */
  public WebLocalTransactionParser(WebObjectsFactory factory, WebTokenStreamParser.XMLOriginType t, String xml, RWOfflineTransaction offlineTx)
  {
    this.currentType = t;
    this.offlineTxXML = xml;
    this.factory = factory;
    this.offlineTx = (RWOfflineTransactionImpl)offlineTx;
  }

  public RWOfflineTransaction parse() throws WebObjectsException {
    try {
      // Empty XML or a missing type is reported as a SAXException, which the catch below wraps in
      // WebObjectsException.
      if ((StringUtils.isEmpty(this.offlineTxXML)) || (null == this.currentType)) {
        throw new SAXException("'parse()' needs an non-empty xml string and xml type specified in the WebLocalTransactionParser constructor.");
      }

      if (this.currentType == WebTokenStreamParser.XMLOriginType.CLIENT)
        WebUtils.parseXML(this.offlineTxXML, new ClientLocalTransactionHandler());
    }
    catch (SAXException e)
    {
      throw new WebObjectsException(e);
    }
    return this.offlineTx;
  }

  private class ClientLocalTransactionHandler extends AbstractHandler {
    private SAXXMLStringDumper stringDumper;

    private ClientLocalTransactionHandler() {
    }
    protected void doStartElement(String namespaceURI, String localName, String qualifiedName, AttributesXt cAttribs) throws Exception {
      switch (this.depth) {
      case 1:
        if (localName.equals("rwLocalTxXML")) {
          WebLocalTransactionParser.this.offlineTx.setNodeKey(cAttribs.getStrValue("nodekey"));
          WebLocalTransactionParser.this.offlineTx.setKey(cAttribs.getStrValue("localCtlKey"));
          WebLocalTransactionParser.this.offlineTx.setManipulationMethod(cAttribs.getIntValue("manipulationMethod", 201));
        }
        break;
      case 2:
        // capture the token stream or formula node as raw XML
        if ((localName.equals("tknstrm")) || (localName.equals("fmu"))) {
          this.stringDumper = new SAXXMLStringDumper(this.parser);
          this.stringDumper.addTopLevelNode(localName, cAttribs);
        }
        break;
      }
    }

    /**
     * Closes the dumper begun at the matching start element and passes its text on. Other depth-2
     * elements are ignored.
     */
    protected void doEndElement(String namespaceURI, String localName, String qualifiedName) throws Exception {
      switch (this.depth) {
      case 2:
        if (localName.equals("tknstrm")) {
          this.stringDumper.endTopLevelNode();
          WebTokenStreamParser parser = new WebTokenStreamParser(WebLocalTransactionParser.this.factory, WebTokenStreamParser.XMLOriginType.CLIENT, this.stringDumper.getString());

          WebLocalTransactionParser.this.offlineTx.setTokenStream(parser.parse());
        }
        else if (localName.equals("fmu"))
        {
          this.stringDumper.endTopLevelNode();
          WebLocalTransactionParser.this.offlineTx.setCSIPlainText(this.stringDumper.getString());
        }
        break;
      }
    }
  }
}
