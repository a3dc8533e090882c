package com.ralrerix.web.tags;

import com.ralrerix.web.transform.LayoutParser;
import com.ralrerix.web.transform.LayoutSource;

/**
 * The interface that defines methods for the "include" tag.
 */
public interface IncludeTag extends Tag {

	/**
	 * tag name for this tag
	 */
	public static final String TAG_NAME_INCLUDE = "include";

	/**
	 * The attribute name for the 'file' attribute
	 */
	public static final String ATTR_NAME_FILE_NAME = "file";

	/**
	 * Get the file name for this include tag.
	 * 
	 * @return the file name.
	 */
	public String getFileName();

	/**
	 * Get the content that belongs to the template that should be included.
	 * 
	 * @return {@link LayoutTag}, which is a layout tag definition.
	 */
	public LayoutTag getTemplateContent();

	/**
	 * Call this method after parsing of this include tag is complete to let it
	 * know where the file comes from.
	 * 
	 * @param fileName
	 *            The file location for the template that should be rendered
	 *            here.
	 * @param layoutSource
	 *            {@link LayoutSource} for retrieving layout definitions.
	 * @param layoutParser
	 *            {@link LayoutParser} for parsing layoutSource.
	 */
	public void populateTemplate(String fileName, LayoutSource layoutSource, LayoutParser layoutParser);
}
