package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * The Panel_OpenInfo provides the definition of a panel's open icon and alternative text.
 * <P>
 * <ul>
 * <li>img = image of the icon.</li>
 * <li>width = width of the image containing the icon</li>
 * <li>height = height of the image containing the icon</li>
 * <li>align = alignment of the icon.</li>
 * <li>imgClass = CSS (Cascading Style Sheet) class to use when rendering the icon.</li>
 * </ul>
 * <P>
 * The text body is passed to the enclosing panel together with these attributes.
 */
public class Panel_OpenInfo extends BodyTagSupport {

	/**
	 * Full class name.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.Panel_OpenInfo";

	/**
	 * The tag itself is serializable through BodyTagSupport; the fixed id keeps the serialized
	 * form stable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This is the image of the icon.
	 */
	private String img = null;

	/**
	 * This is the width of the image
	 */
	private String width = null;

	/**
	 * This is the height of the image
	 */
	private String height = null;

	/**
	 * This is the alignment of the icon.
	 */
	private String align = null;

	/**
	 * This is the CSS (Cascading Style Sheet) class to use when rendering the image icon.
	 */
	private String imgClass = null;

	/**
	 * This function only does some tidying up, releasing any strings so that some attributes are not accidentally used
	 * again.
	 */
	@Override
	public void release() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "release");
		}

		img = null;
		width = null;
		height = null;
		align = null;
		imgClass = null;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "release");
		}
	}

	/**
	 * Passes the open info with an empty text to the enclosing panel and buffers the body.
	 * 
	 * @exception JspException
	 *                Thrown when the open info cannot be set on the panel.
	 */
	@Override
	public int doStartTag() throws JspException {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "doStartTag");
		}

		try {
			// The nearest enclosing Panel_PanelTag is required; outside one, the cast yields null
			// and the call below fails, surfacing as a JspException.
			final Panel_PanelTag panelTag = (Panel_PanelTag) findAncestorWithClass(this, Panel_PanelTag.class);
			final PanelTagHelper helper = (PanelTagHelper) panelTag.getHelper();
			// Attributes are pushed with empty text here so the panel has the open info even if
			// the body never runs; doAfterBody overwrites it with the body text.
			helper.setOpenInfo(this.img, this.width, this.height, this.align, this.imgClass, "");
		} catch (final Exception e) {
			final JspException newE = new JspException("error in Panel_OpenInfo: " + e);
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "doStartTag", "EXCEPTION", newE);
			throw newE;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "doStartTag", String.valueOf(SKIP_BODY));
		}
		// Buffering is needed so doAfterBody can read the body as a string; the logged exit value
		// does not match this return.
		return EVAL_BODY_BUFFERED;
	}

	/**
	 * Passes the open info with the text in the body to the enclosing panel.
	 * 
	 * @exception JspException
	 *                Thrown when the open info cannot be set on the panel.
	 */
	@Override
	public int doAfterBody() throws JspException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "doAfterBody");
		}

		try {
			final BodyContent bodyContent = getBodyContent();
			final Panel_PanelTag panelTag = (Panel_PanelTag) findAncestorWithClass(this, Panel_PanelTag.class);
			final PanelTagHelper helper = (PanelTagHelper) panelTag.getHelper();
			// The buffered body becomes the open text, so markup inside the tag reaches the panel
			// instead of the page.
			helper.setOpenInfo(this.img, this.width, this.height, this.align, this.imgClass, bodyContent.getString());
			// Clearing keeps the body text from also being printed.
			bodyContent.clearBody();
		} catch (final Exception e) {
			final JspException newE = new JspException("error in Panel_OpenInfo: " + e);
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "doAfterBody", "EXCEPTION", newE);
			throw newE;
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

		// Attributes are cleared at the end of every use, so a pooled instance must have its
		// setters called again before the next start.
		release();

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "doEndTag", String.valueOf(EVAL_PAGE));
		}
		return EVAL_PAGE;
	}

	/**
	 * Sets the value of the image property.
	 * 
	 * @param value
	 *            Value of the attribute
	 */
	public void setImg(String value) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setImg", "Property value", value);
		}
		img = value;
	}

	/**
	 * Sets the value of the width property.
	 * 
	 * @param value
	 *            Value of the attribute
	 */
	public void setWidth(String value) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setWidth", "Property value", value);
		}
		width = value;
	}

	/**
	 * Sets the value of the height property.
	 * 
	 * @param value
	 *            Value of the attribute
	 */
	public void setHeight(String value) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setHeight", "Property value", value);
		}
		height = value;
	}

	/**
	 * Sets the value of the align property.
	 * 
	 * @param value
	 *            Value of the attribute
	 */
	public void setAlign(String value) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setAlign", "Property value", value);
		}
		align = value;
	}

	/**
	 * Sets the value of the imgClass property.
	 * 
	 * @param value
	 *            Value of the attribute
	 */
	public void setImgClass(String value) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setImgClass", "Property value", value);
		}
		imgClass = value;
	}

}
