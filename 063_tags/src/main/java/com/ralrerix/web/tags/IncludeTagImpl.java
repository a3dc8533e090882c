package com.ralrerix.web.tags;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.transform.LayoutParser;
import com.ralrerix.web.transform.LayoutSource;
import com.ralrerix.web.transform.WebTransformException;

/**
 * A concrete implementation of the the IncludeTag.
 */
public class IncludeTagImpl extends TagImpl implements IncludeTag {

	/**
	 * The class name for logging purposes.
	 */
	private final static String CLASS_NAME = "com.ralrerix.web.tags.IncludeTagImpl";

	/**
	 * The file name containing the "<layout>" tag to be included
	 */
	private String _fileName = "";

	/**
	 * The layout tag included by this tag
	 */
	private LayoutTag _layoutTag = null;

	/**
	 * The constructor for the tag
	 */
	public IncludeTagImpl() {
		super(TAG_NAME_INCLUDE);
	}

	/**
	 * Get the file name for this include tag.
	 * 
	 * @return the file name.
	 */
	public String getFileName() {
		return _fileName;
	}

	/**
	 * Get the layout tag that belongs to the template to be included
	 * 
	 * @return {@link LayoutTag}, which is a layout tag definition.
	 */
	public LayoutTag getTemplateContent() {
		return _layoutTag;
	}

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
	public void populateTemplate(String fileName, LayoutSource layoutSource, LayoutParser layoutParser) {
		// The name is stored before it is validated. An invalid call still overwrites the previous
		// file name before throwing.
		this._fileName = fileName;

		if (_fileName == null || _fileName.length() <= 0) {
			IllegalArgumentException e = new IllegalArgumentException(
					"When parsing an include tag, the file name cannot be null.");
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "populateTemplate", e.getMessage());
			throw e;
		}

		if (layoutSource == null) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "populateTemplate",
					"When parsing an include tag, the layoutSource cannot be null. Filename for include tag:" + fileName);
			throw new IllegalArgumentException(
					"When parsing an include tag, the layoutSource cannot be null. Filename for include tag: " + fileName );
		}

		LayoutTag templateContent = null;

		// Get the layout to be included
		try {
			// A deep copy is taken so this include renders its own tree rather than the definition
			// held by the layout source.
			templateContent = (LayoutTag) layoutSource.retrieveLayoutDefinition(_fileName, layoutParser)
					.getDeepCopy();

			_layoutTag = templateContent;
		} catch (WebTransformException wtex) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "populateTemplate",
					"EXCEPTION", wtex);
		}
	}

	/**
	 * Render the content for the layout onto the output
	 * 
	 * @param output
	 *            the markup output to be appended to.
	 * @param context
	 *            the layout context.
	 */
	public void render(MarkupOutput output, LayoutContext context) throws MalformedMethodException {
		if (_layoutTag != null) {
			_layoutTag.render(output, context);
		} else {
			// This message goes into the page output itself; it is not logged.
			output.append("The <include> tag cannot be rendered as the populateTemplate method was not called or there was an error while parsing the external file.");
		}
	}
}
