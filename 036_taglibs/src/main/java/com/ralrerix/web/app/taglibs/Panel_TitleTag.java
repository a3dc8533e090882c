package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * The Panel_TitleTag provides the title of the enclosing panel.
 * <P>
 * This tag supports the following attributes.
 * <ul>
 * <li>titleClass = CSS (Cascading Style Sheet) class name to use when rendering the panel title.</li>
 * </ul>
 * <P>
 * The text body is used as the title text to display in the panel.
 */
public class Panel_TitleTag extends BodyTagSupport {
	/**
	 * Full class name.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.Panel_TitleTag";

	private static final long serialVersionUID = 1L;

	/**
	 * This is CSS (Cascading Style Sheet) class name to use when rendering the title of the panel.
	 */
	private String titleClass = null;

	/**
	 * This function only does some tidying up, releasing any strings so that some attributes are not accidentally used
	 * again.
	 */
	@Override
	public void release() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "release");
		}

		titleClass = null;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "release");
		}
	}

	/**
	 * Passes the body text and the title class to the enclosing panel.
	 * 
	 * @exception JspException
	 *                Declared by the tag interface; failures are logged instead.
	 */
	@Override
	public int doAfterBody() throws JspException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "doAfterBody");
		}

		try {
			final BodyContent bodyContent = getBodyContent();
			// Outside a Panel_PanelTag the cast yields null; the resulting exception is only
			// logged, so the title is silently dropped.
			final Panel_PanelTag panelTag = (Panel_PanelTag) findAncestorWithClass(this, Panel_PanelTag.class);
			final PanelTagHelper helper = (PanelTagHelper) panelTag.getHelper();
			helper.setTitleText(bodyContent.getString());
			helper.setTitleClass(titleClass);
			// Clearing keeps the title text from also being printed where this tag sits.
			bodyContent.clearBody();
		} catch (final Exception e) {
			// Unlike the content tag, errors here are logged and not rethrown, so the page keeps
			// rendering.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "doAfterBody", e.getMessage());
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "doAfterBody", String.valueOf(SKIP_BODY));

		}
		return SKIP_BODY;
	}

	/**
	 * Free up any memory consumed by strings so that the garbage collector can reclaim the space and to avoid accidentally
	 * reusing properties.
	 * 
	 * @return EVAL_PAGE
	 */
	@Override
	public int doEndTag() throws JspException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "doEndTag");
		}

		// Clears the class so a pooled instance does not carry it into its next use.
		release();

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "doEndTag", String.valueOf(EVAL_PAGE));
		}
		return EVAL_PAGE;
	}

	/**
	 * Sets the value of the titleClass property.
	 * 
	 * @param s
	 *            Value of the attribute
	 */
	public void setTitleClass(String s) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setTitleClass", "Property value", s);
		}
		titleClass = s;
	}
}
