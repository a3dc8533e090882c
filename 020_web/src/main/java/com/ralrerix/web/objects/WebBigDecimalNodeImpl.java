/*
 * An expression node that holds a big decimal value as text and passes the string unchanged
 * between DOM trees, XML builders and SAX parsing. processTypeSpecificInfo takes the first text
 * child of a DOM node, while populateTypeSpecificInfo and the generate and build methods write the
 * value back as text. doHandler installs a short-form or long-form SAX handler, and both capture
 * element text into the same field. Only setValue marks the node modified; reads and parses do
 * not.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class WebBigDecimalNodeImpl extends WebValueNodeImpl implements
                                                    WebBigDecimalNode {

    /**
     * Empty until set or parsed; the string is never checked here to be a valid number.
     */
    private String value = ""; //$NON-NLS-1$

    private static final String CLASSNAME = com.ralrerix.web.objects.WebBigDecimalNodeImpl.class
            .getName();

    WebBigDecimalNodeImpl(WebObjectsFactory factory, int nodeKeyID,
            int segmentIndex, WebExpressionImpl expression) {
        // 10 is the node type of a big decimal node
        super(factory, nodeKeyID, 10,
                segmentIndex, expression);
    }

    public void setValue(String val) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setValue", //$NON-NLS-1$
                    "Property value", val); //$NON-NLS-1$
        }
        // Marks the node modified even when the new value equals the old one.
        setModified(true);
        value = val;
    }

    public String getValue() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getValue", //$NON-NLS-1$
                    "Property value", value); //$NON-NLS-1$
        }
        return value;
    }

    void processTypeSpecificInfo(Node rootNode, WebObjectInfoMap propNodeMap) {
        Node textNode = null;
        // normalize merges adjacent text nodes, so the first text child holds the whole value.
        rootNode.normalize();
        NodeList nodeList = rootNode.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.TEXT_NODE) {
                textNode = node;
                break;
            }
        }
        // With no text child, the existing value is kept.
        if (textNode != null) {
            value = textNode.getNodeValue();
        }
    }

    void populateTypeSpecificInfo(Node rootNode, Node propNodeCollection) {
        Document document = rootNode.getOwnerDocument();
        // The value is added as a text child, even when it is empty.
        rootNode.appendChild(document.createTextNode(value));
    }

    void generateTypedDisplayXMLInfo(WebXMLBuilder builder) {
        builder.addText(value);

    }

    void generateTypedDisplayXMLInfo(Document document, Element nodeElm) {
        nodeElm.appendChild(document.createTextNode(value));
    }

    void buildTypeSpecificLongBody(WebXMLBuilder xmlStringBuilder) {
        // An empty value is written only when the node has no prompt instances; for example, an
        // empty value with one prompt instance writes no text.
        if (StringUtils.isNotEmpty(value) || getPromptInstances().size() == 0)
            xmlStringBuilder.addTextMixed(value);
    }

    void handleTypeSpecificLong(SAXSupport parser, String uri,
            AttributesXt attrs) throws SAXException {
    }

    void doHandler(SAXSupport parser, boolean isShortForm) {
        if (isShortForm) {
            new ShortHandler(parser) {
                protected void doStartElement(String uri, String localName,
                        String qName, AttributesXt attrs) throws SAXException {
                    // When a child element starts at depth 1, non-empty text read so far becomes
                    // the value, and a prompt_instances child is passed to handlePromptInstances.
                    if (depth == 1) {
                        if (getText().length() > 0) {
                            value = getText();
                        }
                        if ("prompt_instances" //$NON-NLS-1$
                                .equals(localName))
                            handlePromptInstances(parser, localName, attrs);

                    }
                }

                protected void doEndElement(String uri, String localName,
                        String qName) throws SAXException {
                    // At depth 0, non-empty collected text replaces the value before the base
                    // handler's own end processing runs.
                    if (depth == 0 && getText().length() > 0) {
                        value = getText();
                    }
                    super.doEndElement(uri, localName, qName);
                }
            };
        } else {
            // The long form uses the same text capture and prompt_instances handling as the short
            // form.
            new WebNodeImpl.LongHandler(parser) {
                protected void doStartElement(String uri, String localName,
                        String qName, AttributesXt attrs) throws SAXException {
                    if (depth == 1) {
                        if (getText().length() > 0) {
                            value = getText();
                        }
                        if ("prompt_instances" //$NON-NLS-1$
                                .equals(localName))
                            handlePromptInstances(parser, localName, attrs);

                    }
                }

                protected void doEndElement(String uri, String localName,
                        String qName) throws SAXException {
                    if (depth == 0 && getText().length() > 0) {
                        value = getText();
                    }
                    super.doEndElement(uri, localName, qName);
                }
            };
        }
    }

    void handleTypeSpecificShort(SAXSupport parser, String uri,
            AttributesXt attrs) {

    }

    void buildTypeSpecificShortXML(WebXMLBuilder xmlStringBuilder) {
        // The short form always writes the value, even when it is empty, unlike
        // buildTypeSpecificLongBody.
        xmlStringBuilder.addTextMixed(value);
    }
}
