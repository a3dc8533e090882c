package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

/**
 * The caption text of a home screen element, read from the XML attribute "txt" and written to a
 * block as the String property "txt". The text may be a descriptor reference such as
 * "{desc:id|default text}", resolved by the client.
 */
class CaptionImpl {
    private static final String DEFAULT_TEXT = "";

    private String _text = DEFAULT_TEXT;

    CaptionImpl() {
    }

    private CaptionImpl(CaptionImpl source) {
        _text = source._text;
    }

    CaptionImpl getCopy() {
        return new CaptionImpl(this);
    }

    String getText() {
        return _text;
    }

    void setText(String text) {
        _text = text;
    }

    void loadFromXML(SAXSupport parser, String elemName, AttributesXt attributes) throws SAXException {
        _text = attributes.getStrValue("txt", DEFAULT_TEXT);
    }

    Block getBlockRepresentation(BlockGenerationContext context) {
        final Block returnBlock = context.getBlockFactory().newBlock();
        returnBlock.setOrCreateProperty("txt", "String", _text);
        return returnBlock;
    }
}
