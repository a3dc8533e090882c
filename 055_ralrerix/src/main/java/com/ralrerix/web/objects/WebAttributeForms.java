package com.ralrerix.web.objects;

import java.util.Enumeration;

/**
 * Read-only, ordered view of a collection of attribute forms.
 */
public interface WebAttributeForms
{
	public WebAttributeForm get(int pos) throws IndexOutOfBoundsException;
	
	public boolean isEmpty();
	
	public int size();
	
	public Enumeration elements();

	public boolean contains(WebAttributeForm attForm);

	/**
	 * @return the position of the form, or -1 when it is not in the collection
	 */
	public int indexOf(WebAttributeForm attForm);

	/**
	 * Appends the form; read-only collections refuse it.
	 */
	public void add(WebAttributeForm attForm) throws IllegalArgumentException, UnsupportedOperationException;

	/**
	 * Inserts the form at the position (0 to size()); a form already present is moved there.
	 * Read-only collections refuse it.
	 */
	public void add(WebAttributeForm attForm, int attFormPosition) throws IllegalArgumentException, UnsupportedOperationException;

	/**
	 * Removes the form at the position; read-only collections refuse it.
	 */
	public void remove(int attFormPosition) throws IndexOutOfBoundsException, UnsupportedOperationException;

	/**
	 * Returns the forms as display units.
	 */
	public WebDisplayUnits getChildUnits();

	/**
	 * Returns the first form flagged as ID form, or null if none is.
	 */
	public WebAttributeForm getIDForm();
}
