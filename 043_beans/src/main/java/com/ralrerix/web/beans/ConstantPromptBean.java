package com.ralrerix.web.beans;

public interface ConstantPromptBean extends PromptBean {

    /** 
     * <p>
     * Gets the value of the answer of this constant prompt.
     * </p>
     */
    public String getAnswer();

    /**
     * Sets the value of the answer of this constant prompt.
     */
    public void setAnswer(String value);
}
