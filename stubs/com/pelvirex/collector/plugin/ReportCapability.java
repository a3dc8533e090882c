// Stands in for the collector host program's API (not available): what the collector can fetch for an external report.
package com.pelvirex.collector.plugin;

public enum ReportCapability {
	DATA, IMAGE
}
