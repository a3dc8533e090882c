/*
 * Models one home screen button as four owned parts: action settings, caption, description and
 * icon settings. loadFromXML reads no attributes of its own and only pushes ButtonHandler, which
 * routes act, cap, dsc and icn child elements to those parts. getBlockRepresentation builds a
 * block that carries the XML element name btn as an annotation and nests each part's own block.
 * getCopy takes every part from its own getCopy.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

class HomeScreenButtonImpl {

    private final HomeScreenButtonActionSettingsImpl _action;
    private final CaptionImpl _caption;
    private final DescriptionImpl _description;
    private final HomeScreenButtonIconSettingsImpl _icon;

    HomeScreenButtonImpl() {
        _action = new HomeScreenButtonActionSettingsImpl();
        _caption = new CaptionImpl();
        _description = new DescriptionImpl();
        _icon = new HomeScreenButtonIconSettingsImpl();
    }

    private HomeScreenButtonImpl(HomeScreenButtonImpl source) {
        _action = source._action.getCopy();
        _caption = source._caption.getCopy();
        _description = source._description.getCopy();
        _icon = source._icon.getCopy();
    }

    HomeScreenButtonImpl getCopy() {
        return new HomeScreenButtonImpl(this);
    }

    /**
     * These getters return the owned instances rather than copies, so callers edit this button's
     * state directly.
     */
    CaptionImpl getCaption() {
        return _caption;
    }

    DescriptionImpl getDescription() {
        return _description;
    }

    HomeScreenButtonActionSettingsImpl getActionSettings() {
        return _action;
    }

    void loadFromXML(SAXSupport parser, String elemName, AttributesXt attributes) throws SAXException {
        // Attributes on the button element are ignored, and all content comes from child elements.
        parser.pushContentHandler(new ButtonHandler());
    }

    Block getBlockRepresentation(BlockGenerationContext context) {

        final Block returnBlock = context.getBlockFactory().newBlock();
        // The annotation in the xml group records btn as the element name for this block, the same
        // name that HomeScreenButtonListImpl's handler looks for when it reads buttons.
        returnBlock.getAnnotationGroups(true).getGroup("xml", true).addAnnotation("elementName").setValue("btn");

        // All four parts are written every time in the order act, cap, dsc, icn, whether or not
        // their elements appeared in the input.
        returnBlock.setOrCreateProperty("act", "Block", _action.getBlockRepresentation(context));
        returnBlock.setOrCreateProperty("cap", "Block", _caption.getBlockRepresentation(context));
        returnBlock.setOrCreateProperty("dsc", "Block", _description.getBlockRepresentation(context));
        returnBlock.setOrCreateProperty("icn", "Block", _icon.getBlockRepresentation(context));

        return returnBlock;
    }

    private class ButtonHandler extends AbstractHandler {

        @Override
        protected void doStartElement(String uri, String localName, String qname, AttributesXt attributes) throws Exception {
            // Only act, cap, dsc and icn elements at depth 1 are dispatched. Other names and
            // depths are skipped.
            if (depth != 1) {
                return;
            }

            if (localName.equals("act")) {
                _action.loadFromXML(parser, localName, attributes);
            } else if (localName.equals("cap")) {
                _caption.loadFromXML(parser, localName, attributes);
            } else if (localName.equals("dsc")) {
                _description.loadFromXML(parser, localName, attributes);
            } else if (localName.equals("icn")) {
                _icon.loadFromXML(parser, localName, attributes);
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String name) throws Exception {
        }
    }
}
