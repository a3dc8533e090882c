/*
 * Holds one result-set setting: an object-info entry, a pre-cache folder and a pre-cache-content
 * flag. The flag is read from the opening element's attributes. The other two parts are filled by
 * a handler that passes the "oi" and "pcf" child elements to them. Block output always writes all
 * three parts, and getCopy deep-copies both sub-objects.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

class HomeScreenResultSetSettingsImpl {
    
    /**
     * Starts as a fresh object and is loaded in place, unlike the pre-cache folder, which builds
     * its own object on demand.
     */
    protected ObjectInfoImpl _object;
    private final HomeScreenPreCacheFolderSettingsImpl _preCacheFolder;
    /**
     * Stays false unless a "pcc" attribute sets it.
     */
    private boolean _preCacheContent = false;

    HomeScreenResultSetSettingsImpl() {
        _object = new ObjectInfoImpl();
        _preCacheFolder = new HomeScreenPreCacheFolderSettingsImpl();
    }

    protected HomeScreenResultSetSettingsImpl(HomeScreenResultSetSettingsImpl source) {
        _object = source._object.getCopy();
        _preCacheFolder = source._preCacheFolder.getCopy();
        _preCacheContent = source._preCacheContent;
    }

    HomeScreenResultSetSettingsImpl getCopy() {
        return new HomeScreenResultSetSettingsImpl(this);
    }

    protected void loadFromXML(SAXSupport helper, String localName, AttributesXt attrs) throws SAXException {
        // Has to be read here, because attributes come only with the opening element; a missing
        // "pcc" gives false.
        _preCacheContent = XMLHelper.getBoolValue(attrs, "pcc", false);
        helper.pushContentHandler(new ResultSetHandler());
    }

    protected Block getBlockRepresentation(BlockGenerationContext context) {
        Block block = context.getBlockFactory().newBlock();

        // All three properties are always written, so the "pcf" block appears even when it is
        // empty.
        block.setOrCreateProperty("oi", "Block", _object.getBlockRepresentation(context));
        block.setOrCreateProperty("pcf", "Block", _preCacheFolder.getBlockRepresentation(context));
        block.setOrCreateProperty("pcc", "Boolean", _preCacheContent);

        return block;
    }

    protected class ResultSetHandler extends AbstractHandler {
        @Override
        protected void doStartElement(String namespaceUri, String localName, String fullName, AttributesXt atts)
                throws Exception {
            if (depth == 1) {
                // Repeated "oi" or "pcf" elements load again into the same objects instead of
                // adding new ones.
                if (localName.equals("oi"))
                    _object.loadFromXML(parser, localName, atts);
                else if (localName.equals("pcf"))
                    _preCacheFolder.loadFromXML(parser, localName, atts);
            }
        }

        @Override
        protected void doEndElement(String namespaceUri, String localName, String fullName) throws Exception {
        }
    }
}
