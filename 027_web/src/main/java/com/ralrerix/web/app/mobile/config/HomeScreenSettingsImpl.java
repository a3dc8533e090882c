/*
 * Stores a home-screen type plus three alternative settings: result set, folder and custom. All
 * three are kept and can be loaded, but block output writes only the one that _type selects. The
 * type comes from the "tp" attribute before the handler reads the children. getCopy copies the
 * type and all three settings.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

class HomeScreenSettingsImpl {

    private static final int DEFAULT_TYPE = 1;
    /**
     * Stays 1 unless loadFromXML reads a different "tp" value.
     */
    private int _type = DEFAULT_TYPE;

    private final HomeScreenEntryPointResultSetSettingsImpl _resultSetSettings;
    private final HomeScreenFolderSettingsImpl _folderSettings;
    private final HomeScreenCustomSettingsImpl _customSettings;

    HomeScreenSettingsImpl() {
        _resultSetSettings = new HomeScreenEntryPointResultSetSettingsImpl();
        _folderSettings = new HomeScreenFolderSettingsImpl();
        _customSettings = new HomeScreenCustomSettingsImpl();
    }

    /**
     * All three settings are copied, including the ones the current type does not emit, so
     * changing _type later on a copy still finds its data.
     */
    private HomeScreenSettingsImpl(HomeScreenSettingsImpl source) {
        _type = source._type;
        _resultSetSettings = source._resultSetSettings.getCopy();
        _folderSettings = source._folderSettings.getCopy();
        _customSettings = source._customSettings.getCopy();
    }

    HomeScreenSettingsImpl getCopy() {
        return new HomeScreenSettingsImpl(this);
    }

    HomeScreenCustomSettingsImpl getCustomHomeScreenSettings() {
        return _customSettings;
    }

    void loadFromXML(SAXSupport helper, String localName, AttributesXt attrs) throws SAXException {
        {
            // A missing "tp" attribute gives DEFAULT_TYPE, which is 1.
            _type = attrs.getIntValue("tp", DEFAULT_TYPE);
        }
        helper.pushContentHandler(new HomeScreenHandler());
    }

    Block getBlockRepresentation(BlockGenerationContext context) {
        Block block = context.getBlockFactory().newBlock();
        {
            // "tp" is always written. For example, type 4 adds only "fd", types 1 and 2 add "cst",
            // and a type outside 1 to 4 leaves "tp" as the only property.
            block.setOrCreateProperty("tp", "Integer", _type);
            if(_type == 3){//Result Set
              block.setOrCreateProperty("rs", "Block", _resultSetSettings.getBlockRepresentation(context));
            } else if(_type == 4) {//Folder
              block.setOrCreateProperty("fd", "Block", _folderSettings.getBlockRepresentation(context));
            } else if(_type == 2 || _type == 1) {
              block.setOrCreateProperty("cst", "Block", _customSettings.getBlockRepresentation(context));
            }
        }
        return block;
    }

    private class HomeScreenHandler extends AbstractHandler {

        @Override
        protected void doStartElement(String namespaceUri, String localName, String fullName, AttributesXt atts)
                throws Exception {
            if (depth == 1) {
                // Child elements are loaded whatever _type is, so XML can fill settings that will
                // never be emitted for this type.
                if (localName.equals("rs"))
                    _resultSetSettings.loadFromXML(parser, localName, atts);
                else if (localName.equals("fd"))
                    _folderSettings.loadFromXML(parser, localName, atts);
                else if (localName.equals("cst") || localName.equals("cst"))
                    _customSettings.loadFromXML(parser, localName, atts);
            }

        }

        @Override
        protected void doEndElement(String namespaceUri, String localName, String fullName) throws Exception {
        }

    }
}
