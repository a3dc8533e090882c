package com.ralrerix.web.beans;

import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;

import org.xml.sax.SAXException;

/**
 * Saves and restores the state of a prompt bean editing a prompt definition's answer: the generic
 * prompt state followed, while editing, by the original answer in an "orig_ans" element holding
 * one "ans" element per entry.
 */
class PromptDefPromptBeanHelper {

    static final String ORIGINAL_ANSWER = "orig_ans";

    static final String ANSWER = "ans";

    private final PromptBeanCallback _callback;

    PromptDefPromptBeanHelper(PromptBeanCallback callback) {
        _callback = callback;
    }

    void saveXMLState(XMLStateSerializer ser, int flags) {
        _callback.saveGenericPromptBeanState(ser, flags);
        if (_callback.hasOriginalAnswer()) {
            ser.addChild(ORIGINAL_ANSWER);
            _callback.buildOriginalAnswerState(ser, flags);
            ser.closeElement();
        }
    }

    AbstractHandler getStateHandler() {
        return new StateHandler();
    }

    /**
     * Hands every "ans" element found inside an "orig_ans" element to the callback.
     */
    private class StateHandler extends AbstractHandler {

        private boolean _inOriginalAnswer = false;

        protected void doStartElement(String uri, String localName, String qName, AttributesXt atts)
                throws SAXException {
            if (ORIGINAL_ANSWER.equals(localName)) {
                _inOriginalAnswer = true;
                _callback.beginRestoreState();
            } else if (_inOriginalAnswer && ANSWER.equals(localName)) {
                _callback.restoreAnswer(parser, uri, localName, qName, atts);
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws SAXException {
            if (ORIGINAL_ANSWER.equals(localName)) {
                _inOriginalAnswer = false;
            }
        }
    }
}
