/*
 * Keeps a constant prompt's answers as strings in the inherited answers array and writes them out
 * as XML. Setters mark the body dirty so the change is included when the prompt is next built. The
 * time getters wrap the same strings in a new WebTimeImpl on each call. validateAnswer checks a
 * value against the required rule or, for number data types, its format. The parser made by
 * createSAXParser fills the answer slots and the data type directly when XML is read.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

/**
 * Prompt whose answers are constant values held as text. The answers slots are used as 0 current
 * answer, 1 previous answer and 2 default answer. A prompt of data type 14 reads its answers as
 * times as well.
 */
class WebConstantPromptImpl extends WebPromptImpl implements WebTimePrompt {

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebConstantPromptImpl";

    int dataType;

    WebConstantPromptImpl(WebObjectsFactory factory, String clientID, int dataType) {
        super(factory, 1, clientID);
        this.dataType = dataType;
    }

    public int getDataType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDataType", "Property value", String.valueOf(dataType));
        }
        return dataType;
    }

    /**
     * Marks the body dirty only when the type really changes, so setting the same value leaves the
     * dirty flag as it was; the field is assigned either way.
     */
    public void setDataType(int preferredDataType) {
        if (this.dataType != preferredDataType) {
            setBodyDirty(true);
        }
        this.dataType = preferredDataType;
    }

    public String getAnswer() {
        String result = (String) answers[0];
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getAnswer", "Property value", result);
        }
        return result;
    }

    /**
     * No validation happens here, and the body is marked dirty even when the value is unchanged.
     */
    public void setAnswer(String answer) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setAnswer", "ENTRY", answer);
        }
        answers[0] = answer;
        setBodyDirty(true);
    }

    public String getDefaultAnswer() {
        return (String) answers[2];
    }

    public void setDefaultAnswer(String defaultAnswer) {
        answers[2] = defaultAnswer;
        setBodyDirty(true);
    }

    public String getPreviousAnswer() {
        return (String) answers[1];
    }

    public WebTime getAnswerAsTime() {
        return toTime(getAnswer());
    }

    public WebTime getDefaultAnswerAsTime() {
        return toTime(getDefaultAnswer());
    }

    public WebTime getPreviousAnswerAsTime() {
        return toTime(getPreviousAnswer());
    }

    /**
     * Each call builds a fresh WebTimeImpl from the text, so changes to the returned time are
     * never stored back in the answer; a null slot is passed to setTime as it is.
     */
    private WebTime toTime(String text) {
        WebTimeImpl time = new WebTimeImpl(factory);
        time.setTime(text);
        return time;
    }

    /**
     * Null and the empty string both count as no answer; hasDefaultAnswer applies the opposite
     * test to slot 2.
     */
    public boolean isAnswerEmpty() {
        String answer = (String) answers[0];
        return answer == null || answer.length() == 0;
    }

    public boolean hasDefaultAnswer() {
        String defaultAnswer = (String) answers[2];
        return defaultAnswer != null && defaultAnswer.length() > 0;
    }

    void validateAnswer(Object obj) throws WebObjectsException {
        // An empty constant only has to pass the required check; a number must parse in the
        // session locale.
        String answer = (String) obj;
        if (answer == null || answer.length() == 0) {
            validateRequired(0);
        } else if (isNumberType(dataType)) {
            validateNumberFormat(answer);
        }
    }

    /**
     * Data types outside this list skip the format check, so any non-empty text is accepted for
     * them.
     */
    private static boolean isNumberType(int type) {
        return type == 5 || type == 4 || type == 6
                || type == 7 || type == 1 || type == 22
                || type == 21 || type == 30;
    }

    /**
     * Every definition passes, since this method throws nothing.
     */
    void validateDefinition() throws WebObjectsException {
    }

    /**
     * Goes through setAnswer, so the body is marked dirty even when the previous answer is null.
     */
    void setPreviousAnswerAsAnswer() {
        setAnswer(getPreviousAnswer());
    }

    void setDefaultAnswerAsAnswer() {
        setAnswer(getDefaultAnswer());
    }

    /**
     * paNum indexes the answers array directly, and a null slot is passed to addText unchanged,
     * unlike the short form below.
     */
    void buildPaXML(WebXMLBuilder builder, int paNum) {
        builder.addText((String) answers[paNum]);
    }

    /**
     * Writes a res element with a dt attribute holding the current data type, which
     * WebConstantPromptParser.readRes reads back.
     */
    void buildTypeSpecificXML(WebXMLBuilder builder) {
        builder.addChild("res");
        builder.addAttribute("dt", dataType);
        builder.closeElements("res", true);
    }

    /**
     * The short form writes only the current answer and replaces null with an empty string.
     */
    public void buildShortAnswerXML(WebXMLBuilder builder) {
        String answer = (String) answers[0];
        builder.addText(answer == null ? "" : answer);
    }

    protected WebOISAXParser createSAXParser() {
        return new WebConstantPromptParser(this);
    }
}
