/*
 * Parses dimensionality prompt XML straight into a WebDimtyPromptImpl's answers array and search
 * field. Answer slot 3 is read as an embedded folder that is marked read-only. Every other slot,
 * and the short form, is collected as a DOM by DmyHandler and turned into a WebDimtyImpl by
 * readDimty, which WebDimtyPromptAnswerImpl also uses. A restriction in either parse state goes to
 * ResHandler, which builds the search from its so child and gives it the prompt's data sources.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SaxToDomHandler;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX parser for dimensionality prompts. A "pa" holds a "dmy" element, read into a
 * dimensionality, except the suggested answers (slot 3), which are a folder. The restriction
 * ("res") names the search in its "so" child.
 */
class WebDimtyPromptParser extends WebPromptParser {

    WebDimtyPromptParser(WebDimtyPromptImpl object) {
        super(object);
    }

    WebDimtyPromptImpl getWebDimtyPromptImpl() {
        return (WebDimtyPromptImpl) object;
    }

    void handlePa(SAXSupport parser, int paNum, Attributes attrs) throws SAXException {
        if (paNum == 3) {
            WebFolderImpl folder = new WebFolderImpl(getWebDimtyPromptImpl().factory);
            folder.handleEmbedded(parser);
            folder.setReadOnly(true);
            getWebDimtyPromptImpl().answers[paNum] = folder;
        } else {
            new DmyHandler(parser, paNum);
        }
    }

    void handleTypeSpecific(SAXSupport parser, String qName, Attributes attrs) {
        if ("res".equals(qName)) {
            new ResHandler(parser);
        }
    }

    void handleTypeSpecificTypicalState(SAXSupport parser, String qName, Attributes attrs) {
        if ("res".equals(qName)) {
            new ResHandler(parser);
        }
    }

    /**
     * The short form reads into slot 0. This method cannot throw SAXException, so a failure to set
     * up the handler is wrapped in WebObjectsRuntimeException.
     */
    void handleShortPa(SAXSupport parser, Attributes attrs) {
        try {
            new DmyHandler(parser, 0);
        } catch (SAXException e) {
            throw new WebObjectsRuntimeException(e);
        }
    }

    /**
     * Reads a "dmy" element with its "mi"/"in" object map, the layout WebDimtyImpl writes.
     */
    static WebDimtyImpl readDimty(WebObjectsFactory factory, Element dmy) throws WebObjectsException {
        WebDimtyImpl dimty = new WebDimtyImpl(factory);
        WebObjectInfoMapImpl infoMap = new WebObjectInfoMapImpl(factory);
        // Only the first mi child, and inside it only its first in child, feed the object map;
        // with no mi, loadFromXMLNodes receives an empty map.
        for (Node mi = dmy.getFirstChild(); mi != null; mi = mi.getNextSibling()) {
            if ("mi".equals(mi.getNodeName())) {
                for (Node in = mi.getFirstChild(); in != null; in = in.getNextSibling()) {
                    if ("in".equals(in.getNodeName())) {
                        infoMap.populateMap(in);
                        break;
                    }
                }
                break;
            }
        }
        // The map is filled before this call, so loadFromXMLNodes receives it complete together
        // with the whole dmy element.
        dimty.loadFromXMLNodes(dmy, infoMap);
        return dimty;
    }

    private class DmyHandler extends SaxToDomHandler {

        private final int paNum;

        DmyHandler(SAXSupport parser, int paNum) throws SAXException {
            super(parser);
            this.paNum = paNum;
        }

        protected void domIsReady() throws SAXException {
            Element dmy = getDocument().getDocumentElement();
            // An empty "pa" leaves the slot as it is.
            if (dmy != null) {
                try {
                    getWebDimtyPromptImpl().answers[paNum] = readDimty(getWebDimtyPromptImpl().factory, dmy);
                } catch (WebObjectsException e) {
                    throw new SAXException(e);
                }
            }
        }
    }

    private class ResHandler extends AbstractHandler {
        ResHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrs)
            throws SAXException {
            // Only a so directly under res sets the search, and a second so would replace the
            // first. The prompt's data sources are given to the new search straight away.
            if (depth == 1 && "so".equals(localName)) {
                getWebDimtyPromptImpl().search = handleSearch(parser, attrs);
                getWebDimtyPromptImpl().search.setDataSources(getWebDimtyPromptImpl().getDataSources());
            }
        }

        protected void doEndElement(String namespaceURI, String localName, String qName) {
        }
    }
}
