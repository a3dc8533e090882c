/*
 * Reports the iframe flag of the current page's template as the tag condition, and holds no
 * attributes of its own beyond the base helper state.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.log.Level;

public class IfUseIframeTagHelper extends AbstractIfTagHelper {
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.IfUseIframeTagHelper";

	public void cleanState() {
		final String METHOD_NAME = "cleanState";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME);
		}
		super.cleanState();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	public boolean checkCondition() throws MSTRCheckedException {
		final String METHOD_NAME = "checkCondition";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME);
		}
		boolean result = false;
		// No page gives false; this return sits before the try, so the finally block does not run
		// and no exit trace is logged.
		if (_mstrPage == null) {
			return result;
		}

		try {
			result = _mstrPage.getTemplateInfo().getIframe();

		} catch (Exception e) {
			// A failure while reading template info is logged and rethrown wrapped; the finally
			// block still traces the exit with the current result.
			Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
					e.getMessage());
			throw new MSTRCheckedException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, METHOD_NAME,
						String.valueOf(result));
			}
		}
		return result;
	}
}
