package com.ralrerix.web.objects;

/**
 * A content statement that can be repeatedly executed.
 */
@Deprecated
public interface WebContentStatement extends WebStatement
{
    /**
     * Returns the target object of this statement.
     * 
     * @return - The target object of the statement as a WebObjectInfo; returns
     *         null if statement has no target object
     */
    WebObjectInfo getTarget();

    /**
     * Returns the message ID for the IServer messages for this statement. This
     * can be used to get the IServer messages for the statment including Prompt
     * messages,
     */
    String getMessageID();

    /**
     * Gets the property indicating whether the message from IServer should be
     * replaced for each instance of this statement.
     * 
     * @return True if the message should be replaced, false otherwise
     */
    boolean getReuseMessage();

    /**
     * Sets the property indicating whether the message from IServer should be
     * replaced for each instance of this statement.
     * 
     * @param reuseMessage
     *            - Set to true to replace the message each execution, or false
     *            to leave it unchanged
     */
    void setReuseMessage(boolean reuseMessage);

    /**
     * Gets the execution flags that control statement execution.
     * 
     * @return The current flags to be used when executing the statement
     */
    int getExecutionFlags();

    /**
     * Sets the execution flags that control statement execution.
     * 
     * @param flags
     *            - The new flags to be used when executing the statement
     */
    void setExecutionFlags(int flags);

    /**
     * Returns true if the statement is enabled for prompt personalization (to
     * get/set PromptsAnswers on the fly). This call should always be called
     * first before calling GetPrompts() for a statement to get any information
     * about prompts.
     * 
     * @return True if prompt personalization is enabled, false otherwise
     * @throws WebObjectsException
     *             - if there is an error processing the request
     */
    boolean hasPromptPersonalization() throws WebObjectsException;

    /**
     * Returns the prompts object for prompt personalization by which to
     * get/set PromptsAnswers on the fly.
     * 
     * @return The prompts requiring an answer from the user
     * @throws WebObjectsException
     *             - if there is an error processing the request
     */
    WebPrompts getPrompts() throws WebObjectsException;

    /**
     * Returns true if the statement has been executed and the resolutions for
     * prompting have been set.
     * 
     * @return True if the statement has resolutions set
     * @throws WebObjectsException
     *             - if there is an error processing the request
     */
    boolean isResolved() throws WebObjectsException;

    /**
     * Sends the job to Intelligence Server, and does not execute until all
     * Prompts have been answered.
     * 
     * @throws WebObjectsException
     *             - if there is an error processing the request
     */
    void reprompt() throws WebObjectsException;

    /**
     * Specifies whether this statement is requested by a mobile device.
     * 
     * @return A boolean value for flag.
     */
    public boolean isMobileEnabled();

    /**
     * Specifies whether this statement is requested by a mobile device.
     * 
     * @param flag
     *            A boolean value for flag.
     */
    public void setMobileEnabled(boolean flag);

}
