/*
 * Stores a fill made of a type integer, a colour integer and a gradient, read from XML attributes
 * and an optional gr child element and written back as a Block. The gradient is parsed whenever a
 * gr element appears but is emitted only for fill type 2. getCopy copies the two integers and
 * takes the gradient from its own getCopy.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

class FillImpl {
    private static final int DEFAULT_FILL_TYPE = 0;
    private static final int DEFAULT_COLOR = 0;

    private int _fillType = DEFAULT_FILL_TYPE;
    private int _color = DEFAULT_COLOR;
    private final GradientImpl _gradient;

    FillImpl() {
        _gradient = new GradientImpl();
    }

    private FillImpl(FillImpl source) {
        _fillType = source._fillType;
        _color = source._color;
        _gradient = source._gradient.getCopy();
    }

    FillImpl getCopy() {
        return new FillImpl(this);
    }

    void loadFromXML(SAXSupport parser, String elemName, AttributesXt attributes) throws SAXException {
        // A missing tp or clr attribute sets the value to 0 instead of keeping an earlier one.
        _fillType = attributes.getIntValue("tp", DEFAULT_FILL_TYPE);
        _color = attributes.getIntValue("clr", DEFAULT_COLOR);
        parser.pushContentHandler(new FillHandler());
    }

    Block getBlockRepresentation(BlockGenerationContext context) {

        final Block returnBlock = context.getBlockFactory().newBlock();

        returnBlock.setOrCreateProperty("tp", "Integer", _fillType);
        returnBlock.setOrCreateProperty("clr", "Integer", _color);
        // With tp=2 and clr=5 the block gets tp, clr and gr. With tp=0 or 1 it gets only tp and
        // clr, and any loaded gradient stays out of the output.
        if (_fillType == 2) {
            // Gradient properties are written only for fill type 2
            returnBlock.setOrCreateProperty("gr", "Block", _gradient.getBlockRepresentation(context));
        }

        return returnBlock;
    }

    private class FillHandler extends AbstractHandler {

        @Override
        protected void doStartElement(String uri, String localName, String qname, AttributesXt attributes) throws Exception {
            // Only a gr element at depth 1 reaches the gradient, and every other element is
            // skipped.
            if (depth != 1) {
                return;
            }

            if (localName.equals("gr")) {
                _gradient.loadFromXML(parser, localName, attributes);
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String name) throws Exception {
        }
    }
}
