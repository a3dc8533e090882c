package com.ralrerix.web.app.addons;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.ReportBean;

public class SaveReportPropertiesAddOn extends AbstractAppAddOn{

	private static final String CLASS_NAME = "com.ralrerix.web.app.addons." + SaveReportPropertiesAddOn.class.getSimpleName();
	private ReportBean _reportBean = null;
	private String _reportBeanName = ""; 


	/**
	 * @see com.ralrerix.web.app.addons.AbstractAppAddOn#getAddOnDescription()
	 */
	@Override
	public String getAddOnDescription() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getAddOnDescription");
		}

		String desc = "This add on works on the SaveReportProperties page. It sets the result flag to remove EnumDSSXMLResultFlags.DssXmlResultGrid";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getAddOnDescription", desc);
		}

		return desc;
	}

	/**
	 * Sets the result flags of the named report bean.
	 * @param appComponent App Tree that represents the Interface
	 */
	@Override
	public void preCollectData(PageComponent appComponent)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "preCollectData", new Object[]{appComponent});
		}

		// Stored in a field, so it holds the bean from the last call; a missing name gives null,
		// which setReportFlags ignores.
		_reportBean = (ReportBean)appComponent.getRoot().searchChild(_reportBeanName);
		// set the results flags
		if (appComponent.getAppContext() != null) {
			setReportFlags(_reportBean);        	
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "preCollectData");
		}
	}



	/**
	 * Only bit 0x20000 is cleared; all other result flags are kept.
	 */
	private void setReportFlags(ReportBean gridBean)
	{
		// only set the report flags for view mode 1
		if(gridBean != null
				&& gridBean.getViewMode() == 1)
		{
			// just remove the grid flag
			gridBean.setResultFlags( (gridBean.getResultFlags() & (~0x20000 ))); 
		}
	}

	/**
	 * @param _reportBeanName the report bean name to set
	 */
	public void setReportBeanName(String _reportBeanName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setReportBeanName", new Object[]{_reportBeanName});
		}

		this._reportBeanName = _reportBeanName;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setReportBeanName");
		}
	}

}
