/*
 * Routes request events for an element prompt bean and supplies the prompt-specific overrides of
 * AbstractPromptEventHandlerImpl. Events are first loaded from the request keys, then dispatched
 * on their ID. The overrides get the prompt through the bound bean, store its current element
 * answer in a saved answer, and empty that answer in place.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebElementsPromptAnswer;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebPromptAnswer;
import com.ralrerix.web.objects.WebElementsPrompt;

/**
 * Handles the events of a ElementPromptBean (handler type 4100): 4098001 sets the prompt's answer from the answer
 * XML of the request, 4098005 cancels the prompt. Other events go to the generic handling.
 */
class ElementPromptEventHandlerImpl extends AbstractPromptEventHandlerImpl {

    ElementPromptEventHandlerImpl() {
        setHandlerType(4100);
    }

    @Override
    public Class getSupportedWebComponentType() {
        return ElementPromptBean.class;
    }

    @Override
    public boolean processRequest(final RequestKeys requestKeys) throws WebException {
        initUsingKeys(requestKeys);

        // A request without an event is left unhandled, and false is returned before the base
        // class is reached.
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
        return ((ElementPromptBean) getWebComponent()).getWebPrompt();
    }

    @Override
    protected void setSavedPromptAnswer(final WebPromptAnswer savedAnswer) throws WebObjectsException {
        ((WebElementsPromptAnswer) savedAnswer).setAnswer(((WebElementsPrompt) getWebPrompt()).getAnswer());
    }

    @Override
    boolean clearPromptAnswer() {
        final WebElementsPrompt prompt = (WebElementsPrompt) getWebPrompt();
        // False means there was no answer object to clear; otherwise the existing elements object
        // is cleared rather than replaced, and true is returned.
        if (prompt.getAnswer() == null) {
            return false;
        }
        prompt.getAnswer().clear();
        return true;
    }
}
