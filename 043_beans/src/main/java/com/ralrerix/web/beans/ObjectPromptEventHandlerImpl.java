/*
 * Binds the generic prompt event handling of AbstractPromptEventHandlerImpl to an
 * ObjectPromptBean. processRequest reads the request into the inherited event and keys, then
 * dispatches to the inherited handlers. The overrides below give those handlers the bean's prompt
 * and let them copy or clear its object answer.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebObjectsPromptAnswer;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebPromptAnswer;
import com.ralrerix.web.objects.WebObjectsPrompt;

/**
 * Handles the events of a ObjectPromptBean (handler type 4101): 4098001 sets the prompt's answer from the answer
 * XML of the request, 4098005 cancels the prompt. Other events go to the generic handling.
 */
class ObjectPromptEventHandlerImpl extends AbstractPromptEventHandlerImpl {

    ObjectPromptEventHandlerImpl() {
        setHandlerType(4101);
    }

    @Override
    public Class getSupportedWebComponentType() {
        return ObjectPromptBean.class;
    }

    @Override
    public boolean processRequest(final RequestKeys requestKeys) throws WebException {
        // initUsingKeys sets _event and _keys, which the rest of the method reads; a null _event
        // means the request holds no event for this handler, so false reports it unhandled.
        initUsingKeys(requestKeys);

        if (_event == null) {
            return false;
        }
        switch (_event.getID()) {
            case 4098001:
                return handleSetAnswerXML();

            case 4098005:
                return handleCancelPrompt();

            default:
                // The superclass gets the keys that initUsingKeys stored, not the argument passed
                // in.
                return super.processRequest(_keys);
        }
    }

    @Override
    WebPrompt getWebPrompt() {
        // The cast relies on the component being the type named by getSupportedWebComponentType;
        // any other component throws ClassCastException.
        return ((ObjectPromptBean) getWebComponent()).getWebPrompt();
    }

    @Override
    protected void setSavedPromptAnswer(final WebPromptAnswer savedAnswer) throws WebObjectsException {
        ((WebObjectsPromptAnswer) savedAnswer).setAnswer(((WebObjectsPrompt) getWebPrompt()).getAnswer());
    }

    @Override
    boolean clearPromptAnswer() {
        // Clears the answer in place and returns true; false only when the prompt has no answer,
        // so there is nothing to clear.
        final WebObjectsPrompt prompt = (WebObjectsPrompt) getWebPrompt();
        if (prompt.getAnswer() == null) {
            return false;
        }
        prompt.getAnswer().clear();
        return true;
    }
}
