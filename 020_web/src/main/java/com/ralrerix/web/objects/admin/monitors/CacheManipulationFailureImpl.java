/*
 * Holds the details of one failed cache manipulation: the project DSSID and name come from the
 * constructor, and the cache ID and error information are read from an XML element's attributes in
 * handleTypeSpecific. The getters log at FINE and return the stored values, so getID returns null
 * until handleTypeSpecific has run.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

class CacheManipulationFailureImpl extends MonitorManipulationFailureImpl implements CacheManipulationFailure
{
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.CacheManipulationFailureImpl";

	private String cacheDSSID;
	private String projectDSSID;

	private String projectName;

	CacheManipulationFailureImpl(String projectDSSID, String projectName)
	{
		super(4);
		this.projectDSSID = projectDSSID;
		this.projectName = projectName;
	}

	public String getID()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getID", "Property value", cacheDSSID);
		}

		return cacheDSSID;
	}

	public String getProjectName()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getProjectName", "Property value", projectName);
		}

		return projectName;
	}

	public String getProjectDSSID()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getProjectDSSID", "Property value", projectDSSID);
		}

		return projectDSSID;
	}

	/**
	 * Lets the superclass read the shared error fields first, then stores the "id" attribute as
	 * the cache ID returned by getID.
	 */
	void handleTypeSpecific(SAXSupport collector, AttributesXt attr) throws SAXException
	{
		super.readErrorInfo(attr);
		cacheDSSID = attr.getStrValue("id");
	}
}
