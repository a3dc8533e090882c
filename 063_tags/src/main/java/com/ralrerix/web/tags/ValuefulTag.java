package com.ralrerix.web.tags;

/**
 * To be implemented by any tag that may have a value.
 */
public interface ValuefulTag extends Tag {

	/**
	 * Set the value of the tag.
	 * 
	 * @param val
	 */
	public void setValue(String val) throws UnmodifiableException;

	/**
	 * Get the value with values bound by the context, if any.
	 * 
	 * @param context
	 *            the LayoutContext
	 * @param argType
	 *            the type of the value
	 * 
	 * @return The context-bound value, if resolvable
	 */
	public Object getResolvedValue(LayoutContext context, Class argType)
			throws ArgumentUnresolvedException, EmptyListException;

	/**
	 * The name of the required TagDef value argument
	 */
	public static final String ATTR_NAME_ARG_VALUE = "value";

}
