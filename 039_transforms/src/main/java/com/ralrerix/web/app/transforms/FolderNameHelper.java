package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectsException;

import java.util.Locale;

/**
 * <p>This is the helper class for computing folder names shown in RalreRix Web.</p>
 *
 */
public class FolderNameHelper {

	private static final String CLASS_NAME="com.ralrerix.web.app.transforms.FolderNameHelper";
	
	/**
	 * <p>Gets the descriptor in the current user's locale.</p>
	 * @param comp the web component containing the bean context.
	 * @param id the ID of the string to retrieve
	 * @return the string from the messages file
	 */
	private static String getDescriptor(WebComponent comp, int id) {
		String retVal = "";
		BeanContext beanContext = comp.getBeanContext();
		Messages tempMessages = null;
		if (beanContext instanceof AppContext) {
			Locale tempLocale = ((AppContext) beanContext).getAppSessionManager().getActiveSession().getDisplayWebLocale().getLocale();
			tempMessages = beanContext.getMessagesManager().getMessages(tempLocale);
		}
		else {
			tempMessages = beanContext.getMessages();
		}
		
		if (beanContext != null && beanContext.getMessages() != null) {
			retVal = tempMessages.getString("mstrWeb." + id);
		}
		return retVal;
	}

	/**
	 * <p>Gets the special folder name if the name of the folder has special meaning (such as the
	 * public objects) and is internationalized.</p>
	 * @param folder the <code>WebFolder</code> object for which we are getting the name.
	 * @param comp the web component containing the bean context.
	 * @return the name to be displayed on Web UI or <code>null</code> if the folder is a user-defined one.
	 */
	static String getSpecialFolderNameDescription(WebFolder folder, WebComponent comp) {
		String retVal = null;
		try {
			// Check for the special names of the known folders:
			if (folder.isNamedFolder(7)) {
				retVal = getDescriptor(comp,2);
			}
			else if (folder.isNamedFolder(20)) {
				retVal = getDescriptor(comp,3);
			}
			else if (folder.isNamedFolder(16)) {
				retVal = getDescriptor(comp,5);
			}
			else if (folder.isNamedFolder(60)) {
				retVal = getDescriptor(comp,2918);
			}
			else if (folder.isNamedFolder(23)) {
				retVal = getDescriptor(comp,1380);
			}
			else if (folder.isNamedFolder(21)) {
	            retVal = getDescriptor(comp,4386);
	        }
	        else if (folder.isNamedFolder(22)) {
	            retVal = getDescriptor(comp,4387);
	        }
			else if (folder.isNamedFolder(4)) {
				retVal = getDescriptor(comp,1378);
			}
			else if (folder.isNamedFolder(9)) {
				retVal = getDescriptor(comp,1379);
			}
			else if (folder.isNamedFolder(95)) {
				retVal = getDescriptor(comp,11784);
			}

		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getSpecialFolderNameDescription", "Could not obtain information about folder name (" + e + "): " + e.getMessage());
		}
		
		return retVal;
	}
	
	/**
	 * <p>Gets the proper name of the given folder. This string is a combination of special folder
	 * names (e.g. Public Folders) and user-defined names.</p>
	 * @param folder the <code>WebFolder</code> object for which we are getting the name.
	 * @param comp the web component containing the bean context.
	 * @return the name to be displayed on Web UI.
	 */
	public static String getFolderName(WebFolder folder, WebComponent comp) {
		String retVal = null;
		retVal = getSpecialFolderNameDescription(folder, comp);
		
		if (retVal == null) {
			// This folder is not a special one. We accept it with whatever
			// name the user defined for it:
			retVal = folder.getDisplayName();
		}
	
		return retVal;
	}

	/**
	 * <p>Get the system folder name (if any) of the given folder. These names are 
	 * related with the special folders provided for all users of Web.</p>
	 * 
	 * @param folder the <code>WebFolder</code> object for which we are getting the name.
	 * @return the system name ID of the folder.
	 */
	static int getSysFolderName(WebFolder folder) {
		int retVal = 0;
		try {
			// Check for the special names of the known folders:
			if (folder.isNamedFolder(7)) {
				retVal = 7;
			}
			else if (folder.isNamedFolder(16)) {
				retVal = 16;
			}
			else if (folder.isNamedFolder(60)) {
				retVal = 60;
			}
			else if (folder.isNamedFolder(23)) {
				retVal = 23;
			}
			else if (folder.isNamedFolder(4)) {
				retVal = 4;
			}
			else if (folder.isNamedFolder(9)) {
				retVal = 9;
			}
			else if (folder.isNamedFolder(21)) {
				retVal = 21;
			}
			else if (folder.isNamedFolder(22)) {
				retVal = 22;
			}

		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getSysFolderName", "Could not obtain information about folder name (" + e + "): " + e.getMessage());
		}
		
		return retVal;
	}
}
