package com.ralrerix.web.transform;

import com.ralrerix.utils.config.ConfigurationElement;

import java.util.Enumeration;

/**
 *  Collection of actual parameters.
 *  Implements an interface to get, replace and check actual parameter objects.
 * 
 */
public interface ActualParameters extends ConfigurationElement
{
	/**
	 * @return the number of actual parameters
	 */
	public int getCount();
	
	/**
	 * Checks if the actual parameter with the same name as a given
	 * formal parameter exists in the list. 
	 * 
	 * @param fp The formal parameter to check 
	 * @return true if exists, false otherwise
	 */
	public boolean hasActualParameter(FormalParameter fp);

	/**
	 * Gets actual parameter given its position in the collection.
	 * 
	 * @param index Position of the actual parameter in the collection
	 * @return An ActualParameter object if found, null otherwise
	 * @throws IndexOutOfBoundsException
	 */
	public ActualParameter getActualParameter(int index) throws IndexOutOfBoundsException;

	/**
	 * Gets actual parameter given its name
	 * 
	 * @param name The name of the actual parameter
	 * @return An ActualParameter object if found, null otherwise
	 * @throws IllegalArgumentException
	 */
	public ActualParameter getActualParameter(String name) throws IllegalArgumentException;

	/**
	 * Gets actual parameter given its name of a given
	 * formal parameter. 
	 * 
	 * @param fp The formal parameter to use to retrieve its matching actual
	 * @return An ActualParameter object if found, null otherwise
	 * @throws IllegalArgumentException if the formal parameter object is null.
	 */
	public ActualParameter getActualParameter(FormalParameter fp) throws IllegalArgumentException;

	/**
	 * Returns the number of actual parameters that don't match there corresponding
	 * formal parameter definitions in the formal parameter document.  Useful for ensuring
	 * that all actual parameters resolve correctly when using the style.
	 * 
	 */
	public int getNumMismatchedParams();

	/**
	 * Removes all actual paramters.
	 */
	public void clear();

	/**
	 * Removes actual parameter given its position in the collection.
	 * 
	 * @param index The position o the actual parameter in the collection
	 * @throws IndexOutOfBoundsException
	 */
	public void remove(int index) throws IndexOutOfBoundsException ;

	/**
	 * Removes actual parameter given its name.
	 * 
	 * @param name The name of the actual parameter
	 * @throws IllegalArgumentException
	 */
	public void remove(String name) throws IllegalArgumentException ;

	/**
	 * Removes actual parameter of given formal parameter definition.
	 * 
	 * @param fp The formal parameter definition of the actual parameter
	 * 		  to be removed.  
	 * @throws IllegalArgumentException if the formal parameter object is null.
	 */
	public void remove(FormalParameter fp) throws IllegalArgumentException ;

	/**
	 * The name becomes the key of the new item in the list.
	 */
	public ActualParameter newActualParameter(String name) throws IllegalArgumentException;
	public ActualParameter newActualParameter(FormalParameter fp) throws IllegalArgumentException;
	
	/**
	 * Return an enumeration of the actual parameters with the given name.
	 * @param name
	 * @throws IllegalArgumentException
	 * @deprecated no longer needed
	 */
	@Deprecated
	public Enumeration getActualParameters(String name) throws IllegalArgumentException;
	
	
	/**
	 * Return an enumeration of the actual parameters matching the given formal parameter.
	 * 
	 * @param formalParam
	 * @throws IllegalArgumentException
	 */
	public Enumeration getActualParameters(FormalParameter formalParam) throws IllegalArgumentException;
}
