package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.SAXException;

/**
 * 
 * Implementation of the interface CacheDetails.
 * 
 */
class CacheDetailsImpl extends CacheImpl implements CacheDetails
{
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.CacheDetailsImpl";

	private String fileName;
	private String waitingList;
	private Date lastLoadTime;

	public CacheDetailsImpl(String name, WebObjectsFactory woFactory, int status)
	{
		super(name, woFactory, status);
	}

	/**
	 * Returns the load locale of the data cached.
	 * 
	 * @return The load locale.
	 */
	public Locale getDataLocale()
	{
		// Returns the same value as getLocale, inherited from CacheImpl, under the CacheDetails
		// method name.
		return this.getLocale();
	}

	/**
	 * Returns the file name for disk cache.
	 * 
	 * @return The disk file name.
	 */
	public String getFileName()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getFileName",
					"Property value", fileName);
		}
		return fileName;
	}

	/**
	 * Returns the waiting list for the cache.
	 * 
	 * @return The waiting list as a String.
	 */
	public String getWaitingList()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getWaitingList",
					"Property value", waitingList);
		}
		return waitingList;
	}

	/**
	 * Returns the last load time as a Date.
	 * 
	 * @return A Date containing the last load time.
	 */
	public Date getLastLoadTime()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getLastLoadTime",
					"Property value", lastLoadTime);
		}
		return lastLoadTime;
	}

	void handleCacheInfo(SAXSupport saxs, AttributesXt atts)
			throws SAXException, WebObjectsException
	{
		// Superclass attributes are read first, so a later date parse failure still leaves them
		// set.
		super.readCacheAttributes(atts);
		// Missing "fn" or "wl" attributes leave the field null.
		fileName = atts.getStrValue("fn", null);
		waitingList = atts.getStrValue("wl", null);
		// fileName and waitingList are already assigned at this point. A parse failure leaves
		// lastLoadTime at its previous value.
		try
		{
			lastLoadTime = MonitorUtils.parseDateTime(atts.getStrValue("ltm",
					null));
		} catch (ParseException pe)
		{
			// ParseException is not among the declared exceptions, so it is wrapped, logged at
			// SEVERE, and rethrown to the SAX caller.
			SAXSupportException saxsEx = new SAXSupportException(pe);
			Log.logger
					.logp(Level.SEVERE, CLASSNAME, "handleCacheInfo",
							"EXCEPTION", saxsEx);
			throw saxsEx;
		}
	}

}
