/*
 * Decides whether an administration page is shown for the current session. The result is true for
 * an admin user, or for a non-admin user whose project list is null or empty, and false in every
 * other case.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.WebAppSessionManager;

import java.util.ArrayList;

/**This class is the helper class of tag component IfShowAdminPage.
 * This tag is used to determine whether to show an administration page.
 */
public class IfShowAdminPageTagHelper extends AbstractIfTagHelper{
	private static final String CLASS_NAME="com.ralrerix.web.app.taglibs.IfShowAdminPageTagHelper";
	
	public void cleanState() {
		final String METHOD_NAME="cleanState";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME);
		}
		super.cleanState();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	public boolean checkCondition() throws MSTRCheckedException {
		boolean result=false;
		// With no page the result is false, and it is returned before the entry trace, so FINE
		// logs show no record of this call.
		if (_mstrPage==null) {
			return result;
		}
		final String METHOD_NAME="checkCondition";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME);
		}
		try {
			WebAppSessionManager appSessionManager=_mstrPage.getAppContext().getAppSessionManager();
			if (appSessionManager!=null) {
				if (appSessionManager.isAdminUser()) {
					result=true;
				}
				else {
					try {
						ArrayList projectsList = appSessionManager.getProjectsList();
						// A non-admin user passes only when there are no projects: a null list or
						// a list of size 0 gives true, and any listed project leaves the result
						// false.
						if (projectsList==null || projectsList.size()==0) {
							result=true;
						}
					}
					catch (WebAppException e) {
						// If the project list cannot be read, the page is hidden and the error is
						// not passed on.
						result=false;
					}
				}
			}
		}
		catch (Exception e) {
			// Any other exception from the try body is logged as a warning and rethrown wrapped,
			// so callers only ever see MSTRCheckedException.
			Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, e.getMessage());
			throw new MSTRCheckedException(e);
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(result));
			}
		}
		return result;
	}
}
