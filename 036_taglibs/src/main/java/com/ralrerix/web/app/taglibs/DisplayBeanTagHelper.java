/*
 * Renders the current page's web beans into a MarkupOutput for a JSP tag. If a bean name is set,
 * getContent looks that bean up by its path from the page root. Otherwise it joins the generated
 * output of every top-level child of the page. Tag attributes come in through the setters, and
 * cleanState resets them to their defaults. For a named Transformable bean, resolveStyleName may
 * replace the style attribute with a user preference, found through getBeanInfo and searchBeanInfo
 * over the page's bean-info tree, and getBeanMarkup then applies that style. Lookup failures are
 * logged, and are also written into the markup when the system preference renderExceptionInfo is
 * "1".
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebBeanInfo;
import com.ralrerix.web.app.WebBeanStyle;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PreferencesBean;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.SubscriptionFolderBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.TransformDoesNotExistException;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * 
 * JSPTag for displaying beans in the page. This Tag works ON the MstrPage
 * Object and will render the Markup created by the beans.
 *
 */
public class DisplayBeanTagHelper extends AbstractNoBodyTagHelper {

	// ///////////////////////////////////////////////////////////////////////////
	// PRIVATE CONSTANTS
	// ///////////////////////////////////////////////////////////////////////////
	private final static String CLASS_NAME = "com.ralrerix.web.app.taglibs.DisplayBeanTagHelper";

	// ///////////////////////////////////////////////////////////////////////////
	// PRIVATE ATTRIBUTES
	// ///////////////////////////////////////////////////////////////////////////

	private String _beanName = null;
	/**
	 * Alternate style name; resolveStyleName also uses it as the key into the bean's style list.
	 */
	private String _styleName = null;
	/**
	 * When true and the found bean is a SubscriptionFolderBean, its target is rendered instead of
	 * the folder.
	 */
	private boolean _getTarget = false;
	/**
	 * Passed to PreferencesBean.renderGroupsList, so it only matters when _renderGroupList is
	 * true.
	 */
	private boolean _ignoreCurrent = false;

	/**
	 * Makes a PreferencesBean render its groups list instead of its generated output; without a
	 * PreferencesBean it has no effect.
	 */
	private boolean _renderGroupList = false;

	/**
	 * Filter compared with each bean's XML status; 0 turns the filter off.
	 */
	private int _status = 0;

