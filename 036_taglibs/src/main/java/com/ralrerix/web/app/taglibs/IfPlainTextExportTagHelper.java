/*
 * Tests whether a named bean on the page is an export bean whose export format type is 1.
 * setBeanName stores the name, and checkCondition looks it up from the page root. A missing or
 * non-export bean is logged and gives false, while any exception is logged and rethrown as
 * MSTRCheckedException.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ExportBean;
import com.ralrerix.web.beans.WebComponent;

public class IfPlainTextExportTagHelper extends AbstractIfTagHelper {
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.IfPlainTextExportTagHelper";

	/**
	 * Starts empty rather than null, and cleanState does not reset it, so a reused helper keeps
	 * the last name.
	 */
	private String _beanName = "";

	@Override
	public void cleanState() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "cleanState");
		}
		super.cleanState();

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "cleanState");
		}
	}

	public void setBeanName(String val) {
		_beanName = val;
	}

	@Override
	public boolean checkCondition() throws MSTRCheckedException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "checkCondition");
		}
		boolean rc = false;
		if (_mstrPage == null) {
			return rc;
		}
		try {
			WebComponent comp = _mstrPage.getRoot().searchChild(_beanName);
			// instanceof is false for null, so a name with no matching component takes the warning
			// branch.
			if (comp instanceof ExportBean) {
				ExportBean exportBean = (ExportBean) comp;
				String exportFormatType = exportBean.getExportFormat().getExportFormatType();

				// format type 1 is the plain-text export
				rc = exportFormatType.equalsIgnoreCase(String.valueOf(1));
			} else {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "checkCondition", "CUSTOMIZATION: " + _beanName
						+ " is not a bean name value for the IfPlainTextExport tag (Page: "
						+ _mstrPage.getName() + "). Please review the documentation and replace it with a valid name.");
			}
		} catch (Exception ex) {
			Log.logger.logp(
					Level.WARNING,
					CLASS_NAME,
					"checkCondition",
					"Could not obtain bean (" + _beanName + ") value successfully"
							+ " (" + ex.getMessage()
							+ "). Method will default to false.");
			// The wrapped exception reaches the caller, and the finally block logs rc, still
			// false, on the way out.
			throw new MSTRCheckedException(ex);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "checkCondition", String.valueOf(rc));
			}
		}
		return rc;
	}
}
