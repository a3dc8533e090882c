package com.ralrerix.web.app.beans;

/**
 * Specialized FrameElmement that can be embedded into the page setup menu
 * to provide pop-up style property editors.
 */
public interface PageSetupHTMLEditorBean extends FrameElement {

	/**
	 * Returns the display value for a named property.
	 */
	public String getPropertyDisplayValue(String propertyName);

	/**
	 * Saves all of the properties in the dialog.
	 */
	public void saveAllProperties();

	/**
	 * Returns the HTML to show any validation errors for the properties
	 * of the bean.
	 *
	 * @return The HTML or null if there are no errors.
	 */
	public String getValidationErrors();
}
