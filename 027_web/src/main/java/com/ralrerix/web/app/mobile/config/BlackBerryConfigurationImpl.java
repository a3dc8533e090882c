/*
 * Holds a BlackBerry device configuration: the settings shared by mobile configurations, kept by
 * the superclass, plus a general-settings object of its own. The copy constructor takes the
 * general settings through their own getCopy. Loading reads this element's attributes, then pushes
 * a SAX handler that passes a general-settings child element to that object. Block generation adds
 * that object's block to the block the superclass builds.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

/**
 * Configuration of a BlackBerry (device type 5): besides the link and connectivity settings of
 * every configuration, its BlackBerry general settings ("gnl").
 */
class BlackBerryConfigurationImpl extends MobileConfigurationImpl {

    private static final int DEVICE_TYPE_BLACKBERRY = 5;

    private final BlackBerryGeneralSettingsImpl _generalSettings;

    BlackBerryConfigurationImpl() {
        super(DEVICE_TYPE_BLACKBERRY);
        _generalSettings = new BlackBerryGeneralSettingsImpl();
    }

    /**
     * The general settings are taken through their getCopy rather than by sharing the source's
     * reference.
     */
    private BlackBerryConfigurationImpl(BlackBerryConfigurationImpl source) {
        super(source);
        _generalSettings = source._generalSettings.getCopy();
    }

    @Override
    BlackBerryConfigurationImpl getCopy() {
        return new BlackBerryConfigurationImpl(this);
    }

    BlackBerryGeneralSettingsImpl getGeneralSettings() {
        return _generalSettings;
    }

    @Override
    void loadFromXML(SAXSupport parser, String localName, AttributesXt atts) throws SAXException {
        // The attributes are read first. The handler is pushed afterwards so that the nested
        // elements that follow are parsed by it.
        loadAttributes(parser, localName, atts);
        parser.pushContentHandler(new BlackBerryConfigurationHandler());
    }

    @Override
    Block getBlockRepresentation(BlockGenerationContext context) {
        Block block = super.getBlockRepresentation(context);
        // The general settings become a nested block, set under the general-settings element name
        // as a property of type "Block".
        block.setOrCreateProperty(MobileConfigurationConstants.ELT_GENERAL_SETTINGS, "Block", _generalSettings.getBlockRepresentation(context));
        return block;
    }

    private class BlackBerryConfigurationHandler extends ConfigurationHandler {
        @Override
        protected void doStartElement(String uri, String localName, String qName, AttributesXt atts) throws Exception {
            // The superclass handles the common child elements first. A general-settings element
            // is passed on only when depth is 1.
            super.doStartElement(uri, localName, qName, atts);
            if (depth == 1 && localName.equals(MobileConfigurationConstants.ELT_GENERAL_SETTINGS)) {
                _generalSettings.loadFromXML(parser, localName, atts);
            }
        }
    }
}
