package com.ralrerix.web.objects;

import java.util.List;

/**
 * View-mode strings are compared as given, so their case matters.
 */
public interface WebSubscriptionContent extends WebSubscriptionContentProperties, WebSubscriptionComponent
{

	// content display modes
	public static final String VIEW_MODE_GRID = "Grid";
	/**
	 * A content view mode shown as a graph.
	 */
	public static final String VIEW_MODE_GRAPH = "Graph";
	/**
	 * Combined mode; it is a distinct value and is not a mix of VIEW_MODE_GRID and
	 * VIEW_MODE_GRAPH.
	 */
	public static final String VIEW_MODE_GRID_GRAPH = "GridGraph";
	
	/**
	 * Get a list of formats that this subscription content supports.
	 * 
	 * @return {@link SimpleList} containing one or more {@linkplain WebSubscriptionFormat} instances.
	 * @exception WebObjectsException - on errors calling the web object interfaces
	 */
	public SimpleList getAvailableFormats() throws WebObjectsException;

	/**
	 * Get the triggers for the subscription content.
	 *
	 * @return the subscription triggers
	 * @exception WebObjectsException - on errors calling the web object interfaces
	 */
	public SimpleList getTriggers() throws WebObjectsException;
	
	/**
	 * Determines whether or not trigger associated with this subscription content is non-schedulable.
	 * 
	 * @return current state of the trigger associated with this subscription
	 * @exception WebObjectsException - on errors calling the web object interfaces
	 */
	public boolean getTriggerNonSchedulable() throws WebObjectsException;

	/**
	 * Get the list of addresses for the subscription content.
	 *
	 * @return {@link SimpleList} containing one or more {@link WebSubscriptionAddress} instances.
	 * @exception WebObjectsException - on errors calling the web object interfaces
	 */
	public SimpleList getAddresses() throws WebObjectsException;

	/**
	 * Get the {@linkplain EnumDSSXMLObjectTypes} of this subscription content.
	 */
	public int getContentType();

	/**
	 * Determine whether or not the subscription content is personalized.
	 *
	 * @return true for personalized subscriptions, false otherwise.
	 * @exception WebObjectsException on properties call error.
	 */
	public boolean isPersonalized() throws WebObjectsException;

	/**
	 * Get a list of locations for the subscription content.
	 * 
	 * @return {@link SimpleList} containing one or more {@link WebSubscriptionLocation} instances.
	 * @exception WebObjectsException - on errors calling the web object interfaces
	 */
	public SimpleList getLocations() throws WebObjectsException;

	/**
	 * Determine the presence of a PageBy in the subscription.
	 *
	 * @return true if a PageBy is present, false otherwise.
	 * @exception WebObjectsException on properties call error.
	 */
	public boolean hasPageBy() throws WebObjectsException;
	
	/**
	 * Whether the alert content is different from the subscription content.
	 * 
	 * @return If the alert content is different from the subscription content
	 */
	public boolean isAlertContentDifferentFromSubscriptionContent();

	/**
	 * Remove subscription message from subscription content.
	 * 
	 * @exception WebObjectsException on properties call error.
	 */
	public void removeMessage() throws WebObjectsException;

	/**
	 * Get the content target.
	 *
	 * @return the content target
	 * @exception WebObjectsException on properties call error.
	 */
	public WebObjectInfo getTarget() throws WebObjectsException;
	
	/**
	 * Set the content modes.
	 */
	public void setContentModes(List<Integer> contentModes);
	
	/**
	 * Get the content modes.
	 */
	public List<Integer> getContentModes();
	
	/**
	 * Set the bookmark IDs.
	 */
	public void setBookmarkIds(List<String> bookmarkIds);
	
	/**
	 * Get the bookmark IDs.
	 */
	public List<String> getBookmarkIds();
}
