// Stands in for the collector host program's API (not available): the command a request asks the plug-in to run.
package com.pelvirex.collector.plugin.settings;

public enum CommandType {
	testConnection, getObjects, getSchema, query, getImage, getPDF
}
