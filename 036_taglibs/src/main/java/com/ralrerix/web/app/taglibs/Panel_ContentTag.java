package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * The Panel_ContentTag provides the content of the enclosing panel.
 * <P>
 * This tag supports the following attributes.
 * <ul>
 * <li>contentClass = CSS (Cascading Style Sheet) class to use when rendering the panel content.</li>
 * </ul>
 * <P>
 * The text body is used as the content panel text to display.
 */
public class Panel_ContentTag extends BodyTagSupport {
	/**
	 * Full class name.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.Panel_ContentTag";

	private static final long serialVersionUID = 1L;

	/**
	 * This is CSS (Cascading Style Sheet) class name to use when rendering the content panel.
	 */
	private String contentClass = null;

	/**
	 * This function only does some tidying up, releasing any strings so that some attributes are not accidentally used
	 * again.
	 */
	@Override
	public void release() {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "release");
		}

		contentClass = null;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "release");
		}
	}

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
	 * Passes the body text and the content class to the enclosing panel.
	 * 
	 * @exception JspException
	 *                Thrown when the content cannot be set on the panel.
	 */
	@Override
	public int doAfterBody() throws JspException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "doAfterBody");
		}

		try {
			final BodyContent bodyContent = getBodyContent();
			// The nearest enclosing Panel_PanelTag is required; outside one, the cast yields null
			// and the failure is rethrown as a JspException.
			final Panel_PanelTag panelTag = (Panel_PanelTag) findAncestorWithClass(this, Panel_PanelTag.class);
			final PanelTagHelper helper = (PanelTagHelper) panelTag.getHelper();
			// Only the body text set on the last pass is kept by the panel, since the method
			// returns SKIP_BODY after one evaluation.
			helper.setPanelContent(bodyContent.getString());
			helper.setBodyClass(contentClass);
			// Clearing keeps the content from also being printed where this tag sits; the panel
			// prints it later.
			bodyContent.clearBody();
		} catch (final Exception e) {
			final JspException newE = new JspException("error in Panel_ContentTag: " + e);
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "doAfterBody", "EXCEPTION", newE);
			throw newE;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "doAfterBody", String.valueOf(SKIP_BODY));
		}
		return SKIP_BODY;
	}

	/**
	 * Sets the value of the contentClass property.
	 * 
	 * @param s
	 *            Value of the attribute
	 */
	public void setContentClass(final String s) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setContentClass", "Property value", s);
		}
		contentClass = s;
	}
}
