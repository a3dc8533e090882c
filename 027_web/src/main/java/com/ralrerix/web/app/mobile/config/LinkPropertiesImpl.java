package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

/**
 * How the link that installs a configuration on a device is built (the "lnk" element): the base
 * URL of the web server ("bu"), the configuration type ("ct") and whether the port is put in the
 * URL ("ipo"), read from the XML attributes and written to a block under the same names.
 */
class LinkPropertiesImpl {
    private static final int DEFAULT_CONFIGURATION_TYPE = 0;

    private String _baseUrl = "";
    private int _configurationType = DEFAULT_CONFIGURATION_TYPE;
    private boolean _includePort = false;

    LinkPropertiesImpl() {
    }

    private LinkPropertiesImpl(LinkPropertiesImpl source) {
        _baseUrl = source._baseUrl;
        _configurationType = source._configurationType;
        _includePort = source._includePort;
    }

    LinkPropertiesImpl getCopy() {
        return new LinkPropertiesImpl(this);
    }

    void loadFromXML(SAXSupport parser, String elemName, AttributesXt attributes) throws SAXException {
        _baseUrl = attributes.getStrValue(MobileConfigurationConstants.ATTR_BASE_URL, "");
        _configurationType = attributes.getIntValue(MobileConfigurationConstants.ATTR_CONFIGURATION_TYPE, DEFAULT_CONFIGURATION_TYPE);
        _includePort = XMLHelper.getBoolValue(attributes, MobileConfigurationConstants.ATTR_INCLUDE_PORT, false);
    }

    Block getBlockRepresentation(BlockGenerationContext context) {
        final Block returnBlock = context.getBlockFactory().newBlock();
        returnBlock.setOrCreateProperty(MobileConfigurationConstants.ATTR_BASE_URL, "String", _baseUrl);
        returnBlock.setOrCreateProperty(MobileConfigurationConstants.ATTR_CONFIGURATION_TYPE, "Integer", _configurationType);
        returnBlock.setOrCreateProperty(MobileConfigurationConstants.ATTR_INCLUDE_PORT, "Boolean", _includePort);
        return returnBlock;
    }
}
