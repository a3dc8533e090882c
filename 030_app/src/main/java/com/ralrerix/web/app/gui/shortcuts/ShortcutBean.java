package com.ralrerix.web.app.gui.shortcuts;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.ConfigurationValue;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.tags.Tag;

/**
 * Presentation class. Renders the shortcut's base bean, using the configured bean style if there is one.
 */
public class ShortcutBean extends AbstractShortcut {

	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.shortcuts.ShortcutBean";

	/**
	 * Render the shortcut's bean. If the shortcut has a "bean-style" attribute, the bean is transformed with that style.
	 *
	 * @param mo
	 * The output will be appended to this
	 * @return Returns <code>true</code> if this shortcut was rendered
	 */
	public boolean renderElement(MarkupOutput mo) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderElement", mo);
		}

		WebComponent rootWebComponent = getFeaturesRoot();
		// Marked changed so the bean produces fresh output instead of reusing earlier markup.
		rootWebComponent.setChanged(true); // make sure the bean is re-generated

		try {

			ConfigurationValue btc = _config.getAttribute("bean-style");
			if (btc != null) {
				// A bean style requires the component to be Transformable; if it is not, the cast
				// fails and the fallback message below is rendered.
				Transformable tf = (Transformable)rootWebComponent;

				BeanHelper.addStyle(tf, (String)btc.getValue());
				mo.append(tf.transform((String)btc.getValue()));
			} else {
				mo.append(rootWebComponent.generateOutput());
			}

		} catch (Exception e) {
			// Could not render bean
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderElement", e.getMessage(), e);
			// Any render failure is logged and replaced by a div message; the method then returns
			// false so callers know the bean itself was not rendered.
			Tag rnd = getTagsFactory().newDivTag();

			String popupText = "*Could not render shortcut for bean '##', please contact the administrator.*";
			// The localized message is used when available, else the built-in text; "##" is
			// replaced by the component name.
			if (this._appContext != null && this._appContext.getMessages() != null)
				popupText = this._appContext.getMessages().getString("mstrWeb.3615");

			popupText = StringUtils.replaceString(popupText, "##", rootWebComponent.getName());

			rnd.getContent().append(popupText);
			rnd.render(mo);
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "renderElement");
			}
			return false;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderElement");
		}

		return true;
	}
}
