package com.ralrerix.web.app.addons;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.DocumentBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.preferences.Preferences;

/**
 * Sets the add to inbox execution flag on the document bean of the page.
 */
@Deprecated
public class DocumentSetFlagsAddOn extends AbstractAppAddOn {
	private static final String CLASS_NAME = "com.ralrerix.web.app.addons.DocumentSetFlagsAddOn";

	@Override
	public void preCollectData(PageComponent page) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "preCollectData", new Object[] { page });
		}

		// Assumes an app context exists; the preferences may still be null, which setAddToInbox
		// checks.
		Preferences pref = page.getAppContext().getPreferences();
		DocumentBean currentDocBean = getDocumentBean(page);

		if (currentDocBean != null) {
			setAddToInbox(currentDocBean, pref);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "preCollectData");
		}

	}

	@Override
	public String getAddOnDescription() {

		String addOnDesc = "";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getAddOnDescription");
		}

		addOnDesc = "This add on works on all the DocumentBeans on the page. It primarily sets the execution flags to add to inbox";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getAddOnDescription", addOnDesc);
		}

		return addOnDesc;
	}

	/**
	 * Get the document bean. Returns only the first document bean found.
	 *
	 * @param root
	 */
	private DocumentBean getDocumentBean(WebComponent root) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDocumentBean", new Object[] { root });
		}

		DocumentBean currentDocBean = null;
		// Depth-first, in child order; the search stops at the first DocumentBean, and nested
		// document beans below it are not searched.
		if (!(root instanceof DocumentBean)) {
			for (int i = 0; i < root.getChildCount(); i++) {
				WebComponent child = root.getChild(i);
				currentDocBean = getDocumentBean(child);

				if (currentDocBean != null) {
					break;
				}
			}
		}
		else {
			currentDocBean = (DocumentBean) root;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDocumentBean", currentDocBean);
		}

		return currentDocBean;
	}

	/**
	 * Sets the document bean to save to inbox when the inbox mode preference is on.
	 *
	 * @param docBean
	 * @param pref
	 */
	private void setAddToInbox(DocumentBean docBean, Preferences pref) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setAddToInbox", new Object[] { docBean, pref });
		}

		// Only the exact string "1" turns this on; a missing preference leaves the flag unchanged.
		if (pref != null
				&& "1".equals(pref.getValue("inboxMode"))) {
			// Ignore this if the feature is not available
			if (docBean.isFeatureAvailable("auto-add-history-list")) {
				// Only ever sets the flag to true; it is never cleared here.
				docBean.setSaveToInbox(true);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setAddToInbox");
		}

	}

}
