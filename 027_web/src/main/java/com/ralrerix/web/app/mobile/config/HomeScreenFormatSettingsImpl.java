/*
 * Holds five always-present format sub-settings (background, title bar, button, button layout and
 * view) and moves them between XML and a Block tree. loadFromXML pushes a handler that sends each
 * matching child element to the sub-setting with the same key. getBlockRepresentation writes all
 * five under those same keys. getCopy deep-copies every part, so a copy and its source share no
 * mutable state.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

class HomeScreenFormatSettingsImpl {

    private final HomeScreenBackgroundSettingsImpl _backgroundSettings;
    private final HomeScreenTitleBarSettingsImpl _titleBarSettings;
    private final HomeScreenButtonSettingsImpl _buttonSettings;
    private final HomeScreenButtonLayoutSettingsImpl _buttonLayoutSettings;
    private final HomeScreenViewSettingsImpl _viewSettings;

    HomeScreenFormatSettingsImpl() {
        _backgroundSettings = new HomeScreenBackgroundSettingsImpl();
        _titleBarSettings = new HomeScreenTitleBarSettingsImpl();
        _buttonSettings = new HomeScreenButtonSettingsImpl();
        _buttonLayoutSettings = new HomeScreenButtonLayoutSettingsImpl();
        _viewSettings = new HomeScreenViewSettingsImpl();
    }

    /**
     * Each part is copied through its own getCopy, so changes made to the copy's sub-settings
     * never reach the source.
     */
    private HomeScreenFormatSettingsImpl(HomeScreenFormatSettingsImpl source) {
        _backgroundSettings = source._backgroundSettings.getCopy();
        _titleBarSettings = source._titleBarSettings.getCopy();
        _buttonSettings = source._buttonSettings.getCopy();
        _buttonLayoutSettings = source._buttonLayoutSettings.getCopy();
        _viewSettings = source._viewSettings.getCopy();
    }

    HomeScreenFormatSettingsImpl getCopy() {
        return new HomeScreenFormatSettingsImpl(this);
    }

    /**
     * Returns the live object rather than a copy, so changes made through it show up in this
     * instance's later block output.
     */
    HomeScreenButtonLayoutSettingsImpl getButtonLayoutSettings() {
        return _buttonLayoutSettings;
    }

    /**
     * Also returns the live object, not a copy.
     */
    HomeScreenTitleBarSettingsImpl getTitleBarSettings() {
        return _titleBarSettings;
    }

    /**
     * The attributes of the opening element are ignored; all content comes from child elements
     * that reach the pushed FormatHandler.
     */
    void loadFromXML(SAXSupport helper, String localName, AttributesXt attrs) throws SAXException {
        helper.pushContentHandler(new FormatHandler());
    }

    /**
     * All five properties are written on every call, whether or not their elements appeared in the
     * XML, so parts that were never loaded give their default blocks.
     */
    Block getBlockRepresentation(BlockGenerationContext context) {
        Block block = context.getBlockFactory().newBlock();

        block.setOrCreateProperty("bkg", "Block",
                _backgroundSettings.getBlockRepresentation(context));
        block.setOrCreateProperty("ttl", "Block",
                _titleBarSettings.getBlockRepresentation(context));
        block.setOrCreateProperty("btn", "Block",
                _buttonSettings.getBlockRepresentation(context));
        block.setOrCreateProperty("btnl", "Block",
                _buttonLayoutSettings.getBlockRepresentation(context));
        block.setOrCreateProperty("vw", "Block",
                _viewSettings.getBlockRepresentation(context));

        return block;
    }

    private class FormatHandler extends AbstractHandler {
        @Override
        protected void doStartElement(String namespaceUri, String localName,
                String fullName, AttributesXt atts) throws Exception {
            // Only elements at depth 1 are routed, and each one loads into the existing
            // sub-setting in place; unknown names are skipped.
            if (depth == 1) {
                if (localName.equals("bkg"))
                    _backgroundSettings.loadFromXML(parser, localName, atts);
                else if (localName.equals("ttl"))
                    _titleBarSettings.loadFromXML(parser, localName, atts);
                else if (localName.equals("btn"))
                    _buttonSettings.loadFromXML(parser, localName, atts);
                else if (localName.equals("btnl"))
                    _buttonLayoutSettings.loadFromXML(parser, localName, atts);
                else if (localName.equals("vw"))
                    _viewSettings.loadFromXML(parser, localName, atts);
            }
        }

        /**
         * Nothing is needed on close, because each sub-setting's own handler reads the content
         * under its element.
         */
        @Override
        protected void doEndElement(String namespaceUri, String localName,
                String fullName) throws Exception {
        }
    }

}
