/*
 * Before data collection, walks every component below the page depth-first and overwrites the
 * result flags of each report bean that has no error info with one fixed value. preCollectData
 * starts the walk from the page's children, and getReportBean recurses through each component's
 * children.
 */
package com.ralrerix.web.app.addons;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebComponent;

/**
 * Set the result flags of the report beans on the page when performing SaveAs
 */
@Deprecated
public class SaveAsReportFlagsAddOn extends AbstractAppAddOn {
	/**
	 * Used as the source class in the entering and exiting trace calls, which run only when FINE
	 * logging is enabled.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.addons." + SaveAsReportFlagsAddOn.class.getSimpleName();

	/**
	 * @see com.ralrerix.web.app.addons.AbstractAppAddOn#getAddOnDescription()
	 */
	@Override
	public String getAddOnDescription() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getAddOnDescription");
		}
		
		String desc = "This add on works on all the report beans on the page. It sets the result flag to EnumDSSXMLResultFlags.DssXmlResultMinimal";
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getAddOnDescription", desc);
		}
		
		return desc;
	}
	
	
	@Override
	public void preCollectData(PageComponent appComponent) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "preCollectData", new Object[]{appComponent});
		}
		int cnt = appComponent.getChildCount();
		
		// The page component itself is not tested; only its descendants are.
		for (int i = 0; i < cnt; i++) {
			getReportBean(appComponent.getChild(i));
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "preCollectData");
		}
	}
	
	private static void getReportBean(WebComponent cmp) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getReportBean", new Object[]{cmp});
		}
		
		if (cmp instanceof ReportBean) {
			ReportBean rb = (ReportBean) cmp;
			
			// A bean with error info keeps its flags, but its children are still visited below.
			if (rb.getErrorInfo() == null) {
				setReportResultFlags(rb);
			}
		}
		
		int cnt = cmp.getChildCount();
		
		for (int i = 0; i < cnt; i++) {
			getReportBean(cmp.getChild(i));
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getReportBean");
		}
	}
	
	private static void setReportResultFlags(ReportBean rb) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setReportResultFlags", new Object[]{rb});
		}
		
		// Replaces all existing flags rather than adding to them, so any bits set earlier are
		// lost.
		rb.setResultFlags(5767168);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setReportResultFlags");
		}
	}
}
