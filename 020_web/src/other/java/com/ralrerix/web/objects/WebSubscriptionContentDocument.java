package com.ralrerix.web.objects;

/**
 * Document content, used for content type codes 55 and 14081 in the comparator helper.
 */
public interface WebSubscriptionContentDocument extends WebSubscriptionContent {

    /**
     * @return the prompts for this document subscription.
	 * @throws WebObjectsException 
     */
	public WebPrompts getPrompts() throws WebObjectsException;

    /**
     * reprompt the document.
     * 
     * @throws WebObjectsException
     */
    public void reprompt() throws WebObjectsException;

    /**
     * Check if the prompt answers for this document are resolved (if
     * there are prompts). It will return true if there are no prompts
     * question for the document.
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
     * Return if this subscription content is a multi-layout document
     * 
     * @return boolean isMultiLayout
     * @throws WebObjectsException
     */
    public boolean isMultiLayout() throws WebObjectsException;

    /**
     * Set the flag to ask report services to keep the prompt answers open (in
     * case you just want to edit the prompt answers). By default, the prompt
     * answers are closed when you save.
     * @throws WebObjectsException 
     */
    public void setKeepAnswersOpen() throws WebObjectsException;
}
