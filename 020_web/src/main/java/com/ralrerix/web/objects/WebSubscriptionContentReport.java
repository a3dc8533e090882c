package com.ralrerix.web.objects;

/**
 * Report content, used for content type code 3 in the comparator helper.
 */
public interface WebSubscriptionContentReport extends WebSubscriptionContent, WebSubscriptionContentReportProperties {

    /**
     * @return the prompts for this report subscription.
	 * @throws WebObjectsException 
     */
	public WebPrompts getPrompts() throws WebObjectsException;

    /**
     * reprompt the report.
     * 
     * @throws WebObjectsException
     */
    public void reprompt() throws WebObjectsException;

    /**
     * Check if the prompt answers for this report are resolved (if
     * there are prompts). It will return true if there are no prompts
     * question for the report.
     * 
     * @return boolean resolved
     * @throws WebObjectsException
     */
    public boolean isResolved() throws WebObjectsException;

    /**
     * @return A WebObjectInfo object, which is the target of this subscription.
     * @throws WebObjectsException 
     */
    WebObjectInfo getTarget() throws WebObjectsException;

    /**
     * @return the WebTemplate object for this subscription.
     * @throws WebObjectsException 
     */
    public WebTemplate getTemplate() throws WebObjectsException;

    /**
     * @return the WebWorkingSet object for this subscription.
     * @throws WebObjectsException 
     */
    public WebWorkingSet getWorkingSet() throws WebObjectsException;

    /**
     * Set the flag to ask report services to keep the prompt answers open (in
     * case you just want to edit the prompt answers). By default, the prompt
     * answers are closed when you save.
     * @throws WebObjectsException 
     */
    public void setKeepAnswersOpen() throws WebObjectsException;
    
    public String getDeltaXML() throws WebObjectsException;
}
