/*
 * Validates JDBC connection properties against a Cognos server configuration and keeps the
 * resulting credentials, namespace and database. Authentication fields are checked only when the
 * server lists namespaces. In that case UID is required, and without a cam_passport a namespace
 * (by default the first) must resolve and PWD is required. Fields are assigned only after every
 * check passes, and equals, hashCode and toString add the namespace and passport to the inherited
 * settings.
 */
package com.norrirex.jdbc.cognos;

import com.norrirex.jdbc.JdbcConnectionSettings;

import java.sql.SQLException;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class CognosConnectionSettings
  extends JdbcConnectionSettings<
    CognosDataSourceConfiguration.Server,
    CognosDataSourceConfiguration.Database
  > {

  private String ns = null;
  protected transient String camPass = null;

  public CognosConnectionSettings(
    CognosDataSourceConfiguration.Server server,
    TreeMap<String,String> info
  ) throws SQLException {

    String tmpCamPwd = null;
    String tmpNS = null;
    String tmpUid = null;
    String tmpPwd = null;
    String tmpStmtTimtout = null;

    // With no namespaces, UID, PWD, namespace, passport and timeout all stay null, and only the
    // database is resolved.
    if (server.getNamespaces().size() > 0) {
      tmpCamPwd = info.get("cam_passport");
      tmpUid = info.get("UID");
      if (tmpUid == null || tmpUid.trim().length() == 0) {
        throw new SQLException(String.format("%s is empty.","UID"));
      }
      if (tmpCamPwd == null) {
        tmpNS = info.get("Namespace");
        if (tmpNS == null) {
          tmpNS = server.getNamespaces().get(0);
        }
        if (server.getNamespace(tmpNS) == null) {
          throw new SQLException(String.format("Invalid namespace '%s'.",tmpNS));
        }
        // Stores the value returned by getNamespace rather than the text supplied.
        tmpNS = server.getNamespace(tmpNS);
        tmpPwd = info.get("PWD");
        if (tmpPwd == null || tmpPwd.trim().length() == 0) {
          throw new SQLException(String.format("%s is empty.","PWD"));
        }
      }
      tmpStmtTimtout = info.get("STATEMENT_TIMEOUT");
      if (tmpStmtTimtout != null && tmpStmtTimtout.trim().length() > 0){
        tmpStmtTimtout = tmpStmtTimtout.trim();
        try {
          // Parsed here only to reject bad input before anything is stored. For example, " 300 "
          // is trimmed and accepted, while "5s" throws SQLException; the value is stored at the
          // end.
          Long.parseLong(tmpStmtTimtout);
        } catch (NumberFormatException e) {
          throw new SQLException(String.format("%s is not a valid number for %s.", tmpStmtTimtout,"STATEMENT_TIMEOUT"));
        }
      }
    }

    String tmpDbName = info.get("Database");
    if (tmpDbName == null) {
      // Defaults to the first configured database; an empty list makes get(0) throw.
      tmpDbName = server.getDatabases().get(0).getName();
    }
    CognosDataSourceConfiguration.Database tmpDb = (CognosDataSourceConfiguration.Database) server.getDatabase(tmpDbName);
    // The name match ignores case, but the new database takes the UID's spelling: Database "admin"
    // with UID "ADMIN" yields a database named ADMIN. When no UID was read, equalsIgnoreCase(null)
    // is false and this branch is skipped.
    if (tmpDb == null && tmpDbName.equalsIgnoreCase(tmpUid)) { // create a database with the same name as the user name if dbName matches the user name
      tmpDb = new CognosDataSourceConfiguration.Database();
      tmpDb.setName(tmpUid);
    }
    if (tmpDb == null) {
      throw new SQLException(
        String.format("Invalid database name '%s', please select one from the following: %s, %s.",
          tmpDbName, tmpUid, server.getDatabases().stream().map(d-> d.getName()).collect(Collectors.joining(", ")))
      );
    }

    this.svr = server;
    this.ns = tmpNS;
    this.uid = tmpUid;
    if (tmpPwd != null) {
      this.pwd = tmpPwd.getBytes();
    }
    this.camPass = tmpCamPwd;
    if (tmpStmtTimtout != null) {
      this.stmtTimeout = Long.parseLong(tmpStmtTimtout);
    }
    this.db = tmpDb;
  }
  
  public String getNamespace() {
    return this.ns;
  }

  public String getCamPwd() {
    return this.camPass;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + ((this.ns == null) ? 0 : this.ns.hashCode());
    // Hashes the passport's content, consistent with the content comparison in equals.
    result = prime * result + ((this.camPass == null) ? 0 : new String(this.camPass).hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (!super.equals(obj)) return false;
    // Requires an exact class match, so a subclass instance never equals this class.
    if (getClass() != obj.getClass()) return false;
    CognosConnectionSettings other = (CognosConnectionSettings) obj;
    if (this.ns == null) {
      if (other.ns != null) return false;
    } else if (!this.ns.equals(other.ns)) return false;
    if (this.camPass == null) {
      if (other.camPass != null) return false;
    } else {
      if (other.camPass == null) return false;
      if (!(new String(this.camPass)).equals(new String(other.camPass))) return false;
    }
    return true;
  }

  @Override
   public String toString(){
    StringBuilder sb = new StringBuilder();
    // Double quotes in names are escaped as &quot; and the password is always masked as ****. Only
    // the passport's first 8 characters are shown, so the passport needs at least 8 characters or
    // substring throws.
    sb.append(String.format(
        "<connectionSettings "
      + "server=\"%s\" "
      + "serverType=\"%s\" "
      + "namespace=\"%s\" "
      + "UID=\"%s\" "
      + "PWD=\"%s\" "
      + "cam_passport=\"%s\" "
      + "database=\"%s\" "
      + "package=\"%s\" "
      + "/>",
      this.svr.getName().replaceAll("\"","&quot;"),
      this.svr.getType().name().replaceAll("\"","&quot;"),
      this.ns != null? this.ns.replaceAll("\"","&quot;"): null,
      this.uid.replaceAll("\"","&quot;"),
      this.pwd != null ? "****": null,
      this.camPass != null ? this.camPass.substring(0, 8) + "****": null,
      this.db.getName().replaceAll("\"","&quot;"),
      this.db.getPackage() == null? "null": this.db.getPackage().replaceAll("\"","&quot;")
    ));
    return sb.toString();
  }
}
