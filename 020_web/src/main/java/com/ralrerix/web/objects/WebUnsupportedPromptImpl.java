package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;

/**
 * Prompt of a subtype the web objects do not handle. Its definition (title, meaning, locations)
 * is read as for any prompt, but its answers are neither read nor written, and it has no answer
 * to validate.
 */
class WebUnsupportedPromptImpl extends WebPromptImpl {

    WebUnsupportedPromptImpl(WebObjectsFactory factory, String clientID) {
        super(factory, 0, clientID);
    }

    public boolean isAnswerEmpty() {
        return answers[0] == null;
    }

    public boolean hasDefaultAnswer() {
        return false;
    }

    void validateAnswer(Object obj) throws WebObjectsException {
    }

    void validateDefinition() throws WebObjectsException {
    }

    void setPreviousAnswerAsAnswer() {
    }

    void setDefaultAnswerAsAnswer() {
    }

    void buildPaXML(WebXMLBuilder builder, int paNum) {
    }

    protected WebOISAXParser createSAXParser() {
        return new Parser(this);
    }

    /**
     * Reads the common prompt parts; the answers and the restriction are skipped.
     */
    private static class Parser extends WebPromptParser {

        Parser(WebUnsupportedPromptImpl object) {
            super(object);
        }

        void handlePa(SAXSupport parser, int paNum, Attributes attrs) {
        }

        void handleTypeSpecific(SAXSupport parser, String qName, Attributes attrs) {
        }

        void handleTypeSpecificTypicalState(SAXSupport parser, String qName, Attributes attrs) {
        }

        void handleShortPa(SAXSupport parser, Attributes attrs) {
        }
    }
}