	// ///////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public void cleanState() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "cleanState");
		}
		// Parent state is cleared first, then each attribute goes back to the value of its field
		// initializer.
		super.cleanState();
		_beanName = null;
		_styleName = null;
		_getTarget = false;
		_ignoreCurrent = false;
		_renderGroupList = false;
		_status = 0;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "cleanState");
		}
	}

	@Override
	public MarkupOutput getContent() throws IOException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getContent");
		}
		// With no page, this empty output is returned and the tag writes nothing.
		MarkupOutput markup = WebBeanFactory.getInstance().newMarkupOutput();
		if (_mstrPage == null) {
			return markup;
		}

		Object bean = null;
		try {
			if (_beanName != null && _beanName.length() > 0) {
				// searchChild takes the full path from the page root; a null result leads to the
				// not-found handling below.
				bean = _mstrPage.getRoot().searchChild(_beanName);

				// If getTarget throws, only a warning is logged and bean still holds the folder
				// itself, so the folder is rendered instead.
				if (_getTarget && bean instanceof SubscriptionFolderBean) {
					try {
						bean = ((SubscriptionFolderBean) bean).getTarget();
					} catch (WebBeanException e) {
						Log.logger.logp(Level.WARNING, CLASS_NAME,
								"getContent",
								"Error while retrieving web bean: "
										+ e.getMessage(), e);
					}
				}

				if (bean != null) {
					final String stylename = resolveStyleName(_mstrPage
							.getAppContext());

					// With _status 0 any bean passes; with, say, 3 only a bean whose
					// getXMLStatus() returns 3 is rendered, and otherwise markup stays empty with
					// no message.
					if (_status == 0 || ((WebComponent) bean).getXMLStatus() == _status) {
						// Transformable bean 
						if (stylename != null && bean instanceof Transformable)
							markup = getBeanMarkup((WebComponent) bean,
									stylename);
						// Group Preference bean
						else if (bean instanceof PreferencesBean) {
							// The style path is taken first, so a PreferencesBean that is also
							// Transformable with a resolved style never reaches this branch.
							if (_renderGroupList)
								markup = ((PreferencesBean) bean)
										.renderGroupsList(_ignoreCurrent);
							else
								markup = ((WebComponent) bean)
										.generateOutput();
						} else
							// Non Preference bean
							markup = ((WebComponent) bean).generateOutput();
					}
				} else {
					Log
							.logger
							.logp(
									Level.WARNING,
									CLASS_NAME,
									"getContent",
									"Could not render bean '"
											+ _beanName
											+ "'. Bean wasn't found.");
					// The visible message needs renderExceptionInfo set to "1"; the warning above
					// is logged either way.
					if (shouldDisplayEror()) {
						markup
								.appendHtml("Could not find bean: '"
										+ _beanName
										+ "'. Please check the name of the bean, the name must include the complete bean's path starting from the path.");
					}
				}
			} else {
				// With no bean name, each direct child of the page is rendered in index order, its
				// output appended, and each one filtered by _status.
				for (int i = 0; i < _mstrPage.getChildCount(); i++) {
					bean = _mstrPage.getChild(i);
					if (_status == 0 || ((WebComponent) bean).getXMLStatus() == _status)
						markup.append(((WebComponent) bean).generateOutput());
				}
			}
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException from the lookup or rendering is logged, and whatever
			// markup was built so far is still returned.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getContent", e
					.getMessage(), e);
		}

		// Runs after the try block, so it also covers a lookup cut short by an exception; with
		// renderExceptionInfo "1", a bean that is not found gets both the inline message above and
		// this localized one.
		if (bean == null && _beanName != null && _beanName.length() > 0) {
			if (shouldDisplayEror()) {
				// The first "##" in the localized text is replaced by the bean name.
				final String message = _mstrPage.getBeanContext().getMessages()
						.getString("mstrWeb.4849").replaceFirst("##", _beanName);
				markup.appendHtml(message);
			}
			Log
					.logger
					.logp(Level.WARNING, CLASS_NAME, "getContent",
							"DisplayBean " + _beanName + " was not found");
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getContent");
		}

		return markup;
	}

	/**
	 * Only the exact value "1" of the system default preference renderExceptionInfo enables error
	 * text; a PreferencesException counts as disabled.
	 */
	private boolean shouldDisplayEror() {
		try {
			String value = PreferencesMgr.getInstance()
					.getSysDefaultPreferences().getValue("renderExceptionInfo");

			if (value.equals("1")) {
				return true;
			}

			return false;
		} catch (PreferencesException e) {
			return false;
		}
	}
	// ///////////////////////////////////////////////////////////////////////////
	// PROPERTIES SETUP METHODS
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Sets the name of the bean to display
	 *
	 * @param beanName
	 *            The bean name
	 */
	public void setBeanName(String beanName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setBeanName",
					"Property value", beanName);
		}
		_beanName = beanName;
	}

	/**
	 * Override the style with an alternate name.
	 *
	 * @param styleName
	 *            The name of the style to use
	 */
	public void setStyleName(String styleName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setStyleName",
					"Property value", styleName);
		}
		_styleName = styleName;
	}

	/**
	 * Get the target of SubscriptionFolderBean and display it. Only applies to
	 * SubscriptionFolderBean instances.
	 *
	 * @param getTarget
	 *            <code>true</code> if you want to get the target.
	 */
	public void setGetTarget(boolean getTarget) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setGetTarget",
					"Property value", String.valueOf(getTarget));
		}
		_getTarget = getTarget;
	}

	/**
	 * Ignore the current Group in the Preference Groups list. Only applies to
	 * Preference beans.
	 *
	 * @param ignoreCurrent
	 *            True or False.
	 */
	public void setIgnoreCurrent(boolean ignoreCurrent) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setIgnoreCurrent",
					"Property value", String.valueOf(ignoreCurrent));
		}
		_ignoreCurrent = ignoreCurrent;
	}
	
	/**
	 * Only beans whose XML status matches this value are rendered; 0 renders
	 * regardless of status.
	 *
	 * @param status
	 *            The XML status to match.
	 */
	public void setStatus(int status) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setStatus",
					"Property value", String.valueOf(status));
		}
		_status = status;
	}

	/**
	 * Render out the Preference Groups that this Group contains. 
	 * Only works for Preference beans.
	 *
	 * @param renderGroupList
	 *            <code>true</code> if you want to render Preference Group List.
	 */
	public void setRenderGroupList(boolean renderGroupList) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setRenderGroupList",
					"Property value", String.valueOf(renderGroupList));
		}
		_renderGroupList = renderGroupList;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// PRIVATE METHODS
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Generates the markup using the bean and style that was specified.
	 */
	private MarkupOutput getBeanMarkup(WebComponent bean, String styleName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getBeanMarkup", new Object[] {
					bean, styleName });
		}
		// Stays null if the bean is not Transformable; getContent only calls this for
		// Transformable beans.
		MarkupOutput buffer = null;

		if ((bean instanceof Transformable)) {
			try {
				final Transformable trBean = (Transformable) bean;

				//Added style too
				BeanHelper.addStyle(trBean, styleName);
				// The style is registered on the bean first, so transform can find it under the
				// same name.
				buffer = trBean.transform(styleName);

			} catch (KeyDoesNotExistException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getBeanMarkup",
						"Transform exception.", e);

				// Each failure replaces the output with a fresh MarkupOutput holding an error
				// display that names the bean and the style; a missing key or transform is logged
				// as WARNING, and any other exception as SEVERE.
				buffer = WebBeanFactory.getInstance().newMarkupOutput();
				HTMLHelper.displayError(
						buffer,
						CLASS_NAME,
						"getBeanMarkup",
						e,
						"Unexpected Error when displaying WebBean.",
						"Could not display \"" + bean.getName()
								+ "\" using \"" + styleName + "\" as style.");
			} catch (TransformDoesNotExistException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getBeanMarkup",
						"Transform exception.", e);
				buffer = WebBeanFactory.getInstance().newMarkupOutput();
				HTMLHelper.displayError(
						buffer,
						CLASS_NAME,
						"getBeanMarkup",
						e,
						"Unexpected Error when displaying WebBean.",
						"Could not display \"" + bean.getName()
								+ "\" using \"" + styleName + "\" as style.");

			} catch (Exception e) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "getBeanMarkup",
						"Transform exception.", e);
				buffer = WebBeanFactory.getInstance().newMarkupOutput();
				HTMLHelper.displayError(
						buffer,
						CLASS_NAME,
						"getBeanMarkup",
						e,
						"Unexpected Error when displaying WebBean.",
						"Could not display \"" + bean.getName()
								+ "\" using \"" + styleName + "\" as style.");
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getBeanMarkup", buffer);
		}

		return buffer;
	}

	/**
	 * Resolves the style name to use, checking if an alternate style was
	 * specified
	 *
	 * @param style
	 *            The current context
	 *
	 * @return The style name to use
	 */
	private String resolveStyleName(AppContext style) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "resolveStyleName", style);
		}
		
		// The tag attribute is the default; it is kept unless bean info, a matching style entry
		// and a non-empty preference name are all found.
		String outStyle = _styleName;

		final WebBeanInfo info = getBeanInfo(_beanName);
		if (info != null) {
			final WebBeanStyle wbStyle = info.getBeanStyleList().getWebBeanStyle(_styleName);

			if (wbStyle != null) {
				final Preferences userPrefs = style.getPreferences();

				String preferenceName = wbStyle.getPreferenceName();

				if (userPrefs != null && preferenceName != null
						&& preferenceName.length() > 0) {
					// Example: if the style entry names preference p and the user's preferences
					// hold "x" for p, "x" is returned in place of the attribute.
					outStyle = userPrefs.getValue(preferenceName);
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "resolveStyleName", outStyle);
		}
		
		return outStyle;
	}

	/**
	 * Depth-first, case-insensitive search of a bean-info subtree; returns the node itself when
	 * its name matches, else the first match among its children in list order, or null.
	 */
	private WebBeanInfo searchBeanInfo(String name, WebBeanInfo beanInfo) {

		WebBeanInfo wbInfo = null;

		if (!beanInfo.getName().equalsIgnoreCase(name)) {
			for (int i = 0; i < beanInfo.getChildrenBeans().size(); i++) {
				wbInfo = searchBeanInfo(name, (WebBeanInfo) beanInfo.getChildrenBeans().get(i));
				if (wbInfo != null)
					break;
			}
		} else {
			wbInfo = beanInfo;
		}
		return wbInfo;
	}

	/**
	 * Returns the BeanInfo of the Bean to be displayed.
	 *
	 * @param str The name of the bean
	 *
	 * @return The BeanInfo object.
	 */
	private WebBeanInfo getBeanInfo(String str) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getBeanInfo", str);
		}
		WebBeanInfo beanInfo = null;

		if (_mstrPage == null) {
			return beanInfo;
		}

		// Only the first dot-separated segment is searched for across the page's top-level bean
		// infos; each later segment is then looked up among the current node's children. Example:
		// "a.b.c" finds "a" anywhere in the trees, then its child "b", then that node's child "c".
		final StringTokenizer st = new StringTokenizer(str, ".");
		final String rootTag = st.nextToken();

		//search the top level bean which matches the distinguished token
		int i = 0;
		while (i < _mstrPage.getPageInfo().getWebBeanInfoList().size()) {
			beanInfo = searchBeanInfo(rootTag, (WebBeanInfo) _mstrPage
					.getPageInfo().getWebBeanInfoList().get(i));
			if (beanInfo != null)
				break;
			i++;
		}

		if (str.indexOf(".") > -1) {

			// The walk stops as soon as a step yields null, and null is returned.
			while (beanInfo != null && st.hasMoreTokens()) {
				// walk the tree
				beanInfo = (WebBeanInfo) beanInfo.getChildrenBeans().get(
						st.nextToken());
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getBeanInfo", beanInfo);
		}

		return beanInfo;
	}
}
