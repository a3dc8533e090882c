/*
 * Project-level cache results. Each element handed in during parsing becomes a CachesImpl list for
 * one project, and the lists are read back by position or by project DSSID. count grows by each
 * list's cn attribute rather than by one per list.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.WebObjectsFactory;

import org.xml.sax.SAXException;

class CacheResultsImpl extends CacheResultsCommonImpl implements CacheResults {
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.CacheResultsImpl";
	
	@Override
	public boolean isServerLevel() {
		return false;
	}

	public CacheResultsImpl(CacheSource source, int level,
			WebObjectsFactory factory, int cacheType) {
		super(source, level, factory, cacheType);
	}

	void handleTypeSpecific(SAXSupport parser, AttributesXt tag)
			throws SAXException {
		// The list is added before its caches are parsed, so lists sit in resultElements in the
		// order their elements arrive.
		CachesImpl caches = new CachesImpl(level, factory, cacheType);
		resultElements.add(caches);
		count += tag.getIntValue("cn");
		caches.handleCacheInfos(parser, tag);
	}

	public Caches get(int index) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "get", "ENTRY", String.valueOf(index));
		}

		Caches returnValue = null;
		try {
			// Valid indexes run from 0 to size()-1, matching resultElements.
			MonitorUtils.checkListIndex(index, resultElements);
			returnValue = (Caches) resultElements.get(index);
			return returnValue;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "get", returnValue);
			}
		}
	}

	public Caches item(String projectDSSID) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "item", "ENTRY", projectDSSID);
		}

		Caches returnValue = null;
		try {
			// A null or empty ID is logged at SEVERE and rejected before any search.
			if (StringUtils.isEmpty(projectDSSID)) {
				IllegalArgumentException e = new IllegalArgumentException("Null or empty project DSSID");

				Log.logger.logp(Level.SEVERE, CLASSNAME, "item", "EXCEPTION",
						e);

				throw e;
			}

			// Linear search that returns the first list whose project matches; with no match the
			// result is null, not an exception.
			for (int i = 0; i < resultElements.size(); ++i) {
				Caches cache = (Caches) resultElements.get(i);

				if (projectDSSID.equals(cache.getProjectDSSID())) {
					returnValue = cache;
					break;
				}
			}
			return returnValue;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "item", returnValue);
			}
		}
	}
}
