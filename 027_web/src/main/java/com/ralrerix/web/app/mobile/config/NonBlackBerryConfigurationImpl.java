/*
 * Extends the shared mobile configuration with two sub-settings objects whose kind is fixed at
 * construction from the device type. loadFromXML reads the element's own attributes, then pushes a
 * handler that routes direct child elements to the general or home screen settings.
 * getBlockRepresentation takes the base block and nests each sub-setting's block under its element
 * name, and getCopy copies the base part and asks each sub-setting for its own copy.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

/**
 * Configuration of a phone or tablet other than a BlackBerry: besides the link and connectivity
 * settings of every configuration, its general settings ("gnl"; the Android ones for device types 3
 * and 4) and its home screen settings ("hsc").
 */
class NonBlackBerryConfigurationImpl extends MobileConfigurationImpl {

    /**
     * Final, so loading changes these objects in place instead of replacing them.
     */
    private final GeneralSettingsImpl _generalSettings;
    private final HomeScreenSettingsImpl _homeScreenSettings;

    NonBlackBerryConfigurationImpl(int deviceType) {
        super(deviceType);
        // Device types 3 and 4 get the Android variant; every other value, including unknown ones,
        // gets the plain general settings.
        _generalSettings = (deviceType == 3 || deviceType == 4) ? new AndroidGeneralSettingsImpl() : new GeneralSettingsImpl();
        _homeScreenSettings = new HomeScreenSettingsImpl();
    }

    private NonBlackBerryConfigurationImpl(NonBlackBerryConfigurationImpl source) {
        super(source);
        _generalSettings = source._generalSettings.getCopy();
        _homeScreenSettings = source._homeScreenSettings.getCopy();
    }

    @Override
    NonBlackBerryConfigurationImpl getCopy() {
        return new NonBlackBerryConfigurationImpl(this);
    }

    GeneralSettingsImpl getGeneralSettings() {
        return _generalSettings;
    }

    HomeScreenSettingsImpl getHomeScreenSettings() {
        return _homeScreenSettings;
    }

    @Override
    void loadFromXML(SAXSupport parser, String localName, AttributesXt atts) throws SAXException {
        // The attributes are read before the handler is pushed, so they are set before any child
        // element is handled.
        loadAttributes(parser, localName, atts);
        parser.pushContentHandler(new NonBlackBerryConfigurationHandler());
    }

    @Override
    Block getBlockRepresentation(BlockGenerationContext context) {
        Block block = super.getBlockRepresentation(context);
        block.setOrCreateProperty(MobileConfigurationConstants.ELT_GENERAL_SETTINGS, "Block", _generalSettings.getBlockRepresentation(context));
        block.setOrCreateProperty(MobileConfigurationConstants.ELT_HOMESCREEN_SETTINGS, "Block", _homeScreenSettings.getBlockRepresentation(context));
        return block;
    }

    private class NonBlackBerryConfigurationHandler extends ConfigurationHandler {
        @Override
        protected void doStartElement(String uri, String localName, String qName, AttributesXt atts) throws Exception {
            // The base handler sees every element first; only depth-1 elements are then routed
            // here, and names other than the two settings elements are left to the base handler
            // alone.
            super.doStartElement(uri, localName, qName, atts);
            if (depth != 1) {
                return;
            }
            if (localName.equals(MobileConfigurationConstants.ELT_GENERAL_SETTINGS)) {
                _generalSettings.loadFromXML(parser, localName, atts);
            } else if (localName.equals(MobileConfigurationConstants.ELT_HOMESCREEN_SETTINGS)) {
                _homeScreenSettings.loadFromXML(parser, localName, atts);
            }
        }
    }
}
