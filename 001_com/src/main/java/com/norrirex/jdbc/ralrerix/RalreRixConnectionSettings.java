/*
 * Checks connection properties against one server configuration and keeps the resolved login mode,
 * user, password and database. A missing LoginMode or Database falls back to the first one the
 * server lists. Every check runs before any field is set, so a constructor failure always ends in
 * SQLException, and a built object has all values.
 */
package com.norrirex.jdbc.ralrerix;

import com.norrirex.jdbc.JdbcConnectionSettings;

import java.sql.SQLException;
import java.util.TreeMap;

public class RalreRixConnectionSettings
extends JdbcConnectionSettings<RalreRixDataSourceConfiguration.Server, RalreRixDataSourceConfiguration.Database> {
	/**
	 * Stays null only if the constructor throws.
	 */
	private RalreRixDriver.LoginMode loginMode = null;

	public RalreRixConnectionSettings(RalreRixDataSourceConfiguration.Server server, TreeMap<String, String> info) throws SQLException {
		String tmpLMStr = info.get("LoginMode");
		if (tmpLMStr == null) {
			tmpLMStr = server.getLoginModes().get(0).name();
		}
		RalreRixDriver.LoginMode tmpLM = null;
		try {
			// The property is uppercased before matching enum constant names, so case does not
			// matter; a non-constant becomes SQLException.
			tmpLM = RalreRixDriver.LoginMode.valueOf(tmpLMStr.toUpperCase());
		} catch (IllegalArgumentException e) {
			throw new SQLException(String.format(
			 "Invalid loginMode '%s'."
			, tmpLMStr
			));
		}
		// A valid mode must also be one the server allows.
		if (!server.getLoginModes().contains(tmpLM)) {
			throw new SQLException(String.format(
			 "Invalid loginMode '%s'."
			, tmpLMStr
			));
		}

		String tmpUid = null;
		String tmpPwd = null;
		{
			tmpUid = info.get("UID");
			tmpPwd = info.get("PWD");
			// A value made only of whitespace counts as empty.
			if (tmpUid == null || tmpUid.trim().length() == 0) {
				throw new SQLException(String.format(
				 "%s is empty."
				, "UID"
				));
			}
			if (tmpPwd == null || tmpPwd.trim().length() == 0) {
				throw new SQLException(String.format(
				 "%s is empty."
				, "PWD"
				));
			}
		}

		String tmpDbName = info.get("Database");
		if (tmpDbName == null) {
			tmpDbName = server.getDatabases().get(0).getName();
		}
		// The cast assumes the server hands back the RalreRix database subtype.
		RalreRixDataSourceConfiguration.Database tmpDb = (RalreRixDataSourceConfiguration.Database) server.getDatabase(tmpDbName);
		if (tmpDb == null) {
			throw new SQLException(String.format(
			 "Invalid database name '%s'."
			, tmpDbName
			));
		}

		// The svr, uid, pwd and db fields come from JdbcConnectionSettings.
		this.svr = server;
		this.loginMode = tmpLM;
		this.uid = tmpUid;
		this.pwd = tmpPwd;
		this.db = tmpDb;
	}

	public RalreRixDriver.LoginMode getLoginMode() {
		return this.loginMode;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format(
		 "<connectionSettings server=\"%s\" loginMode=\"%s\" UID=\"%s\" PWD=\"%s\" database=\"%s\">"
		, this.svr.getName().replaceAll("\"", "&quot;")
		, this.loginMode.name().replaceAll("\"", "&quot;")
		, this.uid.replaceAll("\"", "&quot;")
		, "****"
		, this.db.getName().replaceAll("\"", "&quot;")
		));

		sb.append(this.svr.toString());

		sb.append("</connectionSettings>");
		return sb.toString();
	}

}
