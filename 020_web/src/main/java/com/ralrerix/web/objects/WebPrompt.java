package com.ralrerix.web.objects;

import com.ralrerix.utils.serialization.Persistable;

/**
 * This class encapsulates one prompt. A prompt is an object that needs to be
 * answered before a report can be executed. Prompts can have user and default
 * answers. The latter are used when the report is executed for the first time
 * and the client needs to provide an answer.
 */
public interface WebPrompt extends WebObjectInfo, Persistable
{

    /////////////////////////////////////////////////////////
    // Properties
    /////////////////////////////////////////////////////////


    /**
     * Obtains the prompt DSS runtime type.
     *
     * @return the prompt type
     */
    public int getPromptType();

    /**
     * Obtains the prompt DSS runtime PIN.
     *
     * @return the prompt PIN
     */
    public int getPIN();

    /**
     * Obtains the prompt title.
     *
     * @return the prompt title.
     */
    public String getTitle();

    /**
     * Sets the prompt title.
     *
     * @param value the new prompt title; must not be null
     */
    public void setTitle(String value);

    /**
     * Obtains the meaning of the prompt.
     *
     * @return the prompt meaning (empty string if none)
     */
    public String getMeaning();

    /**
     * Sets the prompt meaning. If the argument is an empty string, the prompt
     * meaning will be removed (null).
     *
     * @param value the new prompt meaning
     */
    public void setMeaning(String value);

    /**
     * Determines whether the prompt has been answered by the user.
     *
     * @return true if the prompt has been answered.
     */
    public boolean isUsed();

    /**
     * Determines whether the closed flag of the prompt is set.
     *
     * @return true if the prompt is closed
     */
    public boolean isClosed();

    /**
     * Sets or removes the prompt's closed flag.
     *
     * @param closed the new closed flag
     */
    public void setClosed(boolean closed);

    /**
     * Determines whether the prompt has been canceled.
     *
     * @return true if the prompt has been canceled
     */
    public boolean isCanceled();

    /**
     * Clears the user selction, as well as the answered and canceled flags.
     * Calling this method results in the loss of any user selection.
     *
     */
    public void setCanceled();

    /**
     * Determines whether the prompt is required. This parameter applies only to
     * shortcuts to DB prompts. Shortcuts to DB prompts are automatically marked as
     * required for proper execution.  Question prompts are optional by default.
     *
     * @return true if the prompt is required
     */
    public boolean isRequired();

    /**
     * Sets or resets the prompt's required flag. The flag must always be set to
     * true for shortcuts to predict prompts. Otherwise, it is up to the client to
     * decide whether prompts required or not.
     *
     * @param required the new prompt's required flag
     */
    public void setRequired(boolean required);

    /**
     * Obtains the reuse mode for this prompt.
     *
     * @return the reuse mode for this prompt.
     */
    public int getReuse();

    /**
     * Sets the prompt reuse mode. See DSSPromptReuseType for details.
     *
     * @param type the new reuse mode for this prompt.
     */
    public void setReuse(int type);


    /**
     * Obtains a property indicating whether subreports share the prompt with 
     * the main report.
     *
     * @return the merge property for this prompt
     */
    public boolean getMerge();
    

    /**
     * Obtains a a user-supplied parameter defining the lower limit for
     * a question prompt.  When required, this parameter needs to be numeric.
     * In this case, the return value should be wrapped by the {@link WebToken}
     * class.
     *
     * @return the lower limit for the prompt (empty string if none).  A null value
     *         is returned if this parameter is undefined.
     */
    public String getMin();

    /**
     * Sets a user-supplied parameter defining the lower limit for
     * a question prompt.
     *
     * @param value the new lower limit for the prompt.
     */
    public void setMin(String value);


    /**
     * Obtains a a user-supplied parameter defining the upper limit for
     * a question prompt.  When required, this parameter needs to be numeric.
     *
     * @return the upper limit for the prompt (empty string if none).  A null value
     *         is returned if this parameter is undefined.
     */
    public String getMax();

