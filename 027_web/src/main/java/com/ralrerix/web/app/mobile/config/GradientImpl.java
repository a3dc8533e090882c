/*
 * Holds a fill gradient as a type and two colours, all ints, filled from one element's attributes
 * by loadFromXML. getBlockRepresentation writes them back under the same
 * MobileConfigurationConstants keys used for reading, so property names match attribute names.
 * getCopy duplicates it.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

/**
 * Gradient of a fill: its direction ("tp") and its start and end colours ("sclr", "eclr"), read from
 * the XML attributes and written to a block under the same names.
 */
class GradientImpl {
    private static final int DEFAULT_GRADIENT_TYPE = 0;
    /**
     * Serves as the default of both the start and the end colour.
     */
    private static final int DEFAULT_COLOR = 0;

    private int _gradientType = DEFAULT_GRADIENT_TYPE;
    private int _startColor = DEFAULT_COLOR;
    private int _endColor = DEFAULT_COLOR;

    GradientImpl() {
    }

    private GradientImpl(GradientImpl source) {
        _gradientType = source._gradientType;
        _startColor = source._startColor;
        _endColor = source._endColor;
    }

    GradientImpl getCopy() {
        return new GradientImpl(this);
    }

    /**
     * Reassigns all three fields on every call, each read given its own default; the parser and
     * element name are unused.
     */
    void loadFromXML(SAXSupport parser, String elemName, AttributesXt attributes) throws SAXException {
        _gradientType = attributes.getIntValue(MobileConfigurationConstants.ATTR_TYPE, DEFAULT_GRADIENT_TYPE);
        _startColor = attributes.getIntValue(MobileConfigurationConstants.ATTR_START_COLOR, DEFAULT_COLOR);
        _endColor = attributes.getIntValue(MobileConfigurationConstants.ATTR_END_COLOR, DEFAULT_COLOR);
    }

    /**
     * Writes the three values as Integer properties of a new block in type, start colour, end
     * colour order.
     */
    Block getBlockRepresentation(BlockGenerationContext context) {
        final Block returnBlock = context.getBlockFactory().newBlock();
        returnBlock.setOrCreateProperty(MobileConfigurationConstants.ATTR_TYPE, "Integer", _gradientType);
        returnBlock.setOrCreateProperty(MobileConfigurationConstants.ATTR_START_COLOR, "Integer", _startColor);
        returnBlock.setOrCreateProperty(MobileConfigurationConstants.ATTR_END_COLOR, "Integer", _endColor);
        return returnBlock;
    }
}
