package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.function.FunctionalAction;
import com.ralrerix.utils.log.Level;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * The Panel_PanelTag renders a panel whose title, content and icons are set by nested tags.
 * <P>
 * This tag supports the following attributes that can be used to configure the panel.
 * <ul>
 * <li>name = the name given to the panel.</li>
 * <li>position = position of panel.</li>
 * <li>width = width of the panel</li>
 * <li>halign = horizontal alignment of the panel.</li>
 * <li>valign = vertical alignment of the panel.</li>
 * <li>useImage = true or false. Whether to use an image in the title.</li>
 * <li>language = content language.</li>
 * </ul>
 */
public class Panel_PanelTag extends AbstractBodyTag {

	/**
	 * Full class name.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.Panel_PanelTag";

	private static final long serialVersionUID = -27596434004236132L;

	/**
	 * Helper, encapsulates most of the logic and data associated with the Panel Tag.
	 */
	private transient PanelTagHelper _helper = new PanelTagHelper();

	/**
	 * This function only does some tidying up, releasing any strings so that some attributes are not accidentally used
	 * again.
	 */
	@Override
	public void release() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "release");
		}

		// Clearing the helper wipes everything the nested tags and setters stored, so it must run
		// only after the panel has been printed.
		_helper.cleanState();

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "release");
		}
	}

	/**
	 * Get the Helper for this tag.
	 * 
	 * @return AbstractBodyTagHelper This tag's Helper
	 */
	@Override
	public AbstractBodyTagHelper getHelper() {
		if (Log.logger.isLoggable(Level.FINE)) {
			// Logged at FINER although guarded by a FINE check, so it appears only when FINER is
			// enabled.
			Log.logger.logp(Level.FINER, CLASS_NAME, "getHelper", "Property value", _helper);
		}

		// This might happen if the tag was serialised
		if (_helper == null) {
			_helper = new PanelTagHelper();
		}

		return _helper;
	}

	/**
	 * Prints out the panel content built by the helper.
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
			final JspWriter out = getPreviousOut();
			// Nested tags have filled the helper by the time the body ends, so the panel is built
			// here and written to the enclosing writer, not the body buffer.
			FunctionalAction.perform(out::print, _helper.getContent(), IOException.class);
			// Clearing drops any stray body text so only the helper's content appears.
			getBodyContent().clearBody();
		} catch (final Exception e) {
			// Failures are only logged; the page continues without the panel rather than aborting.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "doAfterBody", e.getMessage());
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "doAfterBody", String.valueOf(SKIP_BODY));
		}
		return SKIP_BODY;
	}

	/**
	 * Attaches the width attribute to the helper.
	 * 
	 * @param width
	 *            The width of the panel
	 */
	public void setWidth(String width) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setWidth", width);
		}

		_helper.setWidth(width);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setWidth");
		}
	}

	/**
	 * Attaches the name attribute to the helper.
	 * 
	 * @param name
	 *            The name of the panel
	 */
	public void setName(String name) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setName", name);
		}

		_helper.setName(name);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setName");
		}
	}

	/**
	 * Attaches the position attribute to the helper.
	 * 
	 * @param position
	 *            The position of the panel
	 */
	public void setPosition(String position) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setPosition", position);
		}

		_helper.setPosition(position);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setPosition");
		}
	}

	/**
	 * Attaches the horizontal alignment attribute to the helper.
	 * 
	 * @param halign
	 *            The horizontal alignment of the panel
	 */
	public void setHalign(String halign) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setHalign", halign);
		}

		_helper.setHalign(halign);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setHalign");
		}
	}

	/**
	 * Attaches the vertical alignment attribute to the helper.
	 * 
	 * @param valign
	 *            The vertical alignment of the panel
	 */
	public void setValign(String valign) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setValign", valign);
		}

		_helper.setValign(valign);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setValign");
		}
	}

	/**
	 * Attaches the useImage attribute to the helper.
	 * 
	 * @param useImage
	 *            Whether to use an image in the title of the panel.
	 */
	public void setUseImage(boolean useImage) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setUseImage", String.valueOf(useImage));
		}

		_helper.setUseImage(useImage);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setUseImage");
		}
	}

	/**
	 * Attaches the language attribute to the helper.
	 * 
	 * @param language
	 *            Language code
	 */
	public void setLanguage(int language) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setLanguage", String.valueOf(language));
		}

		_helper.setLanguage(language);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setLanguage");
		}
	}
}
