package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * Shortcut node (node type 18) to a transaction field. The field is written as a "tx" element
 * carrying the node key (nk), the field key (fk), the data type (dtp) and the name (n), the same
 * attributes the transaction condition parser reads; the data type and the name are the node's own.
 */
class WebFieldShortcutNodeImpl extends WebNodeImpl implements WebFieldShortcutNode {

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebFieldShortcutNodeImpl";

    private String nodeKey;

    private String fieldKey;

    WebFieldShortcutNodeImpl(WebObjectsFactory factory, int id, int position,
                             WebExpressionImpl owningExpression) {
        super(factory, id, 18, position, owningExpression);
    }

    void setNodeKey(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setNodeKey", "Property value", value);
        }
        setModified(true);
        nodeKey = value;
    }

    public String getNodeKey() {
        return nodeKey;
    }

    void setFieldKey(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setFieldKey", "Property value", value);
        }
        setModified(true);
        fieldKey = value;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    /**
     * The name of a field is the display name of its node.
     */
    public String getName() {
        return getDisplayName();
    }

    void handleTypeSpecificLong(SAXSupport parser, String qname, AttributesXt atts) throws SAXException {
        handleField(qname, atts);
    }

    void handleTypeSpecificShort(SAXSupport parser, String qname, AttributesXt atts) throws SAXException {
        handleField(qname, atts);
    }

    /**
     * Reads the field from its "tx" element; other elements are not the field's.
     */
    private void handleField(String qname, AttributesXt atts) throws SAXException {
        if ("tx".equals(qname)) {
            nodeKey = atts.getValue("nk");
            fieldKey = atts.getValue("fk");
            if (atts.getValue("dtp") != null) {
                setDataType(atts.getIntValue("dtp", -1));
            }
            String name = atts.getValue("n");
            if (name != null) {
                setDisplayName(name);
            }
        }
    }

    void buildTypeSpecificOis(WebXMLBuilder builder, WebObjectInfoImpl container) {
        // a field refers to no object
    }

    void buildTypeSpecificLongBody(WebXMLBuilder builder) {
        buildField(builder);
    }

    void buildTypeSpecificShortXML(WebXMLBuilder builder) {
        buildField(builder);
    }

    private void buildField(WebXMLBuilder builder) {
        builder.addChild("tx");
        if (nodeKey != null) {
            builder.addAttribute("nk", nodeKey);
        }
        if (fieldKey != null) {
            builder.addAttribute("fk", fieldKey);
        }
        builder.addAttribute("dtp", getDataType());
        String name = getDisplayName();
        if (name != null) {
            builder.addAttribute("n", name);
        }
        builder.closeElement();
    }
}
