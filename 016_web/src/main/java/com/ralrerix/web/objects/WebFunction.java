package com.ralrerix.web.objects;

import java.util.Iterator;

/**
 * This interface allow access to WebFunction attributes.
 */
public interface WebFunction extends WebObjectInfo {

	/**
	 * Returns the function code.
	 * 
	 * @return The function code.
	 */
	@Deprecated
	int getFunction();

	/**
	 * Returns the function type.
	 * 
	 * @return The function type.
	 */
	int getFunctionType();

	/**
	 * Returns the SQL type of the function.
	 * 
	 * @return the SQL type of the function.
	 */
	int getSQLType();

	/**
	 * Returns an <code>Iterator</code> over all the objects representing the
	 * parameters to this function. Objects returned by this iterator are
	 * instances of <code>WebFunctionParameter</code>.
	 * 
	 * @return an <code>Iterator</code> over all the objects representing the
	 *         parameters to this function.
	 */
	Iterator getInputParameters();

	/**
	 * Returns an the <code>WebFunctionParameter</code> at the specified index
	 * into the list
	 * 
	 * @param ind
	 *            index of the parameter to return
	 * @return the <code>WebFunctionParameter</code> at the specified index into
	 *         the list
	 */
	WebFunctionParameter getInputParameter(int ind);

	/**
	 * Returns the number of input parameters for the function
	 * 
	 * @return the number of input parameters for the function
	 */
	int getInputParameterCount();

	/**
	 * Returns the <code>Boolean</code> value of the function depending on
	 * whether it contains a Database function or not.
	 * 
	 * @return true if contains Database function
	 */
	boolean isDBOnly();

	/**
	 * Returns the <code>Boolean</code> value of the function depending on
	 * whether the function is prefix or not.
	 * 
	 * @return true if function is prefix
	 */
	boolean isPrefix();

	/**
	 * Returns the <code>Boolean</code> value of the function depending on
	 * whether the function is order significant or not.
	 * 
	 * @return true if function is order significant
	 */
	boolean isOrderSignificant();

	/**
	 * Returns 0 if function has no repeated parameter, otherwise number of
	 * occurrences of repeated parameter.
	 * 
	 * @return int
	 */
	int getRepeatedParametersCount();

	/**
	 * Returns an <code>Iterator</code> over all the
	 * <code>WebFunctionProperty</code> objects in this WebObjects function in
	 * no particular sequence.
	 * 
	 * @return The iterator.
	 */
	Iterator getProperties();

	/**
	 * Retuens the number of properties in the <code>WebFunction</code>. Useful
	 * to use with getProperty(int).
	 * 
	 * @return The number of properties defined for this WebFunction interface.
	 */
	int getPropertyCount();

	/**
	 * Returns the properties at the specified position in this function. Useful
	 * with getPropertyCount();
	 * 
	 * @param index
	 *            of the property to return.
	 * @return The property at the specified position.
	 */
	WebFunctionProperty getProperty(int index);

}