    /**
     * Sets a user-supplied parameter defining the upper limit for
     * a question prompt.
     *
     * @param value the new upper limit for the prompt.
     */
    public void setMax(String value);


    /////////////////////////////////////////////////////////
    // Display properties
    /////////////////////////////////////////////////////////

    /**
     * Obtains the display properties for this prompt. These properties control how
     * this prompt is rendered. Typically, these properties contain UI text strings.
     * This collection of properties can be used for localization. Despite their
     * application-specific nature, these properties allow for a generic user
     * interface design, shielded from the different data types of prompt elements.
     *
     * @return the display properties for this prompt.
     * @see WebProperty
     */
    public WebProperties getDisplayProperties();


    /////////////////////////////////////////////////////////
    // Answers
    /////////////////////////////////////////////////////////

    /**
     * Determines whether this promt has an answer set explicitly by prior executions.
     *
     * @return true if the prompt has an answer explicitly provided
     */
    public boolean hasOriginalAnswer();


    /**
     * Determines whether this prompt has an answer set by the user.
     *
     * @return true if the prompt is answered
     */
    public boolean hasAnswer();

    /**
     * Determines whether prompt has a default answer. Default answers are XML
     * fragments that include token lists. Question prompts may have more than one
     * default answer, one corresponding to each data type that is allowed for this
     * prompt type. For example, a date question may have one default answer for
     * numerals and another one for strings.
     *
     * @return true if at least one default answer is available.
     * @see WebToken
     */
    public boolean hasDefaultAnswer();

    /**
     * Determines whether this prompt has a previous answer, that is, an answer
     * returned from a previous execution.
     *
     * @return true if the prompt has a previous answer
     */
    public boolean hasPreviousAnswer();

    /**
     * Validates the answer for this prompt.
     *
     * @throws WebObjectsException if the answer is not valid
     */
    public void validate() throws WebObjectsException;


    /**
     * Retrieves the user's answer to this prompt, if any. Returns an empty
     * string if no answer is available.
     *
     * @return a XML fragment containing the prompt's answer
     */
    public String getAnswerXML();


    /**
     * Retrieves the user's answer to this prompt, if any. Returns an empty
     * string if no answer is available.
     *
     * @param returnToken Indicates whether or not the prompt's answer XML
     * includes UI tokens
     * @return a XML fragment containing the prompt's answer
     */
    public String getAnswerXML(boolean returnToken);


    /**
     * Retrieves the short version of the user's answer to this prompt, if any.
     * The short version uses uniqueID for IDs, and skips the node if the ID is null.
     *
     * The formatting of the XML should be as follows:
     *
     *  Answers:
     *      <pa id="objectID"/>
     *
     *  Questions:
     *      <pt type="PromptType" dataType="XDAType" [resolve="true|false"]>
     *      (token)*
     *      </pt>
     *
     * Returns an empty
     * string if no answer is available.
     *
     * @return a XML fragment containing the prompt's answer
     */
    public String getShortAnswerXML();


    /**
     * Retrieves the user's answer to this prompt, if any. Returns an empty
     * string if no answer is available.
     *
     * The formatting of the XML should be as follows:
     *
     *  Answers:
     *      <pa id="objectID"/>
     *
     *  Questions:
     *      <pt type="PromptType" dataType="XDAType" [resolve="true|false"]>
     *      (token)*
     *      </pt>
     *
     * Returns an empty
     * string if no answer is available.
     *
     * @param returnToken Indicates whether or not the prompt's answer XML
     * includes UI tokens
     * @return a XML fragment containing the prompt's short answer
     */
    public String getShortAnswerXML(boolean returnToken);


