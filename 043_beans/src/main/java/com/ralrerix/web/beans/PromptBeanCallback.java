package com.ralrerix.web.beans;

import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

/**
 * What a prompt bean editing a prompt definition's answer gives to {@link PromptDefPromptBeanHelper}:
 * its generic prompt state, and the answer it had before editing started (its original answer),
 * which is kept in the bean state so that a cancel can restore it.
 */
abstract class PromptBeanCallback {

    protected final PromptBeanImpl _pb;

    PromptBeanCallback(PromptBeanImpl pb) {
        _pb = pb;
    }

    /**
     * Called when the saved original answer starts being restored.
     */
    abstract void beginRestoreState();

    /**
     * Restores one saved answer entry of the original answer.
     */
    abstract void restoreAnswer(SAXSupport sax, String uri, String local, String qName, AttributesXt a)
            throws SAXSupportException;

    /**
     * Writes the state every prompt bean keeps.
     */
    abstract void saveGenericPromptBeanState(XMLStateSerializer ser, int flags);

    /**
     * @return whether there is an original answer to keep
     */
    abstract boolean hasOriginalAnswer();

    /**
     * Writes the entries of the original answer.
     */
    abstract void buildOriginalAnswerState(XMLStateSerializer ser, int flags);

    public PromptBeanImpl getPromptBeanImpl() {
        return _pb;
    }
}
