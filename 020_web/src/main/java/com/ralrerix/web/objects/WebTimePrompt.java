package com.ralrerix.web.objects;

/**
 * Constant prompt of a date or time (data type 14): its answers read as times, which may be
 * dynamic dates.
 */
public interface WebTimePrompt extends WebConstantPrompt {

    /**
     * Returns the current answer as a time.
     */
    public WebTime getAnswerAsTime();

    /**
     * Returns the default answer as a time.
     */
    public WebTime getDefaultAnswerAsTime();

    /**
     * Returns the previous answer as a time.
     */
    public WebTime getPreviousAnswerAsTime();
}
