package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * "Me" node (node type 9): stands for the object the expression belongs to, so it has no target
 * and no body of its own.
 */
class WebMeNodeImpl extends WebNodeImpl {

    WebMeNodeImpl(WebObjectsFactory factory, int key, WebExpressionImpl expression) {
        super(factory, 1, 9, key, expression);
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
