/*
 * Reads a constant prompt's XML into a WebConstantPromptImpl, writing its answers array and
 * dataType field directly. Each answer element starts a PaHandler for its slot. Restriction
 * elements, in either parse state, go to readRes.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX parser for constant prompts. It fills the answer slots with the text of each "pa"; a time
 * answer given as a "tp" child is stored as the text of the time. The restriction ("res") holds
 * the data type ("dt").
 */
class WebConstantPromptParser extends WebPromptParser {

    WebConstantPromptParser(WebConstantPromptImpl object) {
        super(object);
    }

    WebConstantPromptImpl getWebConstantPromptImpl() {
        return (WebConstantPromptImpl) object;
    }

    void handlePa(SAXSupport parser, int paNum, Attributes attrs) throws SAXException {
        new PaHandler(parser, paNum);
    }

    void handleTypeSpecific(SAXSupport parser, String qName, Attributes attrs) throws SAXException {
        if ("res".equals(qName)) {
            readRes(attrs);
        }
    }

    void handleTypeSpecificTypicalState(SAXSupport parser, String qName, Attributes attrs) throws SAXException {
        if ("res".equals(qName)) {
            readRes(attrs);
        }
    }

    /**
     * A missing or empty dt keeps the current data type, while a non-numeric value makes
     * Integer.parseInt throw NumberFormatException; for dt="5" the type becomes 5.
     */
    private void readRes(Attributes attrs) {
        String dt = attrs.getValue("dt");
        if (dt != null && dt.length() > 0) {
            getWebConstantPromptImpl().dataType = Integer.parseInt(dt);
        }
    }

    /**
     * The short answer form fills only slot 0.
     */
    void handleShortPa(SAXSupport parser, Attributes attrs) {
        new PaHandler(parser, 0);
    }

    private class PaHandler extends AbstractHandler {

        private final int paNum;

        private WebTimeImpl time = null;

        PaHandler(SAXSupport parser, int paNum) {
            super(parser);
            this.paNum = paNum;
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
            // Only a tp directly under the pa is read as a time; a tp nested deeper is ignored.
            if (depth == 1 && "tp".equals(localName)) {
                time = new WebTimeImpl(getWebConstantPromptImpl().factory);
                time.handleTp(parser);
            }
        }

        protected void doEndElement(String uri, String localName, String qName) {
            if (depth == 0) {
                // At the pa's own end the slot gets the time's text if a tp was seen, otherwise
                // the pa's plain text, so a tp takes precedence over any text.
                getWebConstantPromptImpl().answers[paNum] = time != null ? time.getText() : getText();
            }
        }
    }
}
