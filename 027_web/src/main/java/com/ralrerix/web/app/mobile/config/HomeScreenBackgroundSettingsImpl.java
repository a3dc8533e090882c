/*
 * Describes a home screen background whose type integer selects between a fill and an image.
 * loadFromXML reads the type, then pushes BackgroundHandler, which loads fll and img child
 * elements into the owned FillImpl and ImageImpl whatever the type is. getBlockRepresentation
 * always writes the type but adds only the child that matches it. getCopy copies the type and
 * takes both children from their own getCopy.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

class HomeScreenBackgroundSettingsImpl {
    private static final int DEFAULT_BACKGROUND_TYPE = 1;

    private int _backgroundType = DEFAULT_BACKGROUND_TYPE;
    private final FillImpl _fill;
    private final ImageImpl _image;

    HomeScreenBackgroundSettingsImpl() {
        _fill = new FillImpl();
        _image = new ImageImpl();
    }

    private HomeScreenBackgroundSettingsImpl(HomeScreenBackgroundSettingsImpl source) {
        _backgroundType = source._backgroundType;
        _fill = source._fill.getCopy();
        _image = source._image.getCopy();
    }

    HomeScreenBackgroundSettingsImpl getCopy() {
        return new HomeScreenBackgroundSettingsImpl(this);
    }

    void loadFromXML(SAXSupport parser, String elemName, AttributesXt attributes) throws SAXException {
        // With no tp attribute the type becomes 1, so the background is treated as a fill.
        _backgroundType = attributes.getIntValue("tp", DEFAULT_BACKGROUND_TYPE);
        parser.pushContentHandler(new BackgroundHandler());
    }

    Block getBlockRepresentation(BlockGenerationContext context) {

        final Block returnBlock = context.getBlockFactory().newBlock();

        returnBlock.setOrCreateProperty("tp", "Integer", _backgroundType);
        // For tp=1 the block holds tp and fll, and for tp=2 it holds tp and img. Any other value,
        // such as 0 or 3, writes only tp. The child that is not written still keeps whatever it
        // loaded.
        if (_backgroundType == 1) {
            returnBlock.setOrCreateProperty("fll", "Block", _fill.getBlockRepresentation(context));
        } else if (_backgroundType == 2) {
            returnBlock.setOrCreateProperty("img", "Block", _image.getBlockRepresentation(context));
        }

        return returnBlock;
    }

    private class BackgroundHandler extends AbstractHandler {

        @Override
        protected void doStartElement(String uri, String localName, String qname, AttributesXt attributes) throws Exception {
            // Only fll or img elements at depth 1 are routed to a child. Other names and depths
            // are ignored.
            if (depth != 1) {
                return;
            }

            if (localName.equals("fll")) {
                _fill.loadFromXML(parser, localName, attributes);
            } else if (localName.equals("img")) {
                _image.loadFromXML(parser, localName, attributes);
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String name) throws Exception {
        }
    }
}
