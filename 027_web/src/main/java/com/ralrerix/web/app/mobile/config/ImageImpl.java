package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

/**
 * An image: its location ("src", a URL or a path the client resolves) and how it is laid out
 * ("tp": 0 as is, 1 stretched, 2 tiled), read from the XML attributes and written to a block under
 * the same names.
 */
class ImageImpl {
    private static final String DEFAULT_SOURCE = "";
    private static final int DEFAULT_IMAGE_TYPE = 0;

    private String _source = DEFAULT_SOURCE;
    private int _imageType = DEFAULT_IMAGE_TYPE;

    ImageImpl() {
    }

    private ImageImpl(ImageImpl source) {
        _source = source._source;
        _imageType = source._imageType;
    }

    ImageImpl getCopy() {
        return new ImageImpl(this);
    }

    void loadFromXML(SAXSupport parser, String elemName, AttributesXt attributes) throws SAXException {
        _source = attributes.getStrValue("src", DEFAULT_SOURCE);
        _imageType = attributes.getIntValue("tp", DEFAULT_IMAGE_TYPE);
    }

    Block getBlockRepresentation(BlockGenerationContext context) {
        final Block returnBlock = context.getBlockFactory().newBlock();
        returnBlock.setOrCreateProperty("src", "String", _source);
        returnBlock.setOrCreateProperty("tp", "Integer", _imageType);
        return returnBlock;
    }
}
