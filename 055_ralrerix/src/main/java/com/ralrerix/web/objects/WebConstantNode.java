package com.ralrerix.web.objects;

/**
 * Represents a constant node in the report definition.
 * 
 * @see WebNode
 *
 */
public interface WebConstantNode extends WebValueNode {

	/**
	 * Gets the type of the constant.
	 * 
	 * @return int The type of the constant.
	 */
	public int getType();

	/**
	 * Sets the type of the constant.
	 * 
	 * @param newVal
	 *            int The new type for the Constant
	 */
	public void setType(int newVal);

	/**
	 * Gets the value of the constant.
	 * 
	 * @return String The string representation of the Constant.
	 */
	public String getValue();

	/**
	 * Sets the value of the constant.
	 * 
	 * @param newVal
	 *            String The new value for the Constant
	 */
	public void setValue(String newVal);
}
