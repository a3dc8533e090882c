// Stands in for the collector host program's API (not available): the kind of content a MediaResponse carries.
package com.pelvirex.collector.plugin;

public enum ContentType {
	PNG, PDF
}
