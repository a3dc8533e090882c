/*
 * Resolves the settings for one connection from a server configuration and a property map:
 * namespace, user ID, password and database. Missing values fall back to the server's first
 * namespace or database. Every choice is checked against the server, and the inherited fields are
 * set only after all checks pass. toString renders the settings as an XML-like element with the
 * password masked.
 */
package com.norrirex.jdbc.cognos;

import com.norrirex.jdbc.JdbcConnectionSettings;

import java.sql.SQLException;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class CognosConnectionSettings extends JdbcConnectionSettings<
	CognosDataSourceConfiguration.Server, CognosDataSourceConfiguration.Database>{

	private String ns = null;
	/////////////////////////////////////////////////////////////////////////
	/////////////////// Public Constructor(s) ///////////////////
	/////////////////////////////////////////////////////////////////////////
	@SuppressWarnings("unchecked")
	public CognosConnectionSettings(CognosDataSourceConfiguration.Server server,
			TreeMap<String, String> connectionProperties) throws SQLException {
		String tmpNS = null;
		String tmpUid = null;
		String tmpPwd = null;
		// Credentials are required only when the server declares namespaces; otherwise the
		// namespace, UID and PWD all stay null.
		if(server.getNamespaces().size() > 0) {
			tmpNS	= connectionProperties.get("Namespace");
			if(tmpNS == null) {
				// With no "Namespace" property, the first listed namespace is used. The value
				// looked up on the server then replaces the given name.
				tmpNS = server.getNamespaces().get(0);
			}
			if (server.getNamespace(tmpNS) == null) {
				throw new SQLException(String.format("Invalid namespace '%s'.", tmpNS));
			}
			tmpNS = server.getNamespace(tmpNS);
			tmpUid	= connectionProperties.get("UID");
			tmpPwd	= connectionProperties.get("PWD");
			// A UID or PWD made only of whitespace is rejected the same way as a missing one.
			if (tmpUid == null || tmpUid.trim().length() == 0) {
				throw new SQLException(String.format("%s is empty.", "UID"));
			}
			if (tmpPwd == null || tmpPwd.trim().length() == 0) {
				throw new SQLException(String.format("%s is empty.", "PWD"));
			}
		}
		String tmpDbName = connectionProperties.get("Database");
		if (tmpDbName == null) {
			// With no "Database" property, the first configured database is used.
			tmpDbName = server.getDatabases().get(0).getName();
		}
		CognosDataSourceConfiguration.Database tmpDb = server.getDatabase(tmpDbName);
		if (tmpDb == null) {
			// The error lists every configured database name joined by ", ", for example "sales,
			// hr".
			throw new SQLException(String.format("Invalid database name '%s', please select one from the following: %s.",
					tmpDbName,
					server.getDatabases().stream().map(d -> d.getName()).collect(Collectors.joining(", "))));
		}
		// All fields are assigned together, and only once validation has succeeded.
		svr		= server;
		ns		= tmpNS;
		uid		= tmpUid;
		pwd		= tmpPwd;
		db		= tmpDb;
	}


	/////////////////////////////////////////////////////////////////////////
	/////////////////// PublicMethod(s) ///////////////////
	/////////////////////////////////////////////////////////////////////////
	public String getNamespace () {
		return ns;
	}

	
	/////////////////////////////////////////////////////////////////////////
	/////////////////// Overriden Methods(s) ///////////////////
	/////////////////////////////////////////////////////////////////////////
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Double quotes in values become &quot; to fit the attribute syntax. A set password is
		// shown as "****" and an unset one as null. The server's own toString is appended as the
		// element content.
		sb.append(String.format("<connectionSettings server=\"%s\" namespace=\"%s\" UID=\"%s\" PWD=\"%s\" database=\"%s\">",
				svr.getName().replaceAll("\"", "&quot;"),
				ns == null ? null : ns.replaceAll("\"", "&quot;"),
				uid == null ? null : uid.replaceAll("\"", "&quot;"),
				pwd == null ? null : "****",
				db.getName().replaceAll("\"", "&quot;")
				));
		sb.append(svr.toString());
		sb.append("</connectionSettings>");
		return sb.toString();
	}
}
