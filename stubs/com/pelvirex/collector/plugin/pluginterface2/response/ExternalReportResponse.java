// Stands in for the collector host program's API (not available): one report with its schema.
package com.pelvirex.collector.plugin.pluginterface2.response;

import com.pelvirex.collector.plugin.pluginterface2.entity.ExternalReport;

public class ExternalReportResponse extends DataCollectorResponse {
	private ExternalReport report;

	public ExternalReport getReport() {
		return report;
	}

	public void setReport(ExternalReport report) {
		this.report = report;
	}
}
