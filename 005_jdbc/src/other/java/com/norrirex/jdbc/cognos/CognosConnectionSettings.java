/*
 * Validates and resolves connection properties for a Cognos server into the namespace, user,
 * password and database used by a connection. It also serves as the key by which pooled Cognos
 * clients are grouped.
 */
package com.norrirex.jdbc.cognos;

import com.norrirex.jdbc.JdbcConnectionSettings;

import java.sql.SQLException;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class CognosConnectionSettings extends JdbcConnectionSettings<CognosDataSourceConfiguration.Server, CognosDataSourceConfiguration.Database> {
  private String ns = null;
  
  public CognosConnectionSettings(CognosDataSourceConfiguration.Server server, TreeMap<String, String> info) throws SQLException {
    String tmpNS = null;
    String tmpUid = null;
    String tmpPwd = null;
    
    // Credentials are required only when the server defines namespaces; the requested namespace
    // (default: the first listed) must resolve through getNamespace, and its resolved value is
    // stored.
    if (server.getNamespaces().size() > 0) {
      tmpNS = info.get("Namespace");
      if (tmpNS == null) {
        tmpNS = server.getNamespaces().get(0);
      }
      if (server.getNamespace(tmpNS) == null) {
        throw new SQLException(String.format("Invalid namespace '%s'.", tmpNS));
      }
      tmpNS = server.getNamespace(tmpNS);
      
      tmpUid = info.get("UID");
      tmpPwd = info.get("PWD");
      
      // Blank or whitespace-only UID and PWD are rejected.
      if (tmpUid == null || tmpUid.trim().length() == 0) {
        throw new SQLException(String.format("%s is empty.", "UID"));
      }
      if (tmpPwd == null || tmpPwd.trim().length() == 0) {
        throw new SQLException(String.format("%s is empty.", "PWD"));
      }
    }
    
  
    String tmpDbName = info.get("Database");
    // Without a Database property the first configured database is used.
    if (tmpDbName == null) {
      tmpDbName = server.getDatabases().get(0).getName();
    }
    CognosDataSourceConfiguration.Database tmpDb = (CognosDataSourceConfiguration.Database)server.getDatabase(tmpDbName);
    // An unlisted name equal to UID, ignoring case, gets a new database named after the user, e.g.
    // UID analyst with Database ANALYST; with no namespaces UID is null and this never matches.
    if (tmpDb == null && tmpDbName.equalsIgnoreCase(tmpUid)) {
      tmpDb = new CognosDataSourceConfiguration.Database();
      tmpDb.setName(tmpUid);
    }
    if (tmpDb == null) {
      throw new SQLException(String.format("Invalid database name '%s', please select one from the following: %s, %s.", tmpDbName, tmpUid, server.getDatabases().stream().map(d -> d.getName()).collect(Collectors.joining(", "))));
    }
    
    // Fields are set only after every check has passed.
    svr = server;
    ns = tmpNS;
    uid = tmpUid;
    pwd = tmpPwd;
    
    db = tmpDb;
  }
  
  public String getNamespace() {
    return ns;
  }
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // Namespace joins the inherited hash and equality, so otherwise equal settings under different
    // namespaces map to separate pools.
    result = prime * result + ((ns == null) ? 0 : ns.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    if (getClass() != obj.getClass())
      return false;
    CognosConnectionSettings other = (CognosConnectionSettings) obj;
    if (ns == null) {
      if (other.ns != null)
        return false;
    }
    else if (!ns.equals(other.ns))
      return false;
    return true;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    // Double quotes are escaped as &quot; and the password is always masked.
    sb.append(String.format("<connectionSettings server=\"%s\" namespace=\"%s\" UID=\"%s\" PWD=\"%s\" database=\"%s\">", 
        svr.getName().replaceAll("\"", "&quot;"), 
        ns.replaceAll("\"", "&quot;"),
        uid.replaceAll("\"", "&quot;"),
        "****",
        db.getName().replaceAll("\"", "&quot;")
        ));
    
    sb.append(svr.toString());
    
    sb.append("</connectionSettings>");
    return sb.toString();
  }
  
}
