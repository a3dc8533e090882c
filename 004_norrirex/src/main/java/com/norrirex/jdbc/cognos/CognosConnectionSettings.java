package com.norrirex.jdbc.cognos;

import com.norrirex.jdbc.JdbcConnectionSettings;

import java.sql.SQLException;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Extension of {@link JdbcConnectionSettings} to handle Cognos specific settings.
 */
public class CognosConnectionSettings
        extends JdbcConnectionSettings<CognosDataSourceConfiguration.Server, CognosDataSourceConfiguration.Database> {

    /** namespace name */
    private String ns = null;

    /**
     * @param server     the {@link CognosDataSourceConfiguration.Server} to connect to
     * @param info       the connection properties (Namespace, UID, PWD, Database)
     */
    public CognosConnectionSettings(
        CognosDataSourceConfiguration.Server server,
        TreeMap<String, String> info)
            throws SQLException {
        String tmpNS = null;
        String tmpUid = null;
        String tmpPwd = null;
        // check authentication credentials; none are required when the server has no namespaces
        if (server.getNamespaces().size() > 0) {
            // 1) check namespace
            tmpNS = info.get("Namespace");
            if (tmpNS == null) {
                // Without an explicit namespace, the server's first namespace is used.
                tmpNS = server.getNamespaces().get(0);
            }
            if (server.getNamespace(tmpNS) == null) {
                throw new SQLException(String.format("Invalid namespace '%s'.", tmpNS));
            } else {
                // The given name is replaced by the value the server returns for it.
                tmpNS = server.getNamespace(tmpNS);
            }
            // 2) check credentials
            tmpUid = info.get("UID");
            tmpPwd = info.get("PWD");
            // Blank or whitespace-only credentials are rejected only when the server has
            // namespaces.
            if (tmpUid == null || tmpUid.trim().length() == 0) {
                throw new SQLException(String.format("%s is empty.", "UID"));
            }
            if (tmpPwd == null || tmpPwd.trim().length() == 0) {
                throw new SQLException(String.format("%s is empty.", "PWD"));
            }
        }
        // find database info
        String tmpDbName = info.get("Database");

        if (tmpDbName == null) {
            // Without an explicit database, the server's first one is used; a server with no
            // databases fails here.
            tmpDbName = server.getDatabases().get(0).getName();
        }

        // Check if database is valid .
        CognosDataSourceConfiguration.Database tmpDb = (CognosDataSourceConfiguration.Database) server.getDatabase(tmpDbName);

        // When the server has no namespaces, tmpUid is null and this comparison is always false.
        if (tmpDb == null && tmpDbName.equalsIgnoreCase(tmpUid)) {
            // create default database connection if the specified non-empty database name
            // is same as the user id.
            tmpDb = new CognosDataSourceConfiguration.Database();
            // The fallback database is named after the user id, not after the name that was
            // requested.
            tmpDb.setName(tmpUid);
        }

        // The listed choices include the user id, because a name equal to it is always accepted.
        if (tmpDb == null) {
            throw new SQLException(String
                    .format("Invalid database name '%s', please select one from the following: %s, %s.",
                            tmpDbName, tmpUid,
                            server.getDatabases().stream().map(d -> d.getName())
                                    .collect(Collectors.joining(", "))));
        }
        // all are fine 
        this.svr = server;
        // Fields are set only after every check passes, so a failed check leaves nothing half-set.
        this.ns = tmpNS;
        this.uid = tmpUid;
        this.pwd = tmpPwd;
        this.db = tmpDb;
    }

    /** @return the selected namespace; the server's first namespace if none was given, null if the server has none */
    public String getNamespace() {
        return ns;
    }

    /**
     * Serialize this instance to a XML fragment.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Double quotes are escaped in attribute values, and the password always prints as "****".
        sb.append(String.format( 
                "<connectionSettings server=\"%s\" namespace=\"%s\" UID=\"%s\" PWD=\"%s\" database=\"%s\">",
                svr.getName().replaceAll("\"", "&quot;"), ns == null ? "" : ns.replaceAll("\"", "&quot;"),
                uid == null ? "" : uid.replaceAll("\"", "&quot;"), pwd == null ? "" : "****",
                db.getName().replaceAll("\"", "&quot;")));
        sb.append(svr.toString());
        sb.append("</connectionSettings>");
        return sb.toString();
    }

}
