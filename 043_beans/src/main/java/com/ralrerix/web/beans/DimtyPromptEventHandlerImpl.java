/*
 * Routes request events for a dimty prompt bean and supplies the prompt-specific overrides of
 * AbstractPromptEventHandlerImpl. processRequest first loads the event from the request keys, then
 * dispatches on its ID. The overrides reach the prompt through the bound bean, copy its current
 * answer into a saved answer, and clear that answer in place.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebDimtyPromptAnswer;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebPromptAnswer;
import com.ralrerix.web.objects.WebDimtyPrompt;

/**
 * Handles the events of a DimtyPromptBean (handler type 4102): 4098001 sets the prompt's answer from the answer
 * XML of the request, 4098005 cancels the prompt. Other events go to the generic handling.
 */
class DimtyPromptEventHandlerImpl extends AbstractPromptEventHandlerImpl {

    DimtyPromptEventHandlerImpl() {
        setHandlerType(4102);
    }

    @Override
    public Class getSupportedWebComponentType() {
        return DimtyPromptBean.class;
    }

    @Override
    public boolean processRequest(final RequestKeys requestKeys) throws WebException {
        initUsingKeys(requestKeys);

        // With no event in the request there is nothing to handle, so false is returned and the
        // base class is never asked.
        if (_event == null) {
            return false;
        }
        switch (_event.getID()) {
            case 4098001:
                return handleSetAnswerXML();

            case 4098005:
                return handleCancelPrompt();

            default:
                return super.processRequest(_keys);
        }
    }

    @Override
    WebPrompt getWebPrompt() {
        return ((DimtyPromptBean) getWebComponent()).getWebPrompt();
    }

    @Override
    protected void setSavedPromptAnswer(final WebPromptAnswer savedAnswer) throws WebObjectsException {
        ((WebDimtyPromptAnswer) savedAnswer).setAnswer(((WebDimtyPrompt) getWebPrompt()).getAnswer());
    }

    @Override
    boolean clearPromptAnswer() {
        final WebDimtyPrompt prompt = (WebDimtyPrompt) getWebPrompt();
        // A prompt with no answer object reports false, since there is nothing to clear; otherwise
        // the same answer object is emptied and true is returned.
        if (prompt.getAnswer() == null) {
            return false;
        }
        prompt.getAnswer().clear();
        return true;
    }
}
