package com.ralrerix.web.objects;

import com.ralrerix.utils.WebStatsHelper;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * Builds the XML of a whole report for an HTML export: the results are requested without a result
 * window, so every row and column of the grid comes in one document, and the request is repeated
 * at the instance's polling frequency until the server has the results (or the instance's wait
 * limit is reached). The instance's status is not changed.
 */
class WebReportResultXMLAccumulatorImpl {

	private static final String CLASSNAME = "com.ralrerix.web.objects.WebReportResultXMLAccumulatorImpl";

	/**
	 * The bit that asks the server for the status only, without the results.
	 */
	private static final int POLL_ONLY_FLAG = 0x2000000;

	private final WebReportInstanceImpl instance;
	private final WebObjectsFactory factory;

	WebReportResultXMLAccumulatorImpl(WebReportInstanceImpl instance, WebObjectsFactory factory) {
		this.instance = instance;
		this.factory = factory;
	}

	String getReportXML() throws WebObjectsException {
		int flags = instance.getResultFlags() & ~POLL_ONLY_FLAG;
		String extParams = instance.getExtParams(-1, true, false);
		IntWrapper status = new IntWrapper();
		try {
			String xml = instance.getExecutionResults(flags, "", extParams, status);
			long totalTime = 0L;
			while (instance.keepPolling(status.getInt(), totalTime)) {
				long start = System.currentTimeMillis();
				WebStatsHelper.sleep(instance.getPollingFrequency(), CLASSNAME, "getReportXML");
				xml = instance.getExecutionResults(flags, "", extParams, status);
				totalTime += System.currentTimeMillis() - start;
			}
			if (!instance.isResultStatus(status.getInt())) {
				throw new WebObjectsException("The results of the report are not available (status "
						+ status.getInt() + ") in " + factory.getIServerSession().getServerName() + ".");
			}
			return xml;
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}
}
