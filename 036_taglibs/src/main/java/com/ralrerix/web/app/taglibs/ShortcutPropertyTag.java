package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The shortcutProperty tag configures rendering properties for shortcuts and/or separators
 */

public class ShortcutPropertyTag extends TagSupport {

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ShortcutPropertyTag";				//$NON-NLS-1$
	private static final long serialVersionUID = 1L;

	private String _name;
	private String _value;
	private String _selectedValue;

	/**
     * Resets the tag
     */
	@Override
	public void release() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "release");					//$NON-NLS-1$
		}

		// Clears all attributes so a pooled instance carries no values from an earlier use.
		_name = null;
		_value = null;
		_selectedValue = null;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "release");					//$NON-NLS-1$
		}
	}

	@Override
	public int doStartTag() throws JspException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "doStartTag");						//$NON-NLS-1$
		}

		// Find the parent of this property.
		ShortcutOptionsTag parent = (ShortcutOptionsTag)findAncestorWithClass(this, ShortcutOptionsTag.class);

		// If this property has a parent then add it to the helper
		// so it can be associated with a particular element.
		if (parent != null) {
			ShortcutTagHelper helper = (ShortcutTagHelper)parent.getHelper();
			// Recorded on the helper during body evaluation, so properties declared in the body
			// reach the shortcut currently being processed; name, value and selected value may
			// each still be null if not set.
			helper.addPropertyClass(_name, _value, _selectedValue);
		} else {
			// Without a parent the values are dropped and only a warning is logged, rather than
			// failing the page.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "doStartTag", "No parent tag was found. The contents of this tag will not be displayed.");	//$NON-NLS-1$
		}

		// Configuration only; this tag never renders a body.
		int result = SKIP_BODY;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "doStartTag", String.valueOf(result));		//$NON-NLS-1$
		}

		return result;
	}

	/**
	 * Name of the property to set
	 * @param name property name
	 * @jsp.attribute description="Class property name" required="true" rtexprvalue="true"
     */
	public void setName(String name) {
		// activate fine logging if set
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setName", "Property value", name);					//$NON-NLS-1$ //$NON-NLS-2$
		}
		_name = name;
	}

	/**
	 * Sets the rendering property.  It can be a full style sheet class name, separator class, or a custom style.
	 * @param value      value of the property
	 * @jsp.attribute description="Class property value" required="true" rtexprvalue="true"
     */
	public void setValue(String value) {
		// activate fine logging if set
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setValue", "Property value", value);				//$NON-NLS-1$ //$NON-NLS-2$
		}
		_value = value;
	}

	/**
	 * Sets selected rendering property.  It can be a full style sheet class name, separator class, or custom style.
	 * @param selected      Select rendering property
	 * @jsp.attribute description="Selected class property value" required="false" rtexprvalue="true"
     */
	public void setSelectedValue(String selected) {

		// activate fine logging if set
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setSelectedValue", "Property value", selected);	//$NON-NLS-1$ //$NON-NLS-2$
		}
		_selectedValue = selected;

	}

}
