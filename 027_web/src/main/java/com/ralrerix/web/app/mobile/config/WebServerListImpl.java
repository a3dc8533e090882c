/*
 * Keeps web server configurations in the order their "ws" elements appear. Loading pushes a SAX
 * handler that creates, loads and appends one configuration for each "ws" element it sees at depth
 * 1. getBlockRepresentation turns them into a block list in that same order, and getCopy builds a
 * new list from each entry's own copy.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.BlockList;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Ordered list of web server configurations (the "wsl" element, one "ws" child each).
 */
class WebServerListImpl {

    /**
     * Insertion order is document order, and the block list follows it.
     */
    private final List<WebServerConfigurationImpl> _webServers = new ArrayList<WebServerConfigurationImpl>();

    WebServerListImpl() {
    }

    private WebServerListImpl(WebServerListImpl source) {
        // Entries are not shared with the source; each one is its own getCopy.
        for (WebServerConfigurationImpl webServer : source._webServers) {
            _webServers.add(webServer.getCopy());
        }
    }

    WebServerListImpl getCopy() {
        return new WebServerListImpl(this);
    }

    void loadFromXML(SAXSupport parser, String elemName, AttributesXt attributes) throws SAXException {
        // The list fills only as the parser goes on through this element's children, not during
        // this call.
        parser.pushContentHandler(new WebServerListHandler());
    }

    BlockList getBlockRepresentation(BlockGenerationContext context) {
        BlockList list = context.getBlockFactory().newBlockList();
        for (WebServerConfigurationImpl webServer : _webServers) {
            list.add(webServer.getBlockRepresentation(context));
        }
        return list;
    }

    private class WebServerListHandler extends AbstractHandler {

        @Override
        protected void doStartElement(String uri, String localName, String qname, AttributesXt attributes) throws Exception {
            // Requiring depth 1 keeps "ws" elements at other depths from being added as servers.
            if (depth == 1 && localName.equals(MobileConfigurationConstants.ELT_WEB_SERVER)) {
                WebServerConfigurationImpl webServer = new WebServerConfigurationImpl();
                webServer.loadFromXML(parser, localName, attributes);
                _webServers.add(webServer);
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String name) throws Exception {
        }
    }
}
