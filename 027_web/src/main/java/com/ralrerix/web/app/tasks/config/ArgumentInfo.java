package com.ralrerix.web.app.tasks.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.web.beans.RequestKeys;

public class ArgumentInfo extends AbstractConfigurationElement {
	// constants
	/**
	 * This is the constant representing the tag name of the XML configuration element.
	 */
	public static final String NODE_ARGUMENT = "argument";

	// attribute name constants
	private static final String ATT_NAME = "name";
	private static final String ATT_VALUE = "value";
	private static final String ATT_SOURCE = "source";

	private final static String ATTR_VALUE_SOURCE_CONSTANT = "const";
	private final static String ATTR_VALUE_SOURCE_PARAMETER = "parameter";

	/**
	 * Default constructor. Sets the node name to the tag name constant.
	 */
	public ArgumentInfo() {
		setNodeName(NODE_ARGUMENT);
	}

	/**
	 * The constructor, setting the name of the argument.
	 */
	public ArgumentInfo(String argName) {
		this();
		setName(argName);
	}

	/**
	 * Returns the name of the argument.
	 * 
	 * @return argument name
	 */
	public String getName() {
		return getStrAttribute(ATT_NAME);
	}

	/**
	 * Sets the name of the argument.
	 * 
	 * @param name
	 *            argument name
	 */
	public void setName(String name) {
		setStrAttribute(ATT_NAME, name);
	}

	/**
	 * This method resolves the actual value for this argument.
	 * 
	 * @param keys
	 *            - the request keys used to resolve the value of the argument (in case it is configured as a parameter).
	 * @return - the String representing the actual (resolved) argument value.
	 */
	public String resolveValue(RequestKeys keys) {
		// Checked on every call, so a missing or invalid source only shows up when the value is
		// resolved.
		String source = getStrAttribute(ATT_SOURCE);

		if (source == null) {
			throw new IllegalArgumentException("The value of the 'source' attribute is not specified.");
		}

		if (source.equals(ATTR_VALUE_SOURCE_CONSTANT))
			return getStrAttribute(ATT_VALUE);
		if (source.equals(ATTR_VALUE_SOURCE_PARAMETER))
			return keys.getValue(getStrAttribute(ATT_VALUE));

		throw new IllegalArgumentException("The value of the source attribute is invalid: " + source);
	}

	/**
	 * Gets the value of the argument.
	 * 
	 * @return argument value
	 */
	public String getValue() {
		return getStrAttribute(ATT_VALUE);
	}

	/**
	 * Sets the value of the argument.
	 * 
	 * @param value
	 *            argument value
	 */
	public void setValue(String value) {
		setStrAttribute(ATT_VALUE, value);
	}

	/**
	 * Gets the source of the argument.
	 * 
	 * @return argument source ("const" or "parameter")
	 */
	public String getSource() {
		return getStrAttribute(ATT_SOURCE);
	}

	/**
	 * Sets the source of the argument.
	 * 
	 * @param source
	 *            one of "const" or "parameter"
	 */
	public void setSource(String source) {
		setStrAttribute(ATT_SOURCE, source);
	}

	@Override
	protected String getKeyAttribute() {
		return ATT_NAME;
	}

}
