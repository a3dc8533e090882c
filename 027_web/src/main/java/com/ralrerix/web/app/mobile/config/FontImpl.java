/*
 * Holds a text font as a name and three integers that start at their defaults. loadFromXML
 * reassigns them from one element's attributes, and getBlockRepresentation emits them as one
 * String and three Integer properties of a new block. getCopy makes a duplicate that can be edited
 * without affecting the original.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

/**
 * Font of a text: name ("nm"), size ("sz"), style bits ("stl": 1 bold, 2 italic, 4 underline) and
 * colour ("clr"), read from the XML attributes and written to a block under the same names.
 */
class FontImpl {
    private static final String DEFAULT_NAME = "";
    private static final int DEFAULT_SIZE = 12;
    private static final int DEFAULT_STYLE = 0;
    private static final int DEFAULT_COLOR = 0;

    private String _name = DEFAULT_NAME;
    private int _size = DEFAULT_SIZE;
    private int _style = DEFAULT_STYLE;
    private int _color = DEFAULT_COLOR;

    FontImpl() {
    }

    /**
     * Copies field by field; the name String is shared, which is harmless because Java strings are
     * immutable.
     */
    private FontImpl(FontImpl source) {
        _name = source._name;
        _size = source._size;
        _style = source._style;
        _color = source._color;
    }

    FontImpl getCopy() {
        return new FontImpl(this);
    }

    /**
     * Reassigns all four fields on each call, handing each read its default constant; the parser
     * and element name are unused.
     */
    void loadFromXML(SAXSupport parser, String elemName, AttributesXt attributes) throws SAXException {
        _name = attributes.getStrValue("nm", DEFAULT_NAME);
        _size = attributes.getIntValue("sz", DEFAULT_SIZE);
        _style = attributes.getIntValue("stl", DEFAULT_STYLE);
        _color = attributes.getIntValue("clr", DEFAULT_COLOR);
    }

    Block getBlockRepresentation(BlockGenerationContext context) {
        final Block returnBlock = context.getBlockFactory().newBlock();
        returnBlock.setOrCreateProperty("nm", "String", _name);
        returnBlock.setOrCreateProperty("sz", "Integer", _size);
        returnBlock.setOrCreateProperty("stl", "Integer", _style);
        returnBlock.setOrCreateProperty("clr", "Integer", _color);
        return returnBlock;
    }
}
