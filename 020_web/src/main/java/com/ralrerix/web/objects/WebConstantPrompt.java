package com.ralrerix.web.objects;

/**
 * A <i>Web Object</i> interface that contains information about
 * a constant-based prompt.
 */
public interface WebConstantPrompt extends WebPrompt {

	/**
	 * Get the preferred data type.
	 *
	 * @return the data type
	 */
	int getDataType();

	/**
	 * Set the preferred data type.
	 *
	 * @param preferredDataType the data type
	 */
	void setDataType(int preferredDataType);
	
	/**
	 * Get the answer to this prompt
	 *
	 * @return String
	 */
	String getAnswer();

	/**
	 * Sets the answer to this prompt.
	 *
	 * @param answer User's response to this prompt
	 */
	void setAnswer( String answer);

	/**
	 * Get the default answer to this prompt
	 *
	 * @return String
	 */
	String getDefaultAnswer();
	
	/**
	 * Set the default answer to this prompt.
	 *
	 * @param defaultAnswer Default answer to this prompt
	 */
	void setDefaultAnswer( String defaultAnswer);
	
	/**
	 * Get the previous answer to this prompt
	 *
	 * @return String
	 */
	String getPreviousAnswer();

	/**
	 * Declared to throw WebObjectsException; which prompt states fail is left to the implementing
	 * class.
	 */
	void validate() throws WebObjectsException;
}
