package com.ralrerix.web.objects;

/**
 * Threshold that can replace the text of the cells it applies to: the replace text and how it is
 * used (the text type, 2 when not set).
 */
public interface WebThresholdText extends WebThreshold {

    public String getReplaceText();

    public void setReplaceText(String replaceText);

    public int getTextType();

    public void setTextType(int type);
}
