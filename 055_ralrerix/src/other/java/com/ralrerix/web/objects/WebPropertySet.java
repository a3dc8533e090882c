package com.ralrerix.web.objects;

import java.util.Enumeration;

/**
 * The WebPropertySet represents a collection of WebProperty objects and
 * provides access to properties of a report or object.
 * 
 * @see com.ralrerix.web.objects.WebObjectInfo
 * @see com.ralrerix.web.objects.WebProperty
 */
public interface WebPropertySet extends WebObjectInfo
{
	/** Returns the WebProperty at the specified position in the ordered WebPropertySet.
	 * 
	 * @param i int The index of the WebProperty to return 
	 * @return WebProperty The WebProperty at the specified position in the ordered 
	 * 						  WebPropertySet.
	 */
	public WebProperty get(int i) throws IndexOutOfBoundsException;


	/**
	 * This method returns the WebProperty with
	 * the specified ID.
	 *  
	 * @param i     int     The ID of the WebProperty to return
	 * @return WebProperty     The WebProperty.
	 */
	public WebProperty getItemByID(int i) throws IllegalArgumentException;

	/**
	 * This method returns the WebProperty with
	 * the specified name.
	 *  
	 * @param s     String     The name of the WebProperty to return
	 * @return WebProperty     The WebProperty.
	 */
	public WebProperty getItemByName(String s) throws IllegalArgumentException;

	/** Returns the number of WebProperty's in the WebPropertySet.
	 * 
	 * @return int The number of WebProperty's in the WebPropertySet.
	 */
	public int  size();


	/** Tests to see if the WebPropertySet is empty.
	 * 
	 * @return true if the WebPropertySet has no WebProperty's, otherwise
	 * 			false is returned
	 */
	public boolean isEmpty();

	/** Returns an enumeration of all the WebProperty objects.
	 * 
	 * @return Enumeration An enumeration of all the WebProperty objects.
	 */
	public Enumeration elements();


	/**
	 * Reports whether any property in the set has unsaved changes.
	 */
	public boolean isDirty();

	/**
	 * Saves pending property changes through the owning object; implementations decide what
	 * happens when nothing is dirty or the set was invalidated.
	 */
	public void save() throws WebObjectsException;

}
