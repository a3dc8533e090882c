/*
 * Holds the shared look of home screen buttons as a style integer plus font, border and fill
 * objects. loadFromXML reads the style attribute and pushes ButtonSettingsHandler, which loads
 * fnt, brd and fll child elements into the owned objects. getBlockRepresentation always writes all
 * four values. getCopy copies the style and takes each child from its own getCopy.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

class HomeScreenButtonSettingsImpl {
    /**
     * Style used when the stl attribute is absent.
     */
    private static final int DEFAULT_BUTTON_STYLE = 3;

    private int _style = DEFAULT_BUTTON_STYLE;
    private final FontImpl _font;
    private final BorderImpl _border;
    private final FillImpl _fill;

    HomeScreenButtonSettingsImpl() {
        _font = new FontImpl();
        _border = new BorderImpl();
        _fill = new FillImpl();
    }

    private HomeScreenButtonSettingsImpl(HomeScreenButtonSettingsImpl source) {
        _style = source._style;
        _font = source._font.getCopy();
        _border = source._border.getCopy();
        _fill = source._fill.getCopy();
    }

    HomeScreenButtonSettingsImpl getCopy() {
        return new HomeScreenButtonSettingsImpl(this);
    }

    void loadFromXML(SAXSupport parser, String elemName, AttributesXt attributes) throws SAXException {
        // A missing stl attribute resets the style to 3 rather than keeping an earlier value.
        _style = attributes.getIntValue("stl", DEFAULT_BUTTON_STYLE);
        parser.pushContentHandler(new ButtonSettingsHandler());
    }

    Block getBlockRepresentation(BlockGenerationContext context) {

        final Block returnBlock = context.getBlockFactory().newBlock();

        // Unlike the type-driven classes, this one has no condition: the block always gets fnt,
        // stl, brd and fll, in that order.
        returnBlock.setOrCreateProperty("fnt", "Block", _font.getBlockRepresentation(context));
        returnBlock.setOrCreateProperty("stl", "Integer", _style);
        returnBlock.setOrCreateProperty("brd", "Block", _border.getBlockRepresentation(context));
        returnBlock.setOrCreateProperty("fll", "Block", _fill.getBlockRepresentation(context));

        return returnBlock;
    }

    private class ButtonSettingsHandler extends AbstractHandler {

        @Override
        protected void doStartElement(String uri, String localName, String qname, AttributesXt attributes) throws Exception {
            // Only fnt, brd and fll elements at depth 1 are routed to a child. Everything else is
            // ignored.
            if (depth != 1) {
                return;
            }

            if (localName.equals("fnt")) {
                _font.loadFromXML(parser, localName, attributes);
            } else if (localName.equals("brd")) {
                _border.loadFromXML(parser, localName, attributes);
            } else if (localName.equals("fll")) {
                _fill.loadFromXML(parser, localName, attributes);
            }

        }

        @Override
        protected void doEndElement(String uri, String localName, String name) throws Exception {
        }
    }
}
