package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PageComponent;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;

/**
 * The shortcutOptions tag is used with the shortcutElement tag to render multiple shortcuts to other pages
 *
 */
public class ShortcutOptionsTag extends AbstractBodyTag {

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ShortcutOptionsTag";		//$NON-NLS-1$
	private static final long serialVersionUID = -27596434004236147L;

	/**
	 * Transient, so after deserialization this is null until getHelper recreates it; the setters
	 * below read it directly and depend on the constructor having set it.
	 */
	private transient ShortcutTagHelper _helper;

	/**
	 * Constructor for the ShortcutOptionsTag class.  Initializes the helper class
	 */
	public ShortcutOptionsTag() {
		_helper = new ShortcutTagHelper();
	}

	@Override
	public int doStartTag() throws JspException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "doStartTag");								//$NON-NLS-1$
		}

		// The helper draws its shortcuts from the page component stored under "mstrPage"; it is
		// reset on every start so a reused tag instance sees the current request.
		PageComponent pageComponent = (PageComponent)pageContext.getRequest().getAttribute("mstrPage");	//$NON-NLS-1$
		_helper.setPageComponent(pageComponent);

		// Determine if there is another shortcut to process.
		// If there are then we will included the body so
		// that the shortcut Element tag can render its properties.
		int result = SKIP_BODY;
		// nextElement advances the helper to the first shortcut; with none, the body is skipped
		// and nothing is rendered.
		if (_helper.nextElement()) {
			// Buffered so doAfterBody can pass the rendered body through the helper before it
			// reaches the page.
			result = EVAL_BODY_BUFFERED;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "doStartTag", String.valueOf(result));		//$NON-NLS-1$
		}
		return result;
	}

	@Override
	public int doAfterBody() throws JspException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "doAfterBody");						//$NON-NLS-1$
		}

		try {
			JspWriter parentOut = getPreviousOut();
			BodyContent bodyContent = getBodyContent();
			// Output goes to the enclosing writer because the current one is the body buffer; the
			// buffer is then cleared so the next pass does not repeat this shortcut's markup.
			parentOut.println(_helper.processShortcutBody(bodyContent.getString()));
			bodyContent.clearBody();
		} catch (Exception e) {
			// Any failure is logged and the loop still advances, so one bad shortcut does not stop
			// the rest.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "doAfterBody", e.getMessage());												//$NON-NLS-1$
		}

		// Determine if there is another shortcut to process.
		// If there are then we will included the body
		// again so that the shortcut Element tag can
		// render its properties.
		int result = SKIP_BODY;
		// Each true result yields one more body pass, so the body runs once per shortcut.
		if (_helper.nextElement()) {
			result = EVAL_BODY_AGAIN;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "doAfterBody", String.valueOf(result));		//$NON-NLS-1$
		}
		return result;
	}

	@Override
	public AbstractBodyTagHelper getHelper() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);		//$NON-NLS-1$ //$NON-NLS-2$
		}

		// The helper field is transient and may be uninitialized; create it on demand.
		if (_helper == null) {
			// Children call this through findAncestorWithClass, so it must never return null.
			_helper = new ShortcutTagHelper();
		}

		return _helper;
	}

	/**
	 * Sets the shortcutClass value.
	 * @param shortcutClass      CSS class for shortcuts
	 * @jsp.attribute description="CSS Class for shortcuts" required="false" rtexprvalue="true"
     */
	public void setShortcutClass(String shortcutClass) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setShortcutClass", shortcutClass);		//$NON-NLS-1$
		}
		// Called before doStartTag, so the class applies to every shortcut rendered by this tag.
		_helper.setNormalClass(shortcutClass);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setShortcutClass");						//$NON-NLS-1$
		}
	}

	/**
	 * Sets the shortcutSelectedClass value.
	 * @param selectedClass      CSS class for selected shortcut
	 * @jsp.attribute description="CSS Class for selected shortcut" required="false" rtexprvalue="true"
     */
	public void setShortcutSelectedClass(String selectedClass) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setShortcutSelectedClass", selectedClass);	//$NON-NLS-1$
		}
		_helper.setSelectedClass(selectedClass);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setShortcutSelectedClass");					//$NON-NLS-1$
		}
	}

	/**
	 * Sets the shortcut 'type' parameter.
	 * @param type      type of shortcut
	 * @jsp.attribute description="The shortcut type" required="false" rtexprvalue="true"
     */
	public void setType(String type) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setType", type);		//$NON-NLS-1$
		}
		_helper.setType(type);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setType");				//$NON-NLS-1$
		}
	}

	/**
	 * Sets the shortcut 'ucase' parameter.
	 * @param ucase      Sets the 'ucase' property of the shortcuts
	 * @jsp.attribute description="The shortcut ucase property" required="false" rtexprvalue="true"
     */
	public void setUcase(boolean ucase) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setUcase", String.valueOf(ucase));		//$NON-NLS-1$
		}
		_helper.setUcase(ucase);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setUcase");							//$NON-NLS-1$
		}
	}

	/**
	 * Sets the shortcut 'selected' parameter.
	 * @param selected      shortcut to mark as selected
	 * @jsp.attribute description="The shortcut to mark as selected" required="false" rtexprvalue="true"
     */
	public void setSelected(String selected) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setSelected", selected);		//$NON-NLS-1$
		}
		_helper.setSelectedShortcut(selected);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setSelected");							//$NON-NLS-1$
		}
	}
}
