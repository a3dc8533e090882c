package com.ralrerix.utils.validator;

/**
 * Checks the value given for a task parameter.
 */
public interface ParameterValidator
{
	/**
	 * True when the value is allowed.
	 */
	public boolean validate(String value);
}