    /**
     * Populates the prompt with an answer provided in XML.
     *
     * The XML should have one root tag, <pal>, which contains one element tag.
     * For shortcuts, this tag is <pa> and its ID attribute should contain the
     * shortcut's objectID.  For a question prompt, this sould be <pt> and its
     * attributes should be the prompt type (no corresponding constantes, use
     * int's from DSSXMLEnums) and the XDA data type (use types from com.ralrerix.base.XDATypeEnum).
     * The content is the list of token nodes.  The structure is as follows:
     *
     * <pal>
     *      <pa      id="id" />
     *      <pt      type="<prompt type>" datatype="<XDA type>">
     *              <t dt="<type>" df="<format>">text</t>+
     *      </pt>
     * </pal>
     */
    public void populateAnswer(String xml)
            throws WebObjectsException;


    /**
     * Obtains a tree building helper class to help build the selection tree.
     * The returned object reflects the current state of the element tree for this
     * prompt.
     *
     * @return the tree building helper
     * @throws WebObjectsException
     * @see WebDisplayHelper
     */
    public WebDisplayHelper getDisplayHelper() throws WebObjectsException;


    /**
     * Sets the prompt's answer. The prompt's selection tree is applied (that is,
     * transferred to the server.) If there are any invalid selections, this method
     * may throw an exception in some implementations of Web. The client application
     * should call validate() prior to calling this method to prevent this kind
     * of error.
     *
     * @throws WebObjectsException
     * @see #hasAnswer()
     */
    public void answerPrompt() throws WebObjectsException;


    /**
     * Resets the prompt's answer set. Calling this method results in the loss of
     * any user selection, as well as the answered and canceled flags.
     *
     * @throws WebObjectsException
     */
    public void resetAnswer() throws WebObjectsException;


    /**
     * Obtains a tree building helper class to help build the user selection tree.
     * The object is reset and hinted at the available default answer.
     *
     * @return the tree building helper
     * @throws WebObjectsException
     * @see WebDisplayHelper
     */
    public WebDisplayHelper getDisplayHelper(boolean useUserAnswer) throws WebObjectsException;


    /**
     * Retrieves the allowed XDA Types of the prompt.
     *
     * @return The array of allowed XDA Types
     */
    public int[] getXDATypes();


    /**
     * Retrieves the flags indicating on what type of data source browsing this Prompt is allow
     * to allow
     *
     * @return The flag
     */
    public int getBrowsableDataSourceFlags();

    /**
     * Gets the unique key for this prompt. This key is used to uniquely identify
     * this prompt in a group of prompt. This key is not guaranteed to be the same
     * across multiple sessions.
     *
     * @return The unique key for this prompt
     */
    public String getKey();

    /**
     * Gets the answer XML associated with this prompt
     *
     * @param resolve indicates if the answer should be resolved
     * @param includeDefaults indicates if the default answer should be included
     * @param compact indicates if the compact representation be returned
     */
    public String getAnswerXML(boolean resolve, boolean includeDefaults, boolean compact);

    /**
     * Obtains the user answers collection for this prompt.
     */
    public WebUserAnswers getUserAnswers();

    /**
     * Indicates whether or not the answer collection is empty. An answer collection is empty if
     * there is no previous answer or there is no default answer or if there is no user answer.
     *
     * @return The status
     */
    public boolean isAnswerEmpty();

    /**
     * Gets the primary prompt location for this prompt
     *
     * @return The primary prompt location
     */
    public WebPromptLocation getPrimaryLocation();

    /**
     * Obtains the DSS prompt type for this prompt; it is a separate accessor from getPromptType.
     */
    public int getDSSPromptType();

    /**
     * Appends this prompt's short answer XML to the given builder.
     */
    void buildShortAnswerXML(WebXMLBuilder xmlBuilder);

    String getShortPa();

    /**
     * The isMerged flag selects the merged form of the short answer.
     */
    String getShortPa(boolean isMerged);

    /**
     * @return the ID of the message the prompt was read from, null when none
     */
    String getMessageId();
}
