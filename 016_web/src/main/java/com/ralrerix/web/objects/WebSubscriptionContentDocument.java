package com.ralrerix.web.objects;

import java.util.List;

/**
 * Document content; the target comparator also casts content of types 55 and 14081 to this
 * interface.
 */
public interface WebSubscriptionContentDocument extends WebSubscriptionContent
{

	/**
	 * Get the prompts objects for this document content.
	 *
	 * @return WebPrompts list containing any associate prompts
	 * @exception WebObjectsException on errors calling the web object interfaces.
	 */
    public WebPrompts getPrompts() throws WebObjectsException;

	/**
	 * Reprompt the document content.
	 */
    public void reprompt() throws WebObjectsException;

	/**
	 * Determine if the document content has been resolved.
	 *
	 * @return true if the content is resolved, false otherwise.
	 * @exception WebObjectsException on errors calling the web object interfaces.
	 */
	public boolean isResolved() throws WebObjectsException;

	/**
	 * Get the document object target for the subscription.
	 *
	 * @return {@link WebObjectInfo} with the identity of the underlying document object that the subscription refers to.
	 * @exception WebObjectsException on properties call error.
	 */
	WebObjectInfo getTarget() throws WebObjectsException;

	/**
	 * Determine if the document is part of multiple layouts generation.
	 *
	 * @return {@code true} if the document is part of the generation of multiple layouts; {@code false} otherwise.
	 * @exception WebObjectsException on properties call error.
	 */
	public boolean isMultiLayout() throws WebObjectsException;
	
	/**
	 * Keep the prompt answers of the subscription's source document open.
	 * 
	 * @throws WebObjectsException on errors calling the web object interfaces
	 */
	public void setKeepAnswersOpen() throws WebObjectsException;
	
	/**
	 * Get RWExportSettings for the document.
	 * 
	 * @return RWExportSettings
	 */
	public RWExportSettingsImpl getExportSettings();


	/**
	 * Get all the node keys for the document.
	 *
	 */
	public List<String> getNodeKeys();
}
