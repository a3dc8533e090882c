/*
 * Keeps an ordered list of supporting-object settings. The list grows from "sob" child elements
 * during loading or through add, and it turns into a BlockList with one block per entry in the
 * same order. Copying deep-copies each entry in turn.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockList;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * This class represents the Supporting Objects for a mobile entry point.
 */
class HomeScreenSupportingObjectListImpl {
    /**
     * Insertion order is kept, and it sets the order of the blocks in the output list.
     */
    private final List<HomeScreenSupportingObjectSettingsImpl> _sobs = new ArrayList<HomeScreenSupportingObjectSettingsImpl>();

    HomeScreenSupportingObjectListImpl() {}

    private HomeScreenSupportingObjectListImpl(
            HomeScreenSupportingObjectListImpl source) {
        // Each entry is copied through its own getCopy, so editing one list's entries never
        // affects the other list.
        for (int i = 0; i < source._sobs.size(); ++i) {
            _sobs.add(source._sobs.get(i).getCopy());
        }
    }

    HomeScreenSupportingObjectListImpl getCopy() {
        return new HomeScreenSupportingObjectListImpl(this);
    }

    /**
     * Stores the given reference itself, not a copy, so later changes made by the caller are seen
     * here.
     */
    void add(HomeScreenSupportingObjectSettingsImpl item) {
        _sobs.add(item);
    }

    void loadFromXML(SAXSupport helper, String localName, AttributesXt attrs) throws SAXException {
        // Attributes are ignored; only "sob" children add entries.
        helper.pushContentHandler(new SupportingObjectListHandler());
    }

    BlockList getBlockRepresentation(BlockGenerationContext context) {
        BlockList blocks = context.getBlockFactory().newBlockList();

        // An empty list gives an empty BlockList.
        for (int i = 0; i < _sobs.size(); ++i) {
            Block block = _sobs.get(i).getBlockRepresentation(context);
            blocks.add(block);
        }
        return blocks;
    }

    private class SupportingObjectListHandler extends AbstractHandler {
        @Override
        protected void doStartElement(String namespaceUri, String localName,
                String fullName, AttributesXt atts) throws Exception {
            // Each "sob" child is appended as a new entry after any existing ones; loading never
            // clears the list, so loading twice keeps the earlier entries.
            if (depth == 1 && localName.equals("sob")) {
                HomeScreenSupportingObjectSettingsImpl sob = new HomeScreenSupportingObjectSettingsImpl();
                sob.loadFromXML(parser, localName, atts);
                _sobs.add(sob);
            }
        }

        @Override
        protected void doEndElement(String namespaceUri, String localName,
                String fullName) throws Exception {
        }
    }
}
