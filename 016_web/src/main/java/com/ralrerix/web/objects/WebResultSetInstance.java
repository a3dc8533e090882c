package com.ralrerix.web.objects;

import com.ralrerix.utils.serialization.Persistable;

/**
 * The WebResultSetInstance represents a job for executing a report/document on
 * Intelligence Server. Using this interface, you can access the prompts
 * associated with a job's results. You can also schedule to execute a
 * report/document upon certain times and events and customize how its result
 * will be delivered.
 *
 */
public interface WebResultSetInstance extends Persistable {

    /**
     * @return The message ID of the current result set instance.
     */
    String getMessageID();
   
    /**
     * 
     * @return The state ID of the current result set instance.
     */
    int getStateID();
    
    /**
     * Gets the execution status of the job.
     */
    
    int getStatus() throws WebObjectsException;
  
    /**
     * Tests if the job executes asynchronously.
     */
    boolean isAsync();

    /**
     * Sets whether the job executes asynchronously. If the job
     * is synchronous, the client waits until the job is completed
     * and the results are returned. 
     */
    void setAsync(boolean async);

    /**
     * Gets the maximum time, in milliseconds, the Web server will wait for a report/document
     * to generate results. If the end of the time-out is reached and the
     * report/document has not yet generated any results, the request is
     * terminated. This holds true for both synchronous and asynchronous
     * clients.
     */
    int getMaxWait();

    /**
     * Sets the maximum time, in milliseconds, the Web server waits for a report/document 
     * to generate results. If the end of the time-out is reached and the
     * report/document has not yet generated any results, the request is
     * terminated. This holds true for both synchronous and asynchronous
     * clients.
     */
    void setMaxWait(int maxWait);

    /**
     * Gets the polling frequency, in milliseconds, that a web server uses to
     * poll an asynchronous request for a report/document to determine if the results 
     * are available. This value is meaningful only if the job is executed
     * asynchronously.
     */
    int getPollingFrequency();

    /**
     * Sets the polling frequency, in milliseconds, that the web server uses to
     * poll an asynchronous request for a report/document to determine if the results 
     * are available. This value is meaningful only if the job is executed
     * asynchronously.
     */
    void setPollingFrequency(int pollingFrequency);

    /**
     * Returns the status (success or failure) of the request to execute the
     * report/document and generate results. Returns some value of
     * <b>WebServerConstants.JEXE_STATUS_</b>.
     */
    int pollStatus() throws WebObjectsException;

    /**
     * Returns <b>true</b> if the WebInstance connects to a prompted
     * report/document; <b>false</b> otherwise.
     */
    boolean isPrompted() throws WebObjectsException;

    /**
     * Returns <b>true</b> if there are changes that have not yet been
     * saved to the repository; <b>false</b> otherwise.
     */
    boolean isModified();

    /**
     * Returns the prompts for the job.
     */
    WebPrompts getPrompts() throws WebObjectsException;

    /**
     * Gets the prompts for a job as determined by the given expansion.
     */
    WebPrompts getPrompts(String expansion) throws WebObjectsException;

    /**
     * Schedules a job, based on the specified trigger, to execute a
     * report/document.
     * <br/>This method has been deprecated in favor of {@link WebResultSetInstance#schedule(WebScheduleTrigger, boolean, boolean, boolean)}
     * with <b>executeOnce = false</b>.
     */
    @Deprecated
    void schedule(WebScheduleTrigger trigger, boolean enable, boolean async)
            throws WebObjectsException, IllegalArgumentException;
    
    
    /**
     * Schedules a report/document to be executed at a certain time or event.
     */
    void schedule(WebScheduleTrigger trigger, boolean enable, boolean async, boolean executeOnce)
    			   throws WebObjectsException, IllegalArgumentException;
    
    /**
     * Gets a new WebSchedule.
     * <br/>This method has been deprecated in favor of {@link WebResultSetInstance#schedule(WebScheduleTrigger, boolean, boolean, boolean)}.
     */
    @Deprecated
    WebSchedule createNewSchedule(WebScheduleTrigger trigger) throws WebObjectsException;

    /**
     * Gets a new WebSubscription.
     */
    WebSubscription createNewSubscription(int type) throws WebObjectsException;

    /**
     * Clears any prompt answers that may have been provided for a prompted
     * report/document.
     */
    public void CancelReprompt() throws WebObjectsException;
  
    /**
     * Returns <b>true</b> if the prompts have been answered and results have
     * not yet been retrieved; <b>false</b> otherwise.
     */
    boolean isReprompted();

    /**
     * Returns <b>true</b> if the prompts have been answered and the results
     * are available; <b>false</b> otherwise.
     */
    boolean isResolved() throws WebObjectsException;

    /**
     * @return The View Media Settings indicating how to visualize a report or dossier.
     */
    public WebViewMediaSettings getViewMediaSettings() throws WebObjectsException;
    
    /**
     * Gets the icon path for the current result.
     */
    String getIconPath() throws WebObjectsException;

    /**
     * Sets the icon path for the current result.
     */
    void setIconPath(String iconPath) throws WebObjectsException;
    
    /**
     * Invoke the poll server to get latest execution status only.
     * @return The status from recently called poll request.
     */
    int pollStatusOnly() throws WebObjectsException;
    
    /**
     * Is current status is Result status?
     * @return true for result status
     */
    public boolean isResultStatus();
    
    /**
     * Is specified status is Result status?
     * @param jobStatus - The status value to be checked
     * @return true for result status
     */
    public boolean isResultStatus(int jobStatus);
    
    /**
     * Is current status is Prompt status?
     * @return true for prompt status
     */
    public boolean isPromptStatus();
    
    /**
     * Is specified status is Prompt status?
     * @param jobStatus - The status value to be checked
     * @return true for prompt status
     */
    public boolean isPromptStatus(int jobStatus);
    
    /**
     * Is specified status is Result or Prompt status?
     * @param jobStatus - The status value to be checked
     * @return true for Result and Prompt status
     */
    public boolean isResultOrPromptStatus(int jobStatus);
    
    /**
     * Return cache id attribute for the data preview request
     */
    String getCacheID();
    
    /**
     * Return cache type attribute for the data preview request
     */
    int getCacheType();
    
    /**
     * Return cache last update, server time for the data preview request
     */
    String getCacheLastUpdate();
    
    /**
     * Marks whether this instance runs a partial execution. Only the flag is held here; no other
     * method in this interface reads it, so callers that care must query getIsPVPartialExecution
     * themselves.
     */
    public void setIsPVPartialExecution(boolean isPartialExecution);
    /**
     * Pairs with setIsPVPartialExecution; returns whatever was last set there.
     */
    public boolean getIsPVPartialExecution();
}
