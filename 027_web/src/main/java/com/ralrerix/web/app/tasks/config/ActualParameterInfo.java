package com.ralrerix.web.app.tasks.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.web.app.tasks.BeanTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;

public class ActualParameterInfo extends AbstractConfigurationElement {
	private static final String CLASS_NAME = "com.ralrerix.web.app.tasks.ActualParameterInfo";
	public static final String NODE_ACTUAL_PARAMETER = "actualParameter";

	private static final String ATT_NAME = "name";
	private static final String ATT_VALUE = "value";
	private static final String ATT_SOURCE = "source";

	public ActualParameterInfo() {
		setNodeName(NODE_ACTUAL_PARAMETER);
	}

	public ActualParameterInfo(String paramName) {
		this();
		setName(paramName);
	}

	public String getName() {
		return getStrAttribute(ATT_NAME);
	}

	public void setName(String name) {
		setStrAttribute(ATT_NAME, name);
	}

	/**
	 * This method resolves the actual value (of the specified type) for this actual parameter and returns it back as an
	 * Object.
	 * 
	 * @param formalType
	 *            - the formal type of the parameter (1 string, 2 integer, 3 float, 4 boolean)
	 * @param ctx
	 *            - the bean task request context used to resolve the value of the parameter (in case it is configured as a
	 *            parameter).
	 * @return - the Object containing the actual value converted to the formal type.
	 */
	public Object resolveValue(int formalType, BeanTaskRequestContext ctx) {
		final String value = getStrAttribute(ATT_VALUE);
		final String source = getStrAttribute(ATT_SOURCE);

		// Throws IllegalArgumentException when source is missing or is neither "const" nor
		// "parameter".
		int theSource = getSourceInt(source);
		final RequestKeys kys = ctx.getRequestKeys();
		String strValue = null;

		// source 2: value names a request parameter; source 1: value is a constant
		if (kys != null && theSource == 2 && !value.equals(""))
			strValue = kys.getValue(value);
		if (theSource == 1)
			strValue = value;

		if (strValue == null)
			return null;

		// Number parsing is not caught, so a non-numeric string makes types 2 and 3 throw
		// NumberFormatException. Type 4 yields true only for "true" (ignoring case).
		switch (formalType) {
		case 0:
			throw new IllegalArgumentException(
					"In com.ralrerix.web.app.tasks.ActualParameterInfo.getValue: formal parameter type is UNKNOWN!");

		case 1:
			return strValue;

		case 2:
			return Integer.valueOf(strValue);

		case 3:
			return Float.valueOf(strValue);

		case 4:
			return Boolean.valueOf(strValue);
		}
		// Any type code other than 0 to 4 also ends here.
		throw new IllegalArgumentException(
				"In com.ralrerix.web.app.tasks.ActualParameterInfo.getValue: Unknown formal parameter type specified.");
	}

	public String getValue() {
		return getStrAttribute(ATT_VALUE);
	}

	public void setValue(String value) {
		setStrAttribute(ATT_VALUE, value);
	}

	public String getSource() {
		return getStrAttribute(ATT_SOURCE);
	}

	public void setSource(String source) {
		setStrAttribute(ATT_SOURCE, source);
	}

	protected String getKeyAttribute() {
		return ATT_NAME;
	}

	private int getSourceInt(String source) {
		int theSource = 0;
		if (source == null)
			throw new IllegalArgumentException("The value of the 'source' attribute is not specified.");

		if (source.equals("const"))
			theSource = 1;
		else if (source.equals("parameter"))
			theSource = 2;
		else
			throw new IllegalArgumentException("The value of the source attribute is invalid: " + source);
		return theSource;
	}

}
