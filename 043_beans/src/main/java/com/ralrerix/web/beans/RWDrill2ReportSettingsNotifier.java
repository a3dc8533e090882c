/*
 * Wraps the drill-to-report settings taken from the report bean's report source and passes every
 * getter and setter through to them. Each setter then calls setStaleAndClean(8192) on the report
 * bean, so any change to the drill settings is reported to the bean right away. Reads do not
 * notify the bean.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.RWDrill2ReportSettings;

import java.util.Map;

class RWDrill2ReportSettingsNotifier implements RWDrill2ReportSettings
{
	private ReportBeanImpl rb;
	private RWDrill2ReportSettings delegate;
	
	/**
	 * The delegate is fetched once here, so every later call on this wrapper reads and writes that
	 * same settings object.
	 */
	RWDrill2ReportSettingsNotifier(ReportBeanImpl rb)
	{
		this.rb = rb;
		delegate = this.rb.getWebObjectsFactory().getReportSource().getRWDrill2ReportSettings();
	}
	
	public void setDrillPathKey(String key)
	{
		delegate.setDrillPathKey(key);
		// Notification happens after the delegate is updated, so the bean sees the new value when
		// it reacts.
		rb.setStaleAndClean(8192);
	}
	
	public String getDrillPathKey()
	{
		return delegate.getDrillPathKey();
	}
	
	public void setDrillProperties(Map props)
	{
		delegate.setDrillProperties(props);
		rb.setStaleAndClean(8192);
	}
	
	public Map getDrillProperties()
	{
		return delegate.getDrillProperties();
	}
	
	public void setDrillElements(String[] elemKeys)
	{
		delegate.setDrillElements(elemKeys);
		rb.setStaleAndClean(8192);
	}
	
	public String[] getDrillElements()
	{
		return delegate.getDrillElements();
	}
	
	public void setRWMessageID(String id)
	{
		delegate.setRWMessageID(id);
		rb.setStaleAndClean(8192);
	}
	
	public String getRWMessageID()
	{
		return delegate.getRWMessageID();
	}
	
	public void setDrillToFixTemplate(boolean b)
	{
		delegate.setDrillToFixTemplate(b);
		rb.setStaleAndClean(8192);
	}
	
	public boolean getDrillToFixTemplate()
	{
		return delegate.getDrillToFixTemplate();
	}
	
	public void setNodeKey(String key)
	{
		delegate.setNodeKey(key);
		rb.setStaleAndClean(8192);
	}
	
	public String getNodeKey()
	{
		return delegate.getNodeKey();
	}
	
	public void setTreeType(int type)
	{
		delegate.setTreeType(type);
		rb.setStaleAndClean(8192);
	}
	
	public int getTreeType()
	{
		return delegate.getTreeType();
	}
	
	public void setGroupByElements(String[] elemKeys)
	{
		delegate.setGroupByElements(elemKeys);
		rb.setStaleAndClean(8192);
	}
	
	public String[] getGroupByElements()
	{
		return delegate.getGroupByElements();
	}
}
