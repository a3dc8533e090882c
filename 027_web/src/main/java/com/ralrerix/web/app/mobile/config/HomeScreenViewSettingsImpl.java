package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

/**
 * How the home screen is shown (the "vw" element): its view type ("tp": 0 buttons, 1 list), read
 * from the XML attribute and written to a block under the same name.
 */
class HomeScreenViewSettingsImpl {
    private static final int DEFAULT_VIEW_TYPE = 0;

    private int _viewType = DEFAULT_VIEW_TYPE;

    HomeScreenViewSettingsImpl() {
    }

    private HomeScreenViewSettingsImpl(HomeScreenViewSettingsImpl source) {
        _viewType = source._viewType;
    }

    HomeScreenViewSettingsImpl getCopy() {
        return new HomeScreenViewSettingsImpl(this);
    }

    void loadFromXML(SAXSupport parser, String elemName, AttributesXt attributes) throws SAXException {
        _viewType = attributes.getIntValue(MobileConfigurationConstants.ATTR_TYPE, DEFAULT_VIEW_TYPE);
    }

    Block getBlockRepresentation(BlockGenerationContext context) {
        final Block returnBlock = context.getBlockFactory().newBlock();
        returnBlock.setOrCreateProperty(MobileConfigurationConstants.ATTR_TYPE, "Integer", _viewType);
        return returnBlock;
    }
}
