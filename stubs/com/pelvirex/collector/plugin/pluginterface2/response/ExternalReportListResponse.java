// Stands in for the collector host program's API (not available): the objects a source lists.
package com.pelvirex.collector.plugin.pluginterface2.response;

import com.pelvirex.collector.plugin.pluginterface2.entity.ExternalReport;

import java.util.List;

public class ExternalReportListResponse extends DataCollectorResponse {
	private List<ExternalReport> reports;

	public List<ExternalReport> getReports() {
		return reports;
	}

	public void setReports(List<ExternalReport> reports) {
		this.reports = reports;
	}
}
