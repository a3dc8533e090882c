/*
 * Handles constant-prompt requests. processRequest first caches the bean and its prompt through
 * initUsingKeys, then sets or cancels the answer according to the event ID and passes any other
 * event to the superclass. Setting an answer reads the value for this handler's position and then
 * does one of three things: clears the answer, stores a formatted new value, or falls back to the
 * saved answer. It then marks the bean as changed, validates, and saves. The answer helpers use
 * the cached _wcp, so they depend on initUsingKeys having run first.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebConstantPrompt;
import com.ralrerix.web.objects.WebConstantPromptAnswer;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebPromptAnswer;
import com.ralrerix.web.objects.WebTimePrompt;

class ConstantPromptEventHandlerImpl extends AbstractPromptEventHandlerImpl {

    private ConstantPromptBean _constantPromptBean;

    private WebConstantPrompt _wcp;

    public ConstantPromptEventHandlerImpl() {
        setHandlerType(4099);
    }

    @Override
    public Class getSupportedWebComponentType() {
        return ConstantPromptBean.class;
    }

    @Override
    protected void initUsingKeys(final RequestKeys rk) {
        super.initUsingKeys(rk);

        // The cast assumes the component is a ConstantPromptBean, matching
        // getSupportedWebComponentType; _wcp is re-read on every request so it follows the bean's
        // current prompt.
        _constantPromptBean = (ConstantPromptBean) getWebComponent();
        _wcp = (WebConstantPrompt) _constantPromptBean.getWebPrompt();
    }

    @Override
    public boolean processRequest(final RequestKeys requestKeys)
        throws WebException {

        initUsingKeys(requestKeys);

        // A request without an event returns false and leaves the prompt untouched.
        if (_event == null) {// nothing to do
            return false;
        }
        final WebEvent event = _event;

        switch (event.getID()) {
            // set the prompt answer
            case 4098001:
                return handleSetAnswer();

            // cancel the prompt
            case 4098005:
                return handleCancelPrompt();

            default:
                return super.processRequest(_keys);
        }
    }

    private boolean hasBigDecimalSign(final String str) {
        // For example, "#12.5#" returns true, while "12.5#" and "12.5" return false.
        return str.startsWith("#") && str.endsWith("#");
    }

    private boolean isNumberType(final int dataType) {
        // These codes are trimmed by getFormattedAnswer; code 30 is listed here too, but
        // getFormattedAnswer checks it first in its own branch.
        return dataType == 5 || dataType == 4
                || dataType == 6
                || dataType == 7
                || dataType == 1 || dataType == 22
                || dataType == 21 || dataType == 30;
    }

    private boolean isEmptyAnswer(final String newAnswer) {
        if (newAnswer == null) {
            return true;
        }

        // For a whitespace-only answer such as "  ", the three types below count it as non-empty
        // and keep it, while every other type trims it to length 0 and treats it as empty.
        final int dataType = _wcp.getDataType();
        // these data types keep surrounding whitespace as part of the answer
        if (dataType == 8 || dataType == 10
                || dataType == 9) {
            return newAnswer.length() == 0;
        } else {
            return newAnswer.trim().length() == 0;
        }
    }

    private boolean handleSetAnswer() throws WebException {

        final String newAnswer = getValueFromRequest(4098003,
                                                     _position);
        final WebConstantPromptAnswer savedAnswer =
            (WebConstantPromptAnswer) getAnswerByID();
        String oldAnswer = null;
        final int dataType = _wcp.getDataType();
        // dynamic time answers are not restored on validation failure
        if (dataType != 14
                || !((WebTimePrompt) _wcp).getAnswerAsTime()
                    .isDynamicDate()) {

            oldAnswer = _wcp.getAnswer();
        }
        // Empty input with nothing saved goes to checkClearAnswer; non-empty input is formatted
        // and set; empty input with a saved answer reverts to that saved value.
        if (isEmptyAnswer(newAnswer) && savedAnswer == null) {
            checkClearAnswer(newAnswer);
        } else if (!isEmptyAnswer(newAnswer)) {
            final String formattedAnswer = getFormattedAnswer(newAnswer);
            _wcp.setAnswer(formattedAnswer);
        } else {

            // fall back to the saved answer
            _wcp.setAnswer(savedAnswer.getAnswer());
        }
        _constantPromptBean.setAnswerChanged(true);

        try {
            // A validation failure is recorded on the bean rather than thrown, and the answer is
            // still saved below, so the method returns true in both cases.
            _wcp.validate();
        } catch (final WebObjectsException e) {
            if (oldAnswer != null) {
                _wcp.setAnswer(oldAnswer);
            }

            _constantPromptBean.setValidationInfo(new WebBeanErrorImpl(e));
        }

        savePromptAnswer();

        return true;
    }

    @Override
    WebPrompt getWebPrompt() {
        if (_wcp == null) {

            _wcp = (WebConstantPrompt) _constantPromptBean.getWebPrompt();
        }

        return _wcp;
    }

    /**
     * Copies the prompt's current answer into the saved answer object.
     */
    @Override
    protected void
        setSavedPromptAnswer(final WebPromptAnswer savedAnswer)
            throws WebObjectsException {
        ((WebConstantPromptAnswer) savedAnswer).setAnswer(_wcp.getAnswer());
    }

    @Override
    boolean clearPromptAnswer() {
        // Clearing sets the empty string rather than null and always reports success.
        _wcp.setAnswer(""); //$NON-NLS-1$
        return true;
    }

    private String getFormattedAnswer(final String newAnswer) {

        String formattedAnswer = newAnswer;

        // big decimal answers may be wrapped in '#' signs
        if (_wcp.getDataType() == 30) {
            formattedAnswer = newAnswer.trim();
            if (hasBigDecimalSign(formattedAnswer)) {
                formattedAnswer =
                    formattedAnswer.substring(1,
                                              formattedAnswer.length() - 1);
            }
        } else if (isNumberType(_wcp.getDataType())) {
            formattedAnswer = newAnswer.trim();
        }
        return formattedAnswer;
    }
}
