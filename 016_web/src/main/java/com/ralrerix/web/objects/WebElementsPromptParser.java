package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX parser for element prompts, reading what WebElementsPromptImpl writes. A "pa" holds the
 * elements of an answer slot. The origin attribute is the "at" of "or", referred to by rfd; the
 * restriction filter is the "f" of "res", by rfd, with its body; "elsrc" keeps the block and the
 * filter of the element source, which validatePrompt applies once the prompt is read. In the
 * typical state, "res" carries the element source's block and changed filter (by did).
 */
class WebElementsPromptParser extends WebPromptParser {

    WebElementsPromptParser(WebElementsPromptImpl object) {
        super(object);
    }

    WebElementsPromptImpl getWebElementsPromptImpl() {
        return (WebElementsPromptImpl) object;
    }

    void handlePa(SAXSupport parser, int paNum, Attributes attrs) throws SAXException {
        WebElementsPromptImpl prompt = getWebElementsPromptImpl();
        WebElementsImpl elements = new WebElementsImpl(prompt.factory, prompt.origin);
        elements.handleEmbedded(parser);
        prompt.answers[paNum] = elements;
    }

    void handleTypeSpecific(SAXSupport parser, String qName, Attributes attrs) throws SAXException {
        if ("res".equals(qName) || "or".equals(qName)) {
            new TypeSpecificHandler(parser);
        } else if ("elsrc".equals(qName)) {
            readBlock(attrs);
            new ElementSourceHandler(parser);
        }
    }

    void handleTypeSpecificTypicalState(SAXSupport parser, String qName, Attributes attrs) throws SAXException {
        if ("res".equals(qName)) {
            readBlock(attrs);
            new TypicalStateResHandler(parser);
        }
    }

    void handleShortPa(SAXSupport parser, Attributes attrs) throws SAXSupportException {
        WebElementsPromptImpl prompt = getWebElementsPromptImpl();
        WebElementsImpl elements = new WebElementsImpl(prompt.factory, prompt.origin);
        elements.handleShortXML(parser, attrs);
        prompt.answers[0] = elements;
    }

    /**
     * Keeps the block of the element source, applied by validatePrompt.
     */
    private void readBlock(Attributes attrs) {
        String bbn = attrs.getValue("bbn");
        String bct = attrs.getValue("bct");
        if (bbn != null && bbn.length() > 0) {
            getWebElementsPromptImpl().bbn = Integer.parseInt(bbn);
        }
        if (bct != null && bct.length() > 0) {
            getWebElementsPromptImpl().bct = Integer.parseInt(bct);
        }
    }

    /**
     * The children of "res" (the filter "f") and "or" (the origin "at"), both by rfd.
     */
    private class TypeSpecificHandler extends AbstractHandler {
        TypeSpecificHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrs)
                throws SAXException {
            if (depth == 1) {
                WebElementsPromptImpl prompt = getWebElementsPromptImpl();
                if ("f".equals(localName)) {
                    prompt.filter = (WebFilterCustomGroupImpl) getDependent(attrs.getValue("rfd"));
                    prompt.filter.handleEmbedded(parser);
                } else if ("at".equals(localName)) {
                    prompt.origin = (WebAttributeImpl) getDependent(attrs.getValue("rfd"));
                }
            }
        }

        protected void doEndElement(String namespaceURI, String localName, String qName) {
        }
    }

    /**
     * The filter of the element source, written whole inside "elsrc".
     */
    private class ElementSourceHandler extends AbstractHandler {
        ElementSourceHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrs)
                throws SAXException {
            if (depth == 1 && "f".equals(localName)) {
                WebElementsPromptImpl prompt = getWebElementsPromptImpl();
                prompt.esFilter = new WebFilterCustomGroupImpl(prompt.factory);
                prompt.esFilter.handleEmbedded(parser);
            }
        }

        protected void doEndElement(String namespaceURI, String localName, String qName) {
        }
    }

    /**
     * The changed filter of the element source in the typical state, by did with its saved state.
     */
    private class TypicalStateResHandler extends AbstractHandler {
        TypicalStateResHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrs)
                throws SAXException {
            if (depth == 1 && "f".equals(localName)) {
                WebElementsPromptImpl prompt = getWebElementsPromptImpl();
                String did = attrs.getValue("did");
                prompt.esFilter = did != null && did.length() > 0
                        ? new WebFilterCustomGroupImpl(prompt.factory, did)
                        : new WebFilterCustomGroupImpl(prompt.factory);
                prompt.esFilter.handleEmbedded(parser);
            }
        }

        protected void doEndElement(String namespaceURI, String localName, String qName) {
        }
    }
}
