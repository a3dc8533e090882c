/*
 * Describes one supporting object through an action type and two alternative settings, folder and
 * result set. loadFromXML reads the type from "tp" and pushes a handler that loads the "fd" and
 * "rs" children. getBlockRepresentation tags the block with the element name "sob", writes the
 * type, and adds only the setting that the type selects. getCopy deep-copies both settings.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

/**
 * This class represents Supporting Object for a mobile entry point.
 */
class HomeScreenSupportingObjectSettingsImpl {

    private static final int DEFAULT_ACTION_TYPE = 5;
    /**
     * Defaults to 5, which selects neither sub-block on output.
     */
    private int _actionType = DEFAULT_ACTION_TYPE;
    private final HomeScreenFolderSettingsImpl _folderSettings;
    private final HomeScreenResultSetSettingsImpl _resultSetSettings;

    HomeScreenSupportingObjectSettingsImpl() {
        _folderSettings = new HomeScreenFolderSettingsImpl();
        _resultSetSettings = new HomeScreenResultSetSettingsImpl();
    }

    private HomeScreenSupportingObjectSettingsImpl(
            HomeScreenSupportingObjectSettingsImpl source) {
        _actionType = source._actionType;
        _folderSettings = source._folderSettings.getCopy();
        _resultSetSettings = source._resultSetSettings.getCopy();
    }

    HomeScreenSupportingObjectSettingsImpl getCopy() {
        return new HomeScreenSupportingObjectSettingsImpl(this);
    }

    /**
     * Unlike loading, this does not touch the folder or result-set data; it only changes which of
     * the two gets emitted.
     */
    void setActionType(int actionType) {
        _actionType = actionType;
    }

    void loadFromXML(SAXSupport helper, String localName, AttributesXt attrs) throws SAXException {
        // A missing "tp" falls back to 5, not to the value set before, so loading always
        // overwrites any earlier setActionType call.
        _actionType = attrs.getIntValue("tp", DEFAULT_ACTION_TYPE);

        helper.pushContentHandler(new SupportObjectHandler());
    }

    Block getBlockRepresentation(BlockGenerationContext context) {
        Block block = context.getBlockFactory().newBlock();

        // Annotates the block with the "sob" element name under the "xml" group, the same name the
        // list handler matches when it reads entries.
        block.getAnnotationGroups(true).getGroup("xml", true)
                .addAnnotation("elementName").setValue("sob");

        block.setOrCreateProperty("tp", "Integer", _actionType);

        // Action type 1 writes "fd" and 2 writes "rs"; any other value, the default 5 included,
        // leaves "tp" as the only property.
        if (_actionType == 1) {
            block.setOrCreateProperty("fd", "Block",
                    _folderSettings.getBlockRepresentation(context));
        } else if (_actionType == 2) {
            block.setOrCreateProperty("rs", "Block",
                    _resultSetSettings.getBlockRepresentation(context));
        }

        return block;
    }

    private class SupportObjectHandler extends AbstractHandler {

        @Override
        protected void doStartElement(String namespaceUri, String localName,
                String fullName, AttributesXt atts) throws Exception {
            // Both children are loaded whatever the action type is, even though only one of them
            // can be emitted.
            if (depth == 1) {
                if (localName.equals("fd")) {
                    _folderSettings.loadFromXML(parser, localName, atts);
                } else if (localName.equals("rs")) {
                    _resultSetSettings.loadFromXML(parser, localName, atts);
                }
            }

        }

        @Override
        protected void doEndElement(String namespaceUri, String localName,
                String fullName) throws Exception {
        }

    }
}
