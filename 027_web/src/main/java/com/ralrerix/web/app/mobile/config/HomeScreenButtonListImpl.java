/*
 * Keeps an ordered list of home screen buttons. The XML handler creates one HomeScreenButtonImpl
 * for each btn element and appends it, and getBlockRepresentation turns the list into a BlockList
 * in the same order. getCopy rebuilds the list from each button's own getCopy, so the new list
 * does not share button objects with the source.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.BlockList;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

class HomeScreenButtonListImpl {

    private final List<HomeScreenButtonImpl> _buttons = new ArrayList<HomeScreenButtonImpl>();

    HomeScreenButtonListImpl() {
    }

    /**
     * Walks the source list by index and appends a copy of each button, keeping the original
     * order.
     */
    private HomeScreenButtonListImpl(HomeScreenButtonListImpl source) {
        for (int i = 0; i < source._buttons.size(); i++) {
            _buttons.add(source._buttons.get(i).getCopy());
        }
    }

    HomeScreenButtonListImpl getCopy() {
        return new HomeScreenButtonListImpl(this);
    }

    /**
     * Appends the given reference as is, without copying. A duplicate or null argument is not
     * rejected.
     */
    void add(HomeScreenButtonImpl button) {
        _buttons.add(button);
    }

    void loadFromXML(SAXSupport parser, String elemName, AttributesXt attributes) throws SAXException {
        parser.pushContentHandler(new ButtonListHandler());
    }

    BlockList getBlockRepresentation(BlockGenerationContext context) {

        final BlockList returnBlockList = context.getBlockFactory().newBlockList();

        // An empty list yields an empty BlockList. Otherwise entry i of the result comes from
        // button i.
        for (int i = 0; i < _buttons.size(); i++) {
            returnBlockList.add(_buttons.get(i).getBlockRepresentation(context));
        }

        return returnBlockList;
    }

    private class ButtonListHandler extends AbstractHandler {

        @Override
        protected void doStartElement(String uri, String localName, String qname, AttributesXt attributes) throws Exception {
            if (depth != 1) {
                return;
            }

            // Each btn element at depth 1 produces a new button, even one repeating an earlier
            // element. The button is loaded and then appended, so input order is kept.
            if (localName.equals("btn")) {
                HomeScreenButtonImpl button = new HomeScreenButtonImpl();
                button.loadFromXML(parser, localName, attributes);
                _buttons.add(button);
            }

        }

        @Override
        protected void doEndElement(String uri, String localName, String name) throws Exception {
        }
    }
}
