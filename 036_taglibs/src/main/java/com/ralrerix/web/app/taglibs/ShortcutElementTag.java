/*
 * Writes the markup for the current shortcut, taken from the enclosing shortcutOptions tag's
 * helper, into the page output during each body pass of that tag.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The shortcutElement tag renders a shortcut element.
 */
public class ShortcutElementTag extends TagSupport {

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ShortcutElementTag";		//$NON-NLS-1$
	private static final long serialVersionUID = 1L;

	@Override
	public int doStartTag() throws JspException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "doStartTag");						//$NON-NLS-1$
		}

		// Must be nested inside a shortcutOptions tag: the parent is used without a null check.
		ShortcutOptionsTag parent = (ShortcutOptionsTag)findAncestorWithClass(this, ShortcutOptionsTag.class);
		ShortcutTagHelper helper = (ShortcutTagHelper)parent.getHelper();

		try {
			JspWriter out = this.pageContext.getOut();
			helper.getShortcutMarkup().send(out);
		} catch (IOException e) {
			// A write failure is only logged, so the page keeps rendering and SKIP_BODY is still
			// returned.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "doStartTag", e.getMessage());								//$NON-NLS-1$
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "doStartTag", String.valueOf(SKIP_BODY));		//$NON-NLS-1$
		}
		return SKIP_BODY;
	}
}
