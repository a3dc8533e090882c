/*
 * Routes expression prompt requests: two event ids are handled here and the rest go to the
 * superclass. The overridden hooks supply the superclass with the prompt, the saving of its answer
 * and the clearing of it, each cast to the expression prompt types.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebExpressionPromptAnswer;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebPromptAnswer;
import com.ralrerix.web.objects.WebExpressionPrompt;

/**
 * Handles the events of a ExpressionPromptBean (handler type 4103): 4098001 sets the prompt's answer from the answer
 * XML of the request, 4098005 cancels the prompt. Other events go to the generic handling.
 */
class ExpressionPromptEventHandlerImpl extends AbstractPromptEventHandlerImpl {

    ExpressionPromptEventHandlerImpl() {
        setHandlerType(4103);
    }

    @Override
    public Class getSupportedWebComponentType() {
        return ExpressionPromptBean.class;
    }

    @Override
    public boolean processRequest(final RequestKeys requestKeys) throws WebException {
        // Runs first because the _event and _keys read below are used only after this call.
        initUsingKeys(requestKeys);

        // A request without an event is neither handled here nor passed to the superclass.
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
        return ((ExpressionPromptBean) getWebComponent()).getWebPrompt();
    }

    /**
     * Copies the prompt's current answer into the saved answer. Both casts require expression
     * prompt types.
     */
    @Override
    protected void setSavedPromptAnswer(final WebPromptAnswer savedAnswer) throws WebObjectsException {
        ((WebExpressionPromptAnswer) savedAnswer).setAnswer(((WebExpressionPrompt) getWebPrompt()).getAnswer());
    }

    @Override
    boolean clearPromptAnswer() {
        final WebExpressionPrompt prompt = (WebExpressionPrompt) getWebPrompt();
        // With no answer object there is nothing to clear, and false is returned.
        if (prompt.getAnswer() == null) {
            return false;
        }
        // Clears the existing answer in place, so the prompt keeps the same answer object.
        prompt.getAnswer().clear();
        return true;
    }
}
