package com.ralrerix.web.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebPromptAnswer;
import com.ralrerix.web.objects.WebUserAnswers;

import java.util.Iterator;

/**
 * Base of the event handlers of the single prompt beans. It reads the event of the request and the
 * argument values meant for the bean's prompt, handles the cancel event (4098005) and keeps the
 * saved answer named by the request (argument 4098004, the ID of one of the prompt's user answers)
 * in step with the prompt's answer. Subclasses handle the answer event and say how an answer is
 * copied into a saved answer and how the prompt's answer is cleared.
 */
abstract class AbstractPromptEventHandlerImpl extends SysEventHandler {

    private static final String CLASSNAME = AbstractPromptEventHandlerImpl.class.getName();

    /**
     * The argument carrying the ID of the saved answer the request works on.
     */
    static final int ARGUMENT_SAVED_ANSWER_ID = 4098004;

    protected RequestKeys _keys;

    protected WebEvent _event;

    /**
     * The position of the bean's prompt among the prompts of its prompts bean; a request answering
     * several prompts posts the value for this prompt at this index.
     */
    protected int _position;

    /**
     * Reads the event of the request and the position of the bean's prompt.
     */
    protected void initUsingKeys(final RequestKeys rk) {
        _keys = rk;
        _event = getWebEvent(rk);
        final PromptObject promptObject = (PromptObject) getWebComponent();
        _position = (promptObject != null) ? promptObject.getPromptPosition() : 0;
    }

    /**
     * The value of the argument for the prompt at the given position, or the plain value of the
     * argument when the request holds none at that index.
     */
    protected String getValueFromRequest(final int argumentID, final int position) {
        if (_event == null) {
            return null;
        }
        String value = _event.getArgumentValue(argumentID, position);
        if (value == null && position != 0) {
            value = _event.getArgumentValue(argumentID);
        }
        return value;
    }

    /**
     * The user answer of the prompt whose ID the request names, or null when the request names none
     * or the prompt has no such answer.
     */
    protected WebPromptAnswer getAnswerByID() {
        final String answerID = getValueFromRequest(ARGUMENT_SAVED_ANSWER_ID, _position);
        if (answerID == null || answerID.length() == 0) {
            return null;
        }
        final WebUserAnswers userAnswers = getWebPrompt().getUserAnswers();
        if (userAnswers == null) {
            return null;
        }
        for (final Iterator it = userAnswers.getAnswers(); it.hasNext();) {
            final WebPromptAnswer answer = (WebPromptAnswer) it.next();
            if (answerID.equals(answer.getID())) {
                return answer;
            }
        }
        return null;
    }

    /**
     * Clears the prompt's answer for an empty new answer, when the prompt has one.
     */
    protected void checkClearAnswer(final String newAnswer) {
        if (getWebPrompt().hasAnswer() && clearPromptAnswer()) {
            ((PromptObject) getWebComponent()).setAnswerChanged(true);
        }
    }

    /**
     * Copies the prompt's answer into the saved answer the request names and saves it. A failure is
     * kept on the bean as its validation error.
     */
    protected void savePromptAnswer() {
        final WebPromptAnswer savedAnswer = getAnswerByID();
        if (savedAnswer == null) {
            return;
        }
        try {
            setSavedPromptAnswer(savedAnswer);
            getWebPrompt().getUserAnswers().save(savedAnswer);
        } catch (final WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "savePromptAnswer", "EXCEPTION", e);
            ((PromptObject) getWebComponent()).setValidationInfo(new WebBeanErrorImpl(e));
        }
    }

    /**
     * Sets the prompt's answer from the answer XML of the request (argument 4098003): an empty
     * value clears the answer. The answer is validated, a failure being kept on the bean, and then
     * saved into the saved answer the request names.
     */
    protected boolean handleSetAnswerXML() {
        final PromptObject promptObject = (PromptObject) getWebComponent();
        final String answerXML = getValueFromRequest(4098003, _position);
        try {
            if (answerXML == null || answerXML.trim().length() == 0) {
                checkClearAnswer(answerXML);
            } else {
                getWebPrompt().populateAnswer(answerXML);
            }
            promptObject.setAnswerChanged(true);
            getWebPrompt().validate();
        } catch (final WebObjectsException e) {
            promptObject.setValidationInfo(new WebBeanErrorImpl(e));
        }
        savePromptAnswer();
        return true;
    }

    /**
     * Marks the prompt canceled.
     */
    protected boolean handleCancelPrompt() {
        getWebPrompt().setCanceled();
        ((PromptObject) getWebComponent()).setAnswerChanged(true);
        return true;
    }

    /**
     * @return the prompt of the bean
     */
    abstract WebPrompt getWebPrompt();

    /**
     * Copies the prompt's answer into the given saved answer.
     */
    protected abstract void setSavedPromptAnswer(WebPromptAnswer savedAnswer) throws WebObjectsException;

    /**
     * Clears the prompt's answer.
     *
     * @return true if the answer was cleared
     */
    abstract boolean clearPromptAnswer();
}
