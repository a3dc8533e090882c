package com.ralrerix.web.objects;

/**
 * WebElementsPrompt is the interface through which an element prompt is
 * processed and data is stored.
 */
public interface WebElementsPrompt 
    extends WebPrompt 
{
	/**
	 * Returns the elements currently selected by this prompt.
	 * @return the elements currently selected by this prompt.
	 */
    public WebElements getAnswer();
    
	/**
	 * Sets the elements selected by this answer
	 * @param newAnswer the elements to set as the answer;
	 * if answer is <CODE>null</CODE> then this prompt's answer will be cleared.
	 * @returns the new answer that was set (the one that was passed in)
	 */
    public WebElements setAnswer(WebElements newAnswer);
    
	/**
	 * Returns the default answer for this prompt, which is determined by the object
	 * the prompt is created to resolve.
	 * @return the default answer for this prompt
	 */
    public WebElements getDefaultAnswer();
    
	/**
	 * Returns the previous answer for this prompt, which is determined by the
	 * Server when the prompt is re-executed so users don't have to pick details
	 * they've clicked before.
	 * @return the previous answer for this prompt
	 */
    public WebElements getPreviousAnswer();
    
	/**
	 * Returns the attribute by which the list of elements for the answer is generated.
	 * Typically this attribute will already be defaulted (as the drill-path for the
	 * value prompt or metric qualification), but for object list prompts this
	 * attribute must be set in order for the prompt to be resolved.
	 * @return the attribute by which the list of elements for the answer is generated.
	 */
    public WebAttribute getOrigin();
    
	/**
	 * Sets the attribute with which the list of elements for the answer is generated.
	 * @param newOrigin The attribute to generate the available elements from
	 */
    public void setOrigin(WebAttribute newOrigin);
    
	/**
	 * Returns <b><i>a set</i></b> of suggested answers to be used to show users
	 * the most appropriate choices in their answer, for example if prompting for an
	 * account user would be wise to include all accounts - country.
     * If the origin attribute is set then the elements from that attribute will be returned, 
     * otherwise the set returned is implementation specific. However, for Metric Qualifications 
     * the suggested answers are the default and hence this method returns null,
     * to avoid unnecessary caching overhead.
	 */
    public WebElements getSuggestedAnswers();
	
	/**
	 * This method is the same as getSuggestedAnswers().
	 * @param forceRefresh    If true then do not cached elements but fetch them from the server
	 * @see com.ralrerix.web.objects.WebElementsPrompt#getSuggestedAnswers
	 */
    public WebElements getSuggestedAnswers(boolean forceRefresh);
    
	/**
	 * Returns the Filter object from the Definition of the object
	 * upon which this prompt was based.
	 * @return the Filter object from the Definition of the object
	 * upon which this prompt was based.
	 */
    public WebFilter getFilterRestriction();
    /**
     * Counterpart of getFilterRestriction. Unlike setDefinitionFilter, it declares no
     * WebObjectsException, so callers have no checked failure to handle.
     */
    public void setFilterRestriction(WebFilter newFilter);
    
    
	/**
	 * Returns the Filter object from the Definition of the object
	 * upon which this prompt was based.
	 * @return the Filter object from the Definition of the object
	 * upon which this prompt was based.
	 */
    public WebFilter getDefinitionFilter();
    
    /**
     * If set, the filter parameter is used on the server to expand constraints 
	 * when executing the object that the prompt is asking for. In order to do
	 * the re-execution, the prompt's own information must be available to the
	 * server (so the range size can come into play as well).
	 * @param newFilter the filter to use client-side filtering
	 * @exception WebObjectsException if the prompt did not exist on the server
	 * yet when this was called but something else went wrong when setting the
	 * stored filter there.
	 */
    public void setDefinitionFilter(WebFilter newFilter) throws WebObjectsException;
    
	/**
	 * Sets the block begin.  This is the first element in the list that is visible.
	 * @param newBlockBegin the block begin value
	 */
    public void setBlockBegin(int newBlockBegin);


	/**
	 * Returns the block begin.  This is the first element in the list that is visible.
	 * @return the block begin value
	 */
    public int getBlockBegin();

	/**
	 * Sets the block count.  This is the number of elements that are visible at any
	 * one time.
	 * @param newBlockCount the block count
	 */
    public void setBlockCount(int newBlockCount);

	/**
	 * Returns the block count.  This is the number of elements that are visible at any
	 * one time.
	 * @return the block count
	 */
    public int getBlockCount();
     
	/**
	 * Returns the XML used to request information on this prompt's element
	 * lookup forms, which takes the form:
	 * <forms><form id="formIDGoesHere"/></forms>
	 * @return the XML used to request information on this prompt's element
	 * lookup forms.
	 */
    public String getLookupForm();
}
