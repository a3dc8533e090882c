package com.ralrerix.web.app.addons;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.SimpleList;

/**
 * This add on sets some execution flags and property filter on the report instance.
 */
@Deprecated()
public class PDFSetFlagsAddOn extends AbstractAppAddOn {
	private ReportBean _rb = null;
	private String beanName;
	private static final String CLASS_NAME = "com.ralrerix.web.app.addons.PDFSetFlagsAddOn";

	@Override
	public void preCollectData(PageComponent component) {
		final String METHOD_NAME = "preCollectData";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {component});
		}
		
		// The bean is looked up on every call; if beanName was never set or does not name a
		// ReportBean, the cast or the later calls will fail.
		_rb = (ReportBean) component.getRoot().searchChild(beanName);
		
		// Flags and filters are changed only when the component has an application context.
		if (component.getAppContext() != null){
			setReportFlags();
			setPropertySetFilter();
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}
	
	/**
	 * Sets the property filters on the report instance.
	 * <list>
	 * <li>Property set filter 4 - GeneralTemplateProperties, Template Formatting</li>
	 * <li>Property set filter 1 - WebProperties</li>
	 * </list>
	 */
	protected void setPropertySetFilter() {
		try
		{
			// Filter 4 is given "GeneralTemplateProperties" and "Template Formatting", and filter
			// 1 is given "WebProperties"; the filter lists are changed in place, so calling this
			// twice adds the same names twice.
			SimpleList l = _rb.getReportInstance().getPropertySetFilter(4);
			l.add("GeneralTemplateProperties");
			l.add("Template Formatting");
			l = _rb.getReportInstance().getPropertySetFilter(1);
			l.add("WebProperties");
		}
		catch (WebBeanException e)
		{		
			// A failure is only logged, so the page keeps going with whatever filters were already
			// set.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "setPropertySetFilter", e.getMessage(), e);
	
		}
	}
	

	/**
	 * Sets the report flags for PDF
	 * <list>
	 * <li>If execution flag 0x10000 is set, clear it</li>
	 * <li>and set result flag 0x100 instead</li>
	 * </list>
	 */
	protected void setReportFlags() {
		// The subtraction clears only that bit because the check guarantees it is set; for example
		// 0x10003 becomes 0x3, and the result flags gain 0x100.
		if ((_rb.getExecutionFlags() & 0x10000) != 0) {
			_rb.setExecutionFlags(_rb.getExecutionFlags() - 0x10000);
			_rb.setResultFlags(_rb.getResultFlags() | 0x100);
		}
	}

	/**
	 * Registers the name of the ReportBean
	 * @param beanName The name of the ReportBean
	 */
	public void setReportBean(String beanName) {
		final String METHOD_NAME = "setReportBean";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {beanName});
		}
		
		this.beanName = beanName;
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.addons.AbstractAppAddOn#getAddOnDescription()
	 */
	@Override
	public String getAddOnDescription() {
		final String METHOD_NAME="getAddOnDescription";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME);
		}
		
		String description = "This add on works on the ReportBean on the pdfSaveReportProperties page. It sets some execution flags and property filters on the report instance";
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME, description);
		}
		return description;
	}
}
