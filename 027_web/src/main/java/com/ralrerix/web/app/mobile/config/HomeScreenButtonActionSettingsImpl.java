/*
 * Describes what a home screen button does, as an action type integer plus folder settings and
 * result set settings. loadFromXML reads the type and pushes ActionHandler, which loads fd and rs
 * child elements into both owned objects regardless of the type. getBlockRepresentation writes the
 * type and then the one nested block that the type selects, if any. getCopy copies the type and
 * takes both children from their own getCopy.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

class HomeScreenButtonActionSettingsImpl {
    /**
     * The default of 5 emits only the tp property, because nested blocks exist only for types 1
     * and 2.
     */
    private static final int DEFAULT_ACTION_TYPE = 5;

    private int _actionType = DEFAULT_ACTION_TYPE;
    private final HomeScreenFolderSettingsImpl _folderSettings;
    private final HomeScreenResultSetSettingsImpl _resultSetSettings;

    HomeScreenButtonActionSettingsImpl() {
        _folderSettings = new HomeScreenFolderSettingsImpl();
        _resultSetSettings = new HomeScreenResultSetSettingsImpl();
    }

    private HomeScreenButtonActionSettingsImpl(HomeScreenButtonActionSettingsImpl source) {
        _actionType = source._actionType;
        _folderSettings = source._folderSettings.getCopy();
        _resultSetSettings = source._resultSetSettings.getCopy();
    }

    HomeScreenButtonActionSettingsImpl getCopy() {
        return new HomeScreenButtonActionSettingsImpl(this);
    }

    /**
     * Takes any integer unchecked. The value decides which nested block getBlockRepresentation
     * writes, and a later loadFromXML overwrites it.
     */
    void setActionType(int actionType) {
        _actionType = actionType;
    }

    void loadFromXML(SAXSupport parser, String elemName, AttributesXt attributes) throws SAXException {
        _actionType = attributes.getIntValue("tp", DEFAULT_ACTION_TYPE);
        parser.pushContentHandler(new ActionHandler());
    }

    Block getBlockRepresentation(BlockGenerationContext context) {

        final Block returnBlock = context.getBlockFactory().newBlock();

        returnBlock.setOrCreateProperty("tp", "Integer", _actionType);
        // For tp=1 the block gets tp and fd, and for tp=2 it gets tp and rs. For 5 or any other
        // value it gets only tp, even when folder or result set data was loaded.
        if (_actionType == 1) {
            returnBlock.setOrCreateProperty("fd", "Block", _folderSettings.getBlockRepresentation(context));
        } else if (_actionType == 2) {
            returnBlock.setOrCreateProperty("rs", "Block", _resultSetSettings.getBlockRepresentation(context));
        }

        return returnBlock;
    }

    private class ActionHandler extends AbstractHandler {

        @Override
        protected void doStartElement(String uri, String localName, String qname, AttributesXt attributes) throws Exception {
            // Only fd and rs elements at depth 1 are routed. Other names and deeper elements are
            // dropped here.
            if (depth != 1) {
                return;
            }

            if (localName.equals("fd")) {
                _folderSettings.loadFromXML(parser, localName, attributes);
            } else if (localName.equals("rs")) {
                _resultSetSettings.loadFromXML(parser, localName, attributes);
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String name) throws Exception {
        }
    }
}
