/*
 * Holds a button border as three integers that start at their defaults. loadFromXML overwrites
 * them from one element's attributes, and getBlockRepresentation emits them as Integer properties
 * of a fresh block. getCopy gives a separate duplicate.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

/**
 * Border of a button: its style ("stl"), colour ("clr") and width ("wd"), read from the XML
 * attributes and written to a block under the same names.
 */
class BorderImpl {
    private static final int DEFAULT_BORDER_STYLE = 0;
    private static final int DEFAULT_COLOR = 0;
    private static final int DEFAULT_WIDTH = 1;

    private int _style = DEFAULT_BORDER_STYLE;
    private int _color = DEFAULT_COLOR;
    private int _width = DEFAULT_WIDTH;

    BorderImpl() {
    }

    /**
     * Copies all three ints, so changing the copy leaves the source untouched.
     */
    private BorderImpl(BorderImpl source) {
        _style = source._style;
        _color = source._color;
        _width = source._width;
    }

    BorderImpl getCopy() {
        return new BorderImpl(this);
    }

    /**
     * Every call reassigns all three fields rather than only those whose attribute is present,
     * passing each read its own default constant; the parser and element name are not used.
     */
    void loadFromXML(SAXSupport parser, String elemName, AttributesXt attributes) throws SAXException {
        _style = attributes.getIntValue("stl", DEFAULT_BORDER_STYLE);
        _color = attributes.getIntValue("clr", DEFAULT_COLOR);
        _width = attributes.getIntValue("wd", DEFAULT_WIDTH);
    }

    Block getBlockRepresentation(BlockGenerationContext context) {
        final Block returnBlock = context.getBlockFactory().newBlock();
        returnBlock.setOrCreateProperty("stl", "Integer", _style);
        returnBlock.setOrCreateProperty("clr", "Integer", _color);
        returnBlock.setOrCreateProperty("wd", "Integer", _width);
        return returnBlock;
    }
}
