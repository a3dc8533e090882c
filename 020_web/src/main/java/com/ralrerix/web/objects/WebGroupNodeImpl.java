package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * Group node (node type 14): its content is its children, read and written by WebNodeImpl; it has
 * no body of its own.
 */
class WebGroupNodeImpl extends WebNodeImpl implements WebGroupNode {

    WebGroupNodeImpl(WebObjectsFactory factory, int key, WebExpressionImpl expression) {
        super(factory, 1, 14, key, expression);
    }

    void handleTypeSpecificLong(SAXSupport parser, String localName, AttributesXt attrs) throws SAXException {
    }

    void handleTypeSpecificShort(SAXSupport parser, String localName, AttributesXt attrs) throws SAXException {
    }

    void buildTypeSpecificLongBody(WebXMLBuilder builder) {
    }

    void buildTypeSpecificOis(WebXMLBuilder builder, WebObjectInfoImpl container) {
    }

    void buildTypeSpecificShortXML(WebXMLBuilder builder) {
    }
}
