package com.ralrerix.web.tags;

import com.ralrerix.web.transform.LayoutParser;
import com.ralrerix.web.transform.LayoutSource;

/**
 * The interface that defines methods for the "layout" tag.
 */
public interface LayoutTag extends Tag {
	/**
	 * tag name for this tag
	 */
	public static final String TAG_NAME_LAYOUT = "layout";

	/**
	 * The attribute name for the 'version' attribute
	 */
	public static final String ATTR_NAME_LAYOUT_VERSION = "version";

	/**
	 * Get the string representation of the version of this layout file
	 * 
	 * @return the version
	 */
	public String getVersion();

	/**
	 * Set the version of the layout document
	 * 
	 * @param newVal
	 */
	public void setVersion(String newVal) throws UnmodifiableException;

	/**
	 * The pointer to the structure that manages the layout definitions
	 */
	public LayoutSource getLayoutSource();

	/**
	 * The pointer to the structure that manages the layout definitions
	 */
	public void setLayoutSource(LayoutSource layoutSource) throws UnmodifiableException;

	/**
	 * The pointer to the layout parser to parse fragments of the layout
	 */
	public LayoutParser getLayoutParser();

	/**
	 * The pointer to the layout parser to parse fragments of the layout
	 */
	public void setLayoutParser(LayoutParser parser) throws UnmodifiableException;

	/**
	 * The location of the layout file from which this "layout" tag was built
	 */
	public String getLayoutLocation();

	/**
	 * Set the location of the file from which this layout tag was built
	 */
	public void setLayoutLocation(String location) throws UnmodifiableException;

	/**
	 * Adds the specified slot tag as a child to the layout tag. This method is to be used
	 * when building a new layout tag. Typically not needed for layout files already
	 * processed by the parsers.
	 * @param slot
	 * @throws IllegalArgumentException
	 */
	public void addSlotTag(SlotTag slot) throws IllegalArgumentException;

	/**
	 * Retrieve the slot tag with the specified name
	 * @param slotName The name of the slot tag to return
	 * @return SlotTag
	 */
	public SlotTag getSlotTag(String slotName);
}
