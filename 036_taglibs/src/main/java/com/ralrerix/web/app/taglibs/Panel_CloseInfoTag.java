package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * The Panel_CloseInfoTag provides the definition of a panel's close icon and alternative text.
 * <P>
 * <ul>
 * <li>img = image of the icon.</li>
 * <li>width = width of the image containing the icon</li>
 * <li>height = height of the image containing the icon</li>
 * <li>align = alignment of the closing icon.</li>
 * <li>imgClass = CSS (Cascading Style Sheet) class to use when rendering the icon.</li>
 * </ul>
 * <P>
 * The text body is passed to the enclosing panel together with these attributes.
 */
public class Panel_CloseInfoTag extends BodyTagSupport {
	/**
	 * Full class name.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.Panel_CloseInfoTag";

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
	 * This is the width of the image.
	 */
	private String width = null;

	/**
	 * This is the height of the image.
	 */
	private String height = null;

	/**
	 * This is the aligment of the closing icon.
	 */
	private String align = null;

	/**
	 * This is the CSS (Cascading Style Sheet) class to use when rendering the image icon.
	 */
	private String imgClass = null;

	/**
	 * This function only does some tidying up, releasing any strings so that some attributes are not accidentally used
	 * again and so that the Strings may be garbage collected.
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
	 * Passes the close info with an empty text to the enclosing panel and buffers the body.
	 * 
	 * @exception JspException
	 *                Thrown when the close info cannot be set on the panel.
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
			// Attributes are pushed with empty text here so the panel has the close info even if
			// the body never runs; doAfterBody overwrites it with the body text.
			helper.setCloseInfo(this.img, this.width, this.height, this.align, this.imgClass, "");
		} catch (final Exception e) {
			final JspException newE = new JspException("error in Panel_CloseInfo: " + e);
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "doStartTag", "EXCEPTION", newE);
			throw newE;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "doStartTag", String.valueOf(SKIP_BODY));
		}
		// Buffering is needed so doAfterBody can read the body as a string rather than having it
		// written to the page; the logged exit value does not match this return.
		return EVAL_BODY_BUFFERED;
	}

	/**
	 * Passes the close info with the text in the body to the enclosing panel.
	 * 
	 * @exception JspException
	 *                Thrown when the close info cannot be set on the panel.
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
			// The buffered body becomes the close text, so markup inside the tag is passed to the
			// panel instead of being printed.
			helper.setCloseInfo(this.img, this.width, this.height, this.align, this.imgClass, bodyContent.getString());
			// Clearing keeps the body text from also reaching the page output.
			bodyContent.clearBody();
		} catch (final Exception e) {
			final JspException newE = new JspException("error in Panel_CloseInfoTag: " + e);
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "doAfterBody", "EXCEPTION", newE);
			throw newE;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "doAfterBody", String.valueOf(SKIP_BODY));
		}
		return SKIP_BODY;
	}

	/**
	 * Sets the value of the image property.
	 * 
	 * @param s
	 *            Value of the attribute
	 */
	public void setImg(String s) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setImg", "Property value", s);
		}
		img = s;
	}

	/**
	 * Sets the value of the width property.
	 * 
	 * @param s
	 *            Value of the attribute
	 */
	public void setWidth(String s) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setWidth", "Property value", s);
		}
		width = s;
	}

	/**
	 * Sets the value of the height property.
	 * 
	 * @param s
	 *            Value of the attribute
	 */
	public void setHeight(String s) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setHeight", "Property value", s);
		}
		height = s;
	}

	/**
	 * Sets the value of the align property.
	 * 
	 * @param s
	 *            Value of the attribute
	 */
	public void setAlign(String s) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setAlign", "Property value", s);
		}
		align = s;
	}

	/**
	 * Sets the value of the imgClass property.
	 * 
	 * @param s
	 *            Value of the attribute
	 */
	public void setImgClass(String s) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setImgClass", "Property value", s);
		}
		imgClass = s;
	}

}
