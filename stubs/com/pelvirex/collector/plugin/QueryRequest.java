// Stands in for the collector host program's API (not available): one call of the collector to a plug-in, its command,
// its query, the plug-in's properties (connection fields) and the filters.
package com.pelvirex.collector.plugin;

import com.pelvirex.collector.plugin.request.RequestParameter;
import com.pelvirex.collector.plugin.settings.CommandType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryRequest {
	private final CommandType command;
	private final Map<String, String> pluginProperties;
	private String query = "";
	private List<RequestParameter> requestParameters = new ArrayList<>();

	public QueryRequest(CommandType command, Map<String, String> pluginProperties) {
		this.command = command;
		this.pluginProperties = new HashMap<>(pluginProperties);
	}

	public CommandType getCommand() {
		return command;
	}

	/**
	 * A property the request does not carry gives "".
	 */
	public String getPluginProperty(String name) {
		String value = pluginProperties.get(name);
		return value != null ? value : "";
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public List<RequestParameter> getRequestParameters() {
		return requestParameters;
	}

	public void setRequestParameters(List<RequestParameter> requestParameters) {
		this.requestParameters = requestParameters;
	}
}
