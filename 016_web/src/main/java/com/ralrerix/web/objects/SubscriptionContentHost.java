package com.ralrerix.web.objects;

/**
 * A subscription content that runs a report or document: the sources read from it the prompt
 * answer and the manipulations to apply when they execute the subscription.
 */
interface SubscriptionContentHost
{
    /**
     * @return the prompt answer to execute the content with.
     * @throws WebObjectsException on errors reading the prompts.
     */
    public String getCurrentPromptAnswer() throws WebObjectsException;

    /**
     * @return the delta XML of the manipulations saved with the content.
     * @throws WebObjectsException on errors reading the content.
     */
    public String getDeltaXML() throws WebObjectsException;
}
