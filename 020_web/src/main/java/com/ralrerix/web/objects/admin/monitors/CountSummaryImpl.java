/*
 * Models a count summary read from XML. handleCountSummary takes the totals from the element's
 * attributes, then installs a nested handler that collects each direct "recc" child as a
 * CountInfoImpl in countInfos. The getters only read that state and log each value at FINE, so
 * they reflect whatever the last parse left behind.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;

import org.xml.sax.SAXException;

class CountSummaryImpl implements CountSummary {
	private int count;

	private int uniqueCount;

	/**
	 * Filled in document order by CountSummaryHandler; get(i) indexes into it only after
	 * MonitorUtils.checkListIndex has vetted i.
	 */
	private ArrayList countInfos = new ArrayList();

	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.CountSummaryImpl";

	public int getCount() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getCount", "Property value", String.valueOf(count)); //$NON-NLS-1$
		}
		return count;
	}

	public int getUniqueCount() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getUniqueCount", "Property value", String.valueOf(uniqueCount)); //$NON-NLS-1$
		}
		return uniqueCount;
	}

	public int size() {
		int size = countInfos.size();
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", String.valueOf(size)); //$NON-NLS-1$
		}
		return size;
	}

	public CountInfo get(int i) {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "get", "ENTRY", String.valueOf(i)); //$NON-NLS-1$
		}
		CountInfo result = null;
		try {
			MonitorUtils.checkListIndex(i, countInfos);
			result = (CountInfo)countInfos.get(i);
		} finally {
			// Runs even when the index check throws, so the exit record then logs a null result.
			if(Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "get", result);
			}
		}
		return result;
	}

	//handlers
	void handleCountSummary(SAXSupport parser, AttributesXt attrs) throws SAXException {
		count = attrs.getIntValue("cn", 0); //$NON-NLS-1$
		// -1 marks "uc" as absent: with cn="10" and no uc, uniqueCount ends up 10, and a missing
		// cn gives 0 for both.
		uniqueCount = attrs.getIntValue("uc", -1); //$NON-NLS-1$
		if(uniqueCount == -1) {
			uniqueCount = count;
		}
		// No reference to the handler is kept; it works through the parser passed in.
		new CountSummaryHandler(parser);
	}

	private class CountSummaryHandler extends AbstractHandler {
		CountSummaryHandler(SAXSupport parser) {
			super(parser);
		}

		protected void doStartElement(String uri, String localName, String name,
			AttributesXt attrs) throws SAXException {
			// Only children at depth 1 count; deeper "recc" elements are ignored.
			if(depth == 1 && "recc".equals(localName)) { //$NON-NLS-1$
				CountInfoImpl countInfo = new CountInfoImpl(null);
				// Added before handleCountInfo runs, so list order follows element order even if
				// filling the entry fails partway.
				countInfos.add(countInfo);
				countInfo.handleCountInfo(parser, attrs);
			}
		}

		protected void doEndElement(String uri, String localName, String name) {
		}
	}
}
