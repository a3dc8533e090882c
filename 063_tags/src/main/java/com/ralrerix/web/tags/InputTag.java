package com.ralrerix.web.tags;

/**
 * the interface of tags with POST method or not.
 * 
 * 
 */
public interface InputTag extends Tag {
	/**
	 * This prefix is used for the encoded names of the hidden inputs rendered
	 * for default tags.
	 */
	static final String ENCODED_DEFAULT_TAG_NAME_PREFIX = "defArg.";

	/**
	 * This prefix is used for image tag names that carry both the encoded name
	 * and value.
	 */
	static final String ENCODED_IMAGE_NAME_PREFIX = "encNameVal.";

	/**
	 * getType returns the type of the tag.
	 * 
	 * @return the type of the tag.
	 */
	String getType();

	/**
	 * getValue return the value of the tag.
	 * 
	 * @return the value of the tag.
	 */
	String getValue();

	/**
	 * setType set the type of tag.
	 * 
	 * @param s
	 *            type of the tag.
	 * @throws UnmodifiableException
	 */
	void setType(String s) throws UnmodifiableException;

	/**
	 * setValue set the value of tag.
	 * 
	 * @param s
	 *            the value of the tag.
	 * @throws UnmodifiableException
	 */
	void setValue(String s) throws UnmodifiableException;

	/**
	 * setTitle set the title of the tag.
	 * 
	 * @param s
	 *            the value of the title.
	 * @throws UnmodifiableException
	 */
	void setTitle(String s) throws UnmodifiableException;

	/**
	 * setChecked sets the checked attribute when true.
	 * 
	 * @param b
	 *            true or false.
	 * @throws UnmodifiableException
	 */
	void setChecked(boolean b) throws UnmodifiableException;

	/**
	 * Set a flag of whether or not this tag is a "Default click" tag.
	 * A default-click tag also renders a hidden input with the encoded
	 * name and the value of the tag.
	 * 
	 * @param isDefault Whether or not the tag is default.
	 * @throws UnmodifiableException
	 */
	void setDefault(boolean isDefault) throws UnmodifiableException;
	
	/**
	 * Return the value of the flag of if this tag is a "Default click" tag
	 * 
	 * @return Whether or not the flag is set.
	 */
	boolean isDefault();
	
}
