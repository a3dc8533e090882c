// Stands in for the collector host program's API (not available): the settings every plug-in has, filled from a
// request by SettingsFactory; a plug-in's subclass adds its own @Property fields and checks.
package com.pelvirex.collector.plugin.settings;

import com.pelvirex.collector.plugin.QueryRequest;
import com.pelvirex.collector.plugin.settings.di.Encrypted;
import com.pelvirex.collector.plugin.settings.di.Property;

import java.util.ArrayList;
import java.util.List;

public abstract class PluginSettings {
	private CommandType command;
	private String query;

	@Property("server")
	private String server;

	@Property("port")
	private int port;

	@Property("username")
	private String username;

	@Encrypted
	@Property("password")
	private String password;

	/**
	 * Columns the response is grouped by (comma-separated); empty keeps the rows as they come.
	 */
	@Property("dimensions")
	private List<String> dimensions = new ArrayList<>();

	/**
	 * Rows fetched to learn a schema.
	 */
	@Property("max_number_of_fetches")
	private int maxNumberOfFetches = 1000;

	private CsvOptions csvOptions = new CsvOptions();

	/**
	 * Runs after the @Property fields are filled, for the fields a plug-in reads itself.
	 */
	public void parseExtraFields(QueryRequest request) throws Exception {
	}

	/**
	 * Runs last; throws when the settings do not fit the command.
	 */
	public void validate() {
	}

	public CommandType getCommand() {
		return command;
	}

	void setCommand(CommandType command) {
		this.command = command;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getServer() {
		return server;
	}

	public int getPort() {
		return port;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public List<String> getDimensions() {
		return dimensions;
	}

	public int getMaxNumberOfFetches() {
		return maxNumberOfFetches;
	}

	public CsvOptions getCsvOptions() {
		return csvOptions;
	}
}
