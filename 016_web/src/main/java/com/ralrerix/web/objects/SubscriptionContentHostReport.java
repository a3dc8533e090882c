package com.ralrerix.web.objects;

/**
 * A report subscription content: besides the prompt answer and manipulations, the report source
 * reads from it the result window and graph properties to execute the report with.
 */
interface SubscriptionContentHostReport extends SubscriptionContentHost
{
    /**
     * @return the result window saved with the content.
     * @throws WebObjectsException on errors reading the content.
     */
    public WebResultWindow getResultWindow() throws WebObjectsException;

    /**
     * @return the graph properties saved with the content.
     * @throws WebObjectsException on errors reading the content.
     */
    public WebGraphProperties getGraphProperties() throws WebObjectsException;
}
