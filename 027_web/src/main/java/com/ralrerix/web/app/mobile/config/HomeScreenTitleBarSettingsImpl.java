/*
 * Holds title-bar settings: a type plus a caption and an image, both always kept. The type comes
 * from "tp" before the handler loads the "cap" and "img" children. Block output writes the type
 * and only the part the type selects. getCopy deep-copies both parts.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

class HomeScreenTitleBarSettingsImpl {

    private static final int DEFAULT_TITLE_BAR_TYPE = 1;
    /**
     * Defaults to 1, the type that emits the caption.
     */
    private int _titleBarType = DEFAULT_TITLE_BAR_TYPE;
    private final CaptionImpl _caption;
    private final ImageImpl _image;

    HomeScreenTitleBarSettingsImpl() {
        _caption = new CaptionImpl();
        _image = new ImageImpl();
    }

    private HomeScreenTitleBarSettingsImpl(HomeScreenTitleBarSettingsImpl source) {
        _titleBarType = source._titleBarType;
        _caption = source._caption.getCopy();
        _image = source._image.getCopy();
    }

    HomeScreenTitleBarSettingsImpl getCopy() {
        return new HomeScreenTitleBarSettingsImpl(this);
    }

    /**
     * Returns the live caption, so edits to it change this instance's output.
     */
    CaptionImpl getCaption() {
        return _caption;
    }

    void loadFromXML(SAXSupport helper, String localName, AttributesXt attrs) throws SAXException {
        // A missing "tp" gives 1.
        _titleBarType = attrs.getIntValue("tp", DEFAULT_TITLE_BAR_TYPE);

        helper.pushContentHandler(new TitleBarHandler());
    }

    Block getBlockRepresentation(BlockGenerationContext context) {
        Block block = context.getBlockFactory().newBlock();

        block.setOrCreateProperty("tp", "Integer", _titleBarType);
        // For example, type 2 writes "img" and leaves the caption out; any type other than 1 or 2
        // writes only "tp".
        if (_titleBarType == 1) {
            block.setOrCreateProperty("cap", "Block", _caption.getBlockRepresentation(context));
        } else if (_titleBarType == 2) {
            block.setOrCreateProperty("img", "Block", _image.getBlockRepresentation(context));
        }

        return block;
    }

    private class TitleBarHandler extends AbstractHandler {
        @Override
        protected void doStartElement(String namespaceUri, String localName, String fullName, AttributesXt atts)
                throws Exception {
            // The caption and the image are both loaded whatever the type is, so the one not in
            // use is still kept and copied.
            if (depth == 1) {
                if (localName.equals("cap"))
                    _caption.loadFromXML(parser, localName, atts);
                else if (localName.equals("img"))
                    _image.loadFromXML(parser, localName, atts);
            }
        }

        @Override
        protected void doEndElement(String namespaceUri, String localName, String fullName) throws Exception {
        }
    }
}
