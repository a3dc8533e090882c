/*
 * Before data collection, looks up an options bean and a report bean by name under the page root
 * and updates the page from them. setTitle chooses the page title descriptor from the options
 * bean's group and print, PDF or export flags. setFlags runs only when both beans are found, and
 * replaces the report bean's result flags with ones computed by ExportBeanHelper. If the options
 * bean is missing nothing changes, even when the report bean exists. The name setters must run
 * before preCollectData.
 */
package com.ralrerix.web.app.addons;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.DirectExportBean;
import com.ralrerix.web.app.beans.OptionsBean;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebComponent;

/**
 * The OptionsAddOn is responsible for populating the report bean 
 * with flags and setting titles for the printing and exporting options pages.
 */
public class OptionsAddOn extends AbstractAppAddOn
{
	private String _optionsBeanName = "";
	private String _reportBeanName = "";
	/**
	 * Compared ignoring case with the options bean's current group; a match selects the header and
	 * footer title over every other choice.
	 */
	private String _groupName = "";

	public OptionsAddOn()
	{
	}

	public void preCollectData(PageComponent context)
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"preCollectData", new Object[]{context});

		// The casts throw ClassCastException if a component found under a name is not of the
		// expected bean type.
		OptionsBean optionsBean = (OptionsBean)context.getRoot().searchChild( _optionsBeanName );
		ReportBean reportBean = (ReportBean)context.getRoot().searchChild( _reportBeanName );
		if(optionsBean != null) {
			setTitle(optionsBean, context);
			if(reportBean != null) {
				setFlags(optionsBean, reportBean);
			}
		}

		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME,"preCollectData");
		}
	}

	private void setFlags(OptionsBean optionsBean, ReportBean reportBean)
	{
		// The report bean's result flags are replaced by a value ExportBeanHelper computes from
		// that same bean.
		reportBean.setResultFlags(ExportBeanHelper.getExportReportResultFlags(reportBean));
	}

	private void setTitle(OptionsBean optionsBean, PageComponent context)
	{
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME,"setTitle", new Object[]{optionsBean, context});
		}

		if(optionsBean != null)
		{
			// Checked first, so the header and footer editor title overrides the print, PDF and
			// export titles.
			if ( optionsBean.getCurrentGroup() != null &&
					optionsBean.getCurrentGroup().equalsIgnoreCase( _groupName ) )
			{
				context.setTitle(context.getDescriptor(1931));
			}
			else
			{
				// When options are hidden no title is set here and the page keeps its current one;
				// otherwise print, PDF and export are tested in that order and the first set flag
				// wins.
				if(optionsBean.getShowOptions())
				{
					if(optionsBean.getUseForPrint())
					{
						context.setTitle(context.getDescriptor(252));
					}
					else if(optionsBean.getUseForPDF())
					{
						// PDF used for printing gets the print title (252) unless a direct-export
						// child is on; PDF print with direct export on gets 1998, the same as
						// plain PDF.
						if (optionsBean.getUseForPDFPrint() && !isDirectExport(optionsBean))
						{
							context.setTitle(context.getDescriptor(252));
						}
						else
						{
							context.setTitle(context.getDescriptor(1998));
						}
					}
					else if(optionsBean.getUseForExport())
					{
						context.setTitle(context.getDescriptor(971));
					}
				}
			}
		}

		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"setTitle");
	}

	public String getAddOnDescription() {
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME,"getAddOnDescription");
		}

		String temp = "This add on takes care of setting the title of the " +
						"HTML page for the print and PDF options page when " +
						"it is invoked from the report page. It also takes " +
						"care of setting the title of the header footer editor " +
						"page for the print and pdf options.";

		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"getAddOnDescription",temp);

		return temp;
	}

	/**
	 * Sets the name of the optionsbean
	 * @param optionsBeanName
	 * @deprecated - use setOptionsBeanName instead
	 */
	@Deprecated
	public void setBeanName( String optionsBeanName )
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"setBeanName",new Object[]{optionsBeanName});

		// Shares _optionsBeanName with setOptionsBeanName, so whichever of the two runs last
		// decides the name.
		_optionsBeanName = optionsBeanName;

		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"setBeanName");
	}
	
	/**
	 * Sets the name of the report bean
	 * @param reportBeanName
	 */
	public void setReportBeanName( String reportBeanName )
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"setReportBeanName",new Object[]{reportBeanName});

		_reportBeanName = reportBeanName;

		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"setReportBeanName");
	}
	
	/**
	 * Sets the name of the optionsbean
	 * @param optionsBeanName
	 */
	public void setOptionsBeanName( String optionsBeanName )
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"setOptionsBeanName",new Object[]{optionsBeanName});

		_optionsBeanName = optionsBeanName;

		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"setOptionsBeanName");
	}



	/**
	 * Sets the group which represents the header and footer editor for print options.
	 * ie: reportPDFHeaderFooterGroup
	 * @param groupName
	 */
	public void setPrintHeaderFooterGroupName( String groupName )
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"setPrintHeaderFooterGroupName",new Object[]{groupName});

		_groupName = groupName;

		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"setPrintHeaderFooterGroupName");
	}

	/**
	 * Only direct children are examined, and the first DirectExportBean found decides; with none,
	 * the result is false.
	 */
	private boolean isDirectExport(OptionsBean optionsBean) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"isDirectExport");

		DirectExportBean directExport = null;
		for(int i=0; i < optionsBean.getChildCount(); i++) {
			WebComponent c = optionsBean.getChild(i);
			if(c instanceof DirectExportBean) {
				directExport = (DirectExportBean)c;
				break;
			}
		}
		boolean isDirectExport = (directExport != null && directExport.getDirectExport());
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"isDirectExport", String.valueOf(isDirectExport));
		
		return isDirectExport;
	}
	private static final String CLASS_NAME = "com.ralrerix.web.app.addons.OptionsAddOn";
}
