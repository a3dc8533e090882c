/*
 * Extends the generic cache record with cube-specific data taken from the same XML element.
 * readCacheAttributes adds the last update job id and, when hasDetails() is true, the file name,
 * warehouse login id, open view count and data locales. handleCacheInfo, also only with details,
 * installs a handler that parses a "qstats" child into QueryStatsImpl. Getters return the parsed
 * fields, which stay null or zero when details are absent.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.xml.sax.SAXException;

class CubeCacheImpl extends CacheImpl implements CubeCache {
	private String cubeDefID;
	private int lastUpdateJob;
	private String fileName;
	private int openViewCount;
	private String warehouseDBLoginID;
	private QueryStatsImpl queryStats;
	private List<Locale> dataLocales;
	
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.CubeImpl";

	CubeCacheImpl(String cubeName, WebObjectsFactory objFactory, int hmServerMode) {
		super(cubeName, objFactory, hmServerMode);
		// Marks this cache as the cube kind for CacheImpl code that reads cacheType.
		cacheType = 3;
	}

	public String getCubeDefID() {
		return cubeDefID;
	}

	public int getLastUpdateJob() {
		return lastUpdateJob;
	}

	public String getFileName() {
		return fileName;
	}

	public int getOpenViewCount() {
		return openViewCount;
	}
	
	public String getWarehouseDBLoginID() {
		return warehouseDBLoginID;
	}

	public QueryStats getQueryStats() {
		return queryStats;
	}
	
	/**
	 * @see com.ralrerix.web.objects.admin.monitors.CubeCache#getDataLocale()
	 */
	public Locale getDataLocale() {
		// Returns the inherited locale, which is separate from the list built from "dl".
		return getLocale();
	}
	
	@Override
	public List<Locale> getDataLocales() {
		return dataLocales;
	}
	
	void handleCacheInfo(SAXSupport parser, AttributesXt attrs)
		throws SAXException, WebObjectsException {
		super.handleCacheInfo(parser, attrs);
		
		if(hasDetails()) {
			new CubeDetailsHandler(parser);
		}
	}
	
	void readCacheAttributes(AttributesXt attrs)
		throws SAXSupportException, WebObjectsException {
		super.readCacheAttributes(attrs);
		
		// Read whether or not details are present; the fields below need hasDetails().
		lastUpdateJob = attrs.getIntValue("lujid"); //$NON-NLS-1$
		
		if(hasDetails()) {
			fileName = attrs.getStrValue("fn"); //$NON-NLS-1$
			// Defaults to an empty string when the attribute is missing.
			warehouseDBLoginID = attrs.getStrValue("wdbloginid", ""); //$NON-NLS-1$ //$NON-NLS-2$
			openViewCount = attrs.getIntValue("ovct"); //$NON-NLS-1$
			
			handleDataLocales(attrs);
		}
	}
	
	// "dl" holds space-separated LCIDs
	private void handleDataLocales(AttributesXt attrs) throws SAXSupportException {
		// An absent or empty "dl" leaves dataLocales null rather than an empty list, so callers of
		// getDataLocales must allow for null.
		String strLC = attrs.getStrValue("dl",""); //$NON-NLS-1$ //$NON-NLS-2$
		if(StringUtils.isNotEmpty(strLC)) {
			dataLocales = new ArrayList<Locale>();
			StringTokenizer tokens = new StringTokenizer(strLC, " "); //$NON-NLS-1$
			Locale locale = null;
			while(tokens.hasMoreElements()) {
				// Each space-separated token must be a decimal integer, or NumberFormatException
				// escapes the parse; a value with two tokens yields a two-element list in the same
				// order.
				locale = LocaleInfo.convertLCIDToJavaLocale(Integer.parseInt(tokens.nextToken()));
				dataLocales.add(locale);
			}
		}
	}
	
	private class CubeDetailsHandler extends AbstractHandler {
		CubeDetailsHandler(SAXSupport parser) {
			super(parser);
		}

		protected void doStartElement(String uri, String localName, String name,
			AttributesXt attrs) throws SAXException, WebObjectsException {
			// Matched at any depth; a later "qstats" replaces the earlier QueryStatsImpl.
			if("qstats".equals(localName)) { //$NON-NLS-1$
				queryStats = new QueryStatsImpl();
				queryStats.handleQueryStats(parser, attrs);
			}
		}

		protected void doEndElement(String uri, String localName, String name) {
		}
	}
}
