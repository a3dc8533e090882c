/*
 * Describes a home screen button icon as a type integer and an image. loadFromXML reads the type
 * and pushes IconHandler, which loads an img child into the owned ImageImpl.
 * getBlockRepresentation always writes the type and adds the image only for type 2. getCopy copies
 * the type and takes the image from its own getCopy.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

class HomeScreenButtonIconSettingsImpl {
    private static final int DEFAULT_ICON_TYPE = 1;

    private int _iconType = DEFAULT_ICON_TYPE;
    private final ImageImpl _image;

    HomeScreenButtonIconSettingsImpl() {
        _image = new ImageImpl();
    }

    private HomeScreenButtonIconSettingsImpl(HomeScreenButtonIconSettingsImpl source) {
        _iconType = source._iconType;
        _image = source._image.getCopy();
    }

    HomeScreenButtonIconSettingsImpl getCopy() {
        return new HomeScreenButtonIconSettingsImpl(this);
    }

    void loadFromXML(SAXSupport parser, String elemName, AttributesXt attributes) throws SAXException {
        // A missing tp attribute gives type 1, which emits no image.
        _iconType = attributes.getIntValue("tp", DEFAULT_ICON_TYPE);
        parser.pushContentHandler(new IconHandler());
    }

    Block getBlockRepresentation(BlockGenerationContext context) {

        final Block returnBlock = context.getBlockFactory().newBlock();

        returnBlock.setOrCreateProperty("tp", "Integer", _iconType);
        // For example, tp=2 yields tp and img, while tp=1 or any other value yields tp alone, even
        // if an image was loaded.
        if (_iconType == 2) {
            returnBlock.setOrCreateProperty("img", "Block", _image.getBlockRepresentation(context));
        }

        return returnBlock;
    }

    private class IconHandler extends AbstractHandler {

        @Override
        protected void doStartElement(String uri, String localName, String qname, AttributesXt attributes) throws Exception {
            // Only an img element at depth 1 is passed to the image.
            if (depth != 1) {
                return;
            }

            if (localName.equals("img")) {
                _image.loadFromXML(parser, localName, attributes);
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String name) throws Exception {
        }
    }
}
