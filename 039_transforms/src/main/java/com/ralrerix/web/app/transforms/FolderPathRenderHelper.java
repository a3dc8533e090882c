package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.preferences.Preferences;

/**
 * Provides utility methods for selecting how a folderpath is rendered or for looking up foldertypes based on the display
 * names.
 **/
public class FolderPathRenderHelper {
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderPathRenderHelper";

	/**
	 * Returns <code>true</code> if the folder should be hidden. <code>false</code> otherwise.
	 * 
	 * @param folderObject
	 *            folder object
	 * @param name
	 *            folder display name
	 * @return a boolean value indicating whether the folder should be hidden.
	 */
	public static boolean isHiddenFolder(WebFolder folderObject, String name) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isHiddenFolder", new Object[] { folderObject, name });
		}

		// A null folder is never hidden, even with an empty name. A non-null folder is hidden when
		// it is flagged hidden or its name is null or empty.
		return ((folderObject != null) && (folderObject.isHidden() || (name == null) || (name.length() == 0)));
	}

	/**
	 * Returns <code>true</code> if the folder name should be rendered. <code>false</code> otherwise.
	 * 
	 * @param folderObject
	 *            folder object
	 * @return a boolean value indicating whether the folder name should be rendered.
	 */
	public static boolean isShowFolderName(WebFolder folderObject) {
		return ((folderObject != null) && ((folderObject.getAccessGranted() & 1) != 0));
	}

	/**
	 * Returns <code>true</code> if the folder link should be rendered. <code>false</code> otherwise.
	 * 
	 * @param folderObject
	 *            folder object
	 * @return a boolean value indicating whether the folder link should be rendered.
	 */
	public static boolean isShowFolderLink(WebFolder folderObject) {
		// A link needs access bit 4 on top of bit 1. Access 5 shows a link, while access 1 shows
		// only the name. A null folder fails the first test, so the second call is never reached.
		return (isShowFolderName(folderObject) && ((folderObject.getAccessGranted() & 4) != 0));
	}

	/**
	 * Returns the name of the special runtime folder; otherwise <code>null</code>.
	 * 
	 * @param folderObject
	 *            folder object
	 * @param context
	 *            application context
	 * @param applyCurrentName
	 *            a flag that indicates whether the current name should be returned if the current folder does not have a
	 *            special name
	 * @param currentName
	 *            the current name of the folder.
	 * @return Returns the name of the special runtime folder; if there is no special runtime folder, returns
	 *         <code>null</code>.
	 */
	public static String getSpecialFolderName(WebFolder folderObject, AppContext context,
			boolean applyCurrentName, String currentName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.entering(CLASS_NAME, "getSpecialFolderName", new Object[] { folderObject, context, String
							.valueOf(applyCurrentName), currentName });
		}

		String name = null;

		String customSharedReportsFolderID = getCustomSharedReportsFolderID(context);
		// A case-insensitive match on the configured shared reports folder ID returns that label
		// at once, before any named-folder checks.
		if (folderObject.getID().equalsIgnoreCase(customSharedReportsFolderID)) {
			return getDescriptor(2, context);
		}
		try {
			if (folderObject.isNamedFolder(7)) {
				// Named folder 7 gets the label only when no custom ID is configured or its ID
				// matches exactly. Otherwise the name stays null.
				if ((StringUtils.isEmpty(customSharedReportsFolderID)) || (folderObject.getID().equals(customSharedReportsFolderID))) {
					name = getDescriptor(2, context);
				}
			} else if (folderObject.isNamedFolder(16)) {
				name = getDescriptor(5, context);
			} else if ((folderObject.isNamedFolder(60)) || (folderObject.isNamedFolder(90))) {
				name = getDescriptor(2918, context);
			} else if (folderObject.isNamedFolder(20)) {
				name = getDescriptor(3, context);
			} else if (folderObject.isNamedFolder(15)) {
				name = getDescriptor(5233, context);
			} else if (applyCurrentName) {
				name = currentName;
			} else {
				name = null;
			}
		} catch (WebObjectsException e) {
			// A failed lookup gives null, even when applyCurrentName is set.
			name = null;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getSpecialFolderName");
		}

		return name;
	}

	/**
	 * Looks up the folder type from the specified label.
	 * 
	 * @param label
	 *            the display name of the folder
	 * @param context
	 *            the application context
	 * @param defaultToFolderType
	 *            if true, defaults to folder type 39 when no folder is identified, otherwise uses 0
	 * @return the type of folder
	 */
	public static int lookupFolderType(String label, AppContext context, boolean defaultToFolderType) {
		// Reverse of getSpecialFolderName. Labels are compared exactly and in this order. The
		// label shared by folders 60 and 90 always maps back to 60. Without a context, every
		// descriptor is "[na]", so the label "[na]" returns 7.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "lookupFolderType", new Object[] { label, context,
					String.valueOf(defaultToFolderType) });
		}

		if (getDescriptor(2, context).equals(label)) {
			return 7;
		}
		if (getDescriptor(5, context).equals(label)) {
			return 16;
		}
		if (getDescriptor(2918, context).equals(label)) {
			return 60;
		}
		if (getDescriptor(3, context).equals(label)) {
			return 20;
		}
		if (getDescriptor(5233, context).equals(label)) {
			return 15;
		}
		if (defaultToFolderType) {
			return 39;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "lookupFolderType");
		}

		return 0;
	}

	private static String getCustomSharedReportsFolderID(AppContext context) {
		// Null when there is no context or no preferences.
		String folderID = null;
		if (context != null) {
			Preferences p = context.getPreferences();
			if (p != null) {
				folderID = p.getValue("sharedReportsFolderID");
			}
		}

		return folderID;
	}

	/**
	 * @param preference
	 *            number of the "mstrWeb." message
	 * @param context
	 *            application context
	 * @return String label for the message
	 */
	private static String getDescriptor(int preference, AppContext context) {
		// For example, 2918 becomes the key "mstrWeb.2918".
		return getDescriptor("mstrWeb." + preference, context);
	}

	/**
	 * @param pref
	 *            message key
	 * @param _appContext
	 *            application context
	 * @return String label for the message key, or "[na]" without a context
	 */
	private static String getDescriptor(String pref, AppContext _appContext) {
		String str = "[na]";
		if (_appContext != null) {
			str = _appContext.getMessages().getString(pref);
		}
		return str;
	}
}
