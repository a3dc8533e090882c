package com.ralrerix.web.beans;

import com.ralrerix.web.objects.rw.Report2RWSettings;

/**
 * Wraps the default Report 2.0 to RW Settings in order to notify the RWBean of any changes to those
 * settings.
 */
class Report2RWSettingsNotifier implements Report2RWSettings
{

	/**
	 * Construct the instance.
	 * 
	 * @param rwb the RWBean that should be notified of any changes.
	 */
	Report2RWSettingsNotifier(RWBeanImpl rwb)
	{
		_rwb = rwb;
		// The delegate is fetched once, here. Every get and set goes through that same instance.
		_delegate = _rwb.getWebObjectsFactory().getRWSource().getReport2RWSettings();
	}
	
	
	public void setReportID(String reportID)
	{
		_delegate.setReportID(reportID);
		// Notifies only after the delegate holds the new value. Only report ID and message ID
		// changes notify the bean; the other setters just forward.
		_rwb.reportSettingsConfigured();
	}


	public String getReportID()
	{
		return _delegate.getReportID();
	}


	public void setMessageID(String messageID)
	{
		_delegate.setMessageID(messageID);
		_rwb.reportSettingsConfigured();
	}


	public String getMessageID()
	{
		return _delegate.getMessageID();
	}


	public void setStateID(int stateID)
	{
		// Changing the state ID does not notify the bean.
		_delegate.setStateID(stateID);		
	}


	public int getStateID()
	{
		return _delegate.getStateID();
	}


	public void setDisplayMode(int displayMode)
	{
		_delegate.setDisplayMode(displayMode);
	}


	public int getDisplayMode()
	{
		return _delegate.getDisplayMode();
	}


	public int getIDType()
	{
		return _delegate.getIDType();
	}

	public Integer getCreationFlags()
	{
		return _delegate.getCreationFlags();
	}

	public String getTemplateID()
	{
		return _delegate.getTemplateID();
	}

	public void setCreationFlags(int creationFlags)
	{
		_delegate.setCreationFlags(creationFlags);		
	}

	public void setTemplateID(String templateID)
	{
		_delegate.setTemplateID(templateID);
	}

	
	
	/**
	 * The RWBean to be notified of any changes.
	 */
	private RWBeanImpl _rwb;
	
	/**
	 * The actual Report 2.0 settings.
	 */
	private Report2RWSettings _delegate;

}
