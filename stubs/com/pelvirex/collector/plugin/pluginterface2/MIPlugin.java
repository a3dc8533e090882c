// Stands in for the collector host program's API (not available): the base of a plug-in. The host creates the plug-in
// with the request (the class found by its @Plugin key) and calls the method of the request's command.
package com.pelvirex.collector.plugin.pluginterface2;

import com.pelvirex.collector.exception.MIRuntimeException;
import com.pelvirex.collector.plugin.QueryRequest;
import com.pelvirex.collector.plugin.pluginterface2.response.DataCollectorResponse;
import com.pelvirex.collector.plugin.settings.PluginSettings;
import com.pelvirex.collector.plugin.settings.SettingsFactory;

public abstract class MIPlugin {
	private final QueryRequest request;

	public MIPlugin(QueryRequest request) {
		this.request = request;
	}

	public QueryRequest getRequest() {
		return request;
	}

	public PluginSettings createSettings(Class<? extends PluginSettings> pluginSettingsClass) {
		try {
			return SettingsFactory.createSettings(pluginSettingsClass, request, getClass());
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new MIRuntimeException(e);
		}
	}

	public abstract DataCollectorResponse testConnection();

	public abstract DataCollectorResponse getObjectHierarchy();

	public abstract DataCollectorResponse getSchema();

	public abstract DataCollectorResponse getDataFromSource();
}
