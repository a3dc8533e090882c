/*
 * Describes folder settings for a home screen button: an object reference plus two flags, check
 * subscription and pre-cache content. loadFromXML reads both flags from attributes and pushes
 * FolderHandler, which loads an oi child element into the owned object info.
 * getBlockRepresentation writes both flags and the nested oi block. getCopy goes through the
 * protected copy constructor, which copies the flags and takes the object info from its own
 * getCopy.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

class HomeScreenFolderSettingsImpl {
    protected ObjectInfoImpl _object;
    /**
     * A new instance starts with this flag true. After loadFromXML, an absent csp attribute leaves
     * it false, because that call passes false as the fallback.
     */
    private boolean _checkSubscription = true;
    private boolean _preCacheContent = false;

    HomeScreenFolderSettingsImpl() {
        _object = new ObjectInfoImpl(8);
    }

    protected HomeScreenFolderSettingsImpl(HomeScreenFolderSettingsImpl source) {
        _object = source._object.getCopy();
        _checkSubscription = source._checkSubscription;
        _preCacheContent = source._preCacheContent;
    }

    HomeScreenFolderSettingsImpl getCopy() {
        return new HomeScreenFolderSettingsImpl(this);
    }

    void loadFromXML(SAXSupport parser, String elemName, AttributesXt attributes) throws SAXException {
        
        // Both flags are overwritten on every load, with false as the fallback when the attribute
        // is missing.
        _checkSubscription = XMLHelper.getBoolValue(attributes, "csp", false);
        _preCacheContent = XMLHelper.getBoolValue(attributes, "pcc", false);
        
        parser.pushContentHandler(new FolderHandler());
    }

    Block getBlockRepresentation(BlockGenerationContext context) {

        final Block returnBlock = context.getBlockFactory().newBlock();

        // The block always holds csp, pcc and oi, with no type-based choice.
        returnBlock.setOrCreateProperty("csp", "Boolean", _checkSubscription);
        returnBlock.setOrCreateProperty("pcc", "Boolean", _preCacheContent);
        returnBlock.setOrCreateProperty("oi", "Block", _object.getBlockRepresentation(context));

        return returnBlock;
    }

    private class FolderHandler extends AbstractHandler {

        @Override
        protected void doStartElement(String uri, String localName, String qname, AttributesXt attributes) throws Exception {
            // Only an oi element at depth 1 reaches the object info. Other elements are skipped.
            if (depth != 1) {
                return;
            }

            if (localName.equals("oi")) {
                _object.loadFromXML(parser, localName, attributes);
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String name) throws Exception {
        }
    }
}
