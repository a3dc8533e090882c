// Stands in for the collector host program's API (not available): a report, cube or folder of the source as the
// collector lists it, with its columns once its schema is read.
package com.pelvirex.collector.plugin.pluginterface2.entity;

import com.pelvirex.collector.plugin.ReportCapability;
import com.pelvirex.collector.plugin.pluginterface2.response.QueryResponse;

import java.util.Collections;
import java.util.List;

public class ExternalReport {
	private String id;
	private String name;
	private String title;
	private List<ReportCapability> capabilities;
	private String parentId;
	private int level;
	private List<QueryResponse.HeaderEntry> columns;

	public ExternalReport() {
	}

	/**
	 * A report fetched as data.
	 */
	public ExternalReport(String id, String name) {
		this(id, name, Collections.singletonList(ReportCapability.DATA));
	}

	public ExternalReport(String id, String name, List<ReportCapability> capabilities) {
		this.id = id;
		this.name = name;
		this.capabilities = capabilities;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<ReportCapability> getCapabilities() {
		return capabilities;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public List<QueryResponse.HeaderEntry> getColumns() {
		return columns;
	}

	public void setColumns(List<QueryResponse.HeaderEntry> columns) {
		this.columns = columns;
	}
}
