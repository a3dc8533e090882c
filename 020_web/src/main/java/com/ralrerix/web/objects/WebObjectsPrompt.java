package com.ralrerix.web.objects;

public interface WebObjectsPrompt extends WebPrompt {

    public WebFolder getAnswer();

    public WebFolder setAnswer(WebFolder answer);

    public WebFolder getDefaultAnswer();

    /**
     * In definition mode this creates an empty default folder as a side effect of the check.
     */
    public boolean hasDefaultAnswer();

    public WebFolder getPreviousAnswer();

    public WebFolder getSuggestedAnswers();

    /**
     * With create false this may return null. The folder is editable only in definition mode.
     */
    public WebFolder getSuggestedAnswers(boolean create);

    public void removeSuggestedAnswers();

    public WebSearch getSearchRestriction();

    public void setSearchRestriction(WebSearch search);

    public void validateDefinition() throws WebObjectsException;

    public boolean isAnswerEmpty();

    public WebDisplayHelper getDisplayHelper(boolean populate) throws WebObjectsException;

    public void buildShortAnswerXML(WebXMLBuilder builder);

    public boolean isDirty();

    public void setDataSources(String dataSources);
}
