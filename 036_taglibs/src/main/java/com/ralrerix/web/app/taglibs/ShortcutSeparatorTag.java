package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The shortcutSeparator tag renders a separator between shortcuts
 */
public class ShortcutSeparatorTag extends TagSupport {

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ShortcutSeparatorTag";		//$NON-NLS-1$
	private static final long serialVersionUID = 1L;

	@Override
	public int doStartTag() throws JspException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "doStartTag");						//$NON-NLS-1$
		}

		// Find the parent of this tag and use the helper to determine
		// if the parent has additional shortcuts to displayed.
		ShortcutOptionsTag parent = (ShortcutOptionsTag)findAncestorWithClass(this, ShortcutOptionsTag.class);
		// Used without a null check, so this tag must sit inside a shortcutOptions tag.
		ShortcutTagHelper helper = (ShortcutTagHelper)parent.getHelper();

		// If there are additional shortcuts to process then
		// include the body of the tag so it will be displayed.
		int result = SKIP_BODY;
		// Looks ahead without advancing, so no separator follows the last shortcut.
		if (helper.hasMoreElements()) {
			result = EVAL_BODY_INCLUDE;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "doStartTag", String.valueOf(result));		//$NON-NLS-1$
		}
		return result;
	}

	@Override
	public int doEndTag() throws JspException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "doEndTag");						//$NON-NLS-1$
		}
		// Callback to the release method.
		release();

		int result = EVAL_PAGE;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "doEndTag", String.valueOf(result));		//$NON-NLS-1$
		}
		return result;
	}

}
