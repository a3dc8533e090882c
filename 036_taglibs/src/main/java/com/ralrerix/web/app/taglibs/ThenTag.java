/*
 * Shows or hides its body based on the condition of the nearest enclosing AbstractIfTag: the body
 * is written out when the condition is true and skipped otherwise.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * A bean tag for JSP pages used in conjunction with AbstractIfTag.
 */
public class ThenTag extends BodyTagSupport {
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ThenTag";

	private static final long serialVersionUID = 1L;

	@Override
	public int doStartTag() throws JspException {
		int ret;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "doStartTag");
		}

		// This tag must sit inside an AbstractIfTag, because the ancestor found here is used
		// without a null check.
		AbstractIfTag parentTag = (AbstractIfTag) findAncestorWithClass(this, AbstractIfTag.class);

		// EVAL_BODY_INCLUDE writes the body straight to the page with no buffering, so this tag
		// never sees or changes the body text.
		ret = parentTag.getCondition() ? EVAL_BODY_INCLUDE : SKIP_BODY;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "doStartTag", String.valueOf(ret));
		}

		return ret;
	}
}
