/*
 * A folder-settings variant used as the "pcf" part of a result set, carrying only an optional
 * object-info entry. Loading pushes a handler that creates that entry when an "oi" child appears.
 * Block output includes "oi" only when such an entry exists.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

class HomeScreenPreCacheFolderSettingsImpl extends HomeScreenFolderSettingsImpl {

    HomeScreenPreCacheFolderSettingsImpl() {
        super();
    }

    /**
     * Copying is left to the superclass constructor, which also handles the inherited _object.
     */
    private HomeScreenPreCacheFolderSettingsImpl(
            HomeScreenPreCacheFolderSettingsImpl source) {
        super(source);
    }

    @Override
    HomeScreenPreCacheFolderSettingsImpl getCopy() {
        return new HomeScreenPreCacheFolderSettingsImpl(this);
    }

    @Override
    void loadFromXML(SAXSupport helper, String localName, AttributesXt attrs) throws SAXException {
        // Attributes are ignored here; the handler reads only child elements.
        helper.pushContentHandler(new InnerHandler());
    }

    @Override
    Block getBlockRepresentation(BlockGenerationContext context) {
        Block block = context.getBlockFactory().newBlock();

        // _object is set only when an "oi" element was read, so a folder that was never loaded
        // gives an empty block.
        if (_object != null)
            block.setOrCreateProperty("oi", "Block",
                    _object.getBlockRepresentation(context));

        return block;
    }

    private class InnerHandler extends AbstractHandler {
        @Override
        protected void doStartElement(String namespaceUri, String localName,
                String fullName, AttributesXt atts) throws Exception {
            if (depth == 1) {
                if (localName.equals("oi")) {
                    // Each "oi" element makes a new object that replaces any earlier one, so the
                    // last one in the XML wins.
                    _object = new ObjectInfoImpl();
                    _object.loadFromXML(parser, localName, atts);
                }
            }
        }

        @Override
        protected void doEndElement(String namespaceUri, String localName,
                String fullName) throws Exception {
        }
    }
}
