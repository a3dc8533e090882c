/*
 * Adapts a JDBC connection to the Simba DSI connection contract for an ODBC driver.
 * updateConnectionSettings fills defaults from JdbcDataSourceConfiguration into the request map
 * and returns the settings that are still missing. promptDialog can show a JdbcLoginPrompt and
 * write the user's choices back into that map. connect then opens a java.sql.Connection through
 * DriverManager with a jdbc:norrirex URL. Statements made here are tracked and closed together on
 * disconnect or close, and passwords are masked before any request or response map is logged.
 */
package com.norrirex.odbc.simba;

import com.norrirex.jdbc.JdbcConnectionSettings;
import com.norrirex.jdbc.JdbcDataSourceConfiguration;
import com.norrirex.jdbc.JdbcDriver;
import com.norrirex.jdbc.JdbcLoginPrompt;
import com.norrirex.jdbc.cognos.CognosConnectionSettings;
import com.norrirex.jdbc.cognos.CognosDataSourceConfiguration;
import com.norrirex.jdbc.ralrerix.RalreRixConnectionSettings;
import com.norrirex.jdbc.ralrerix.RalreRixDataSourceConfiguration;
import com.norrirex.jdbc.ralrerix.RalreRixDriver;
import com.simba.dsi.core.impl.DSIConnection;
import com.simba.dsi.core.impl.DSILogger;
import com.simba.dsi.core.interfaces.IStatement;
import com.simba.dsi.core.utilities.ConnSettingRequestMap;
import com.simba.dsi.core.utilities.ConnSettingResponseMap;
import com.simba.dsi.core.utilities.ConnectionSetting;
import com.simba.dsi.core.utilities.PromptType;
import com.simba.dsi.core.utilities.PropertyUtilities;
import com.simba.dsi.core.utilities.Variant;
import com.simba.dsi.exceptions.BadAuthException;
import com.simba.dsi.exceptions.IncorrectTypeException;
import com.simba.dsi.exceptions.NumericOverflowException;
import com.simba.support.ILogger;
import com.simba.support.LogLevel;
import com.simba.support.LogUtilities;
import com.simba.support.exceptions.ErrorException;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * DSI connection whose real work is delegated to the JDBC connection in jConn.
 */
public class ULConnection extends DSIConnection {

  private static final Logger LOGGER = Logger.getLogger(ULConnection.class);
  private static final String LOG_PREFIX_NAME = "connection_";
  /**
   * Shared by every instance so each connection log gets its own suffix: connection_0,
   * connection_1, and so on.
   */
  private static int s_connectionID = 0;

  protected ILogger log;

  /**
   * Case-insensitive, so "uid" and "UID" land on one key. Within this class it is only added to,
   * never cleared, so keys from an earlier connect call stay and are sent again as JDBC
   * properties.
   */
  private TreeMap<String, String> info = new TreeMap(String.CASE_INSENSITIVE_ORDER);
  /**
   * Null until connect succeeds, after a failed connect and after close; isAlive relies on this.
   */
  private Connection jConn;
  /**
   * Every statement handed out by createStatement, so closeChildStatements can close them all.
   */
  private final List<ULStatement> statements;

  public ULConnection(ULEnvironment environment) throws ErrorException {
    super(environment);
    if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, getConnectionLog())) {
      LogUtilities.logDebug(String.format("%s.<init>(%s)", this, environment), getConnectionLog());
    }
    this.log = getConnectionLog();
    this.statements = new ArrayList<>();
    // Sets the catalog, schema and stored-procedure support defaults as soon as the object exists.
    doReset();
  }

  public Connection getJdbcConnection() {
    return this.jConn;
  }

  public void close() {
    try {
      if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, this.log)) {
        LogUtilities.logDebug(String.format("%s.close()", this), this.log);
      }
      // Statements are closed before the JDBC connection they depend on.
      closeChildStatements();
      if (this.jConn != null) {
        try {
          this.jConn.close();
        } catch (SQLException e) {
          LogUtilities.logWarning(
                  String.format("Failed to close JDBC connection '%s'.", this.jConn), this.log);
          LogUtilities.logWarning(e, this.log);
        }
        // Cleared even when close failed, so a second close call does not touch the old JDBC
        // connection.
        this.jConn = null;
      }
    } catch (RuntimeException e) {
      LOGGER.error(String.format("ULConnection.close() error, caused by exception '%s'.",
              e.getClass().getName()), e);
      throw e;
    }
  }

  public synchronized boolean isAlive() {
    try {
      if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, this.log)) {
        LogUtilities.logDebug(String.format("%s.isAlive()", this), this.log);
      }
      try {
        // False when never connected, already closed, or when isClosed throws an SQLException,
        // which drops to the return below.
        return this.jConn != null && !this.jConn.isClosed();
      } catch (SQLException e) {

      }
      return false;
    } catch (RuntimeException e) {
      LOGGER.error(String.format("ULConnection.isAlive() error, caused by exception '%s'.",
              e.getClass().getName()), e);
      throw e;
    }
  }

  public synchronized void connect(ConnSettingRequestMap requestMap)
          throws ErrorException, BadAuthException {
    try {
      if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, this.log)) {
        LogUtilities.logDebug(String.format("%s.connect(%s)", this,
                maskSensitiveEntries(requestMap)), this.log);
      }
      // Runs first so the normalized Server, Database, Namespace and LoginMode values are the ones
      // copied into the URL and properties below.
      updateDefaultSettings(requestMap);

      String serverName = null;
      Iterator<String> it = requestMap.getKeysIterator();
      // Server is kept out of info and goes only into the URL; every other key becomes a JDBC
      // property.
      while (it.hasNext()) {
        String k = it.next();
        if ("Server".equalsIgnoreCase(k)) {
          serverName = requestMap.getProperty(k).getString();
        } else {
          this.info.put(k, requestMap.getProperty(k).getString());
        }
      }

      try {
        Properties props = new Properties();
        props.putAll(this.info);
        this.jConn = DriverManager.getConnection(String.format("jdbc:norrirex://%s;", serverName), props);

      } catch (SQLException e) {
        // Leaves the connection unset so isAlive reports false after a failed attempt.
        this.jConn = null;
        throw UltraLight.createErrorException(e, UltraLight.ERROR_CONNECT, e.getMessage());
      }
    } catch (RuntimeException e) {
      LOGGER.error(String.format("ULConnection.createEnvironment() error, caused by exception '%s'.",
              e.getClass().getName()), e);
      throw e;
    }
  }

  public synchronized IStatement createStatement() throws ErrorException {
    try {
      if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, this.log)) {
        LogUtilities.logDebug(String.format("%s.createStatement()", this), this.log);
      }
      ULStatement stmt = new ULStatement(this);
      // Registered so disconnect and close can close it later.
      this.statements.add(stmt);
      return stmt;
    } catch (RuntimeException e) {
      LOGGER.error(String.format("ULConnection.createStatement() error, caused by exception '%s'.",
              e.getClass().getName()), e);
      throw e;
    }
  }

  public synchronized void disconnect() {
    try {
      if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, this.log)) {
        LogUtilities.logDebug(String.format("%s.disconnect()", this), this.log);
      }
      // Only the statements are closed here; the JDBC connection stays open until close().
      closeChildStatements();
    } catch (RuntimeException e) {
      LOGGER.error(String.format("ULConnection.createStatement() error, caused by exception '%s'.",
              e.getClass().getName()), e);
      throw e;
    }
  }

  public ILogger getConnectionLog() {
    // Created on first use with the next shared counter value, so repeated calls return the same
    // logger.
    if (null == this.log) {
      try {
        this.log = new DSILogger(LOG_PREFIX_NAME + Integer.toString(s_connectionID++));
        this.log.setLocale(getLocale());
      } catch (RuntimeException e) {
        LOGGER.error(String.format("ULConnection.getConnectionLog() error, caused by exception '%s'.",
                e.getClass().getName()), e);
        throw e;
      }
    }
    return this.log;
  }

  /**
   * Returns the settings still missing; an empty map means every required value is present.
   */
  public synchronized ConnSettingResponseMap updateConnectionSettings(ConnSettingRequestMap requestMap)
          throws BadAuthException, ErrorException {
    try {
      if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, this.log)) {
        LogUtilities.logDebug(String.format("%s.updateConnectionSettings(%s)", this,
                        maskSensitiveEntries(requestMap)), this.log);
      }
      updateDefaultSettings(requestMap);
      JdbcDataSourceConfiguration jdsc = JdbcDataSourceConfiguration.getInstance();
      String serverName = getString(requestMap, "Server");
      JdbcDataSourceConfiguration.Server server = serverName == null ? null : (JdbcDataSourceConfiguration.Server) jdsc.getServer(serverName);
      ConnSettingResponseMap responseMap = new ConnSettingResponseMap();
      // Missing or unknown server: only Server is reported. Example: Server = xyz that is not
      // configured returns a map holding just a Server entry listing the configured server names,
      // provided Server is not already present after normalization.
      if (server == null) {
        verifyRequiredSetting("Server", requestMap, responseMap);
        return responseMap;
      }
      verifyRequiredSetting("Database", requestMap, responseMap);
      // A Cognos server asks for namespace and credentials only when it has at least one namespace
      // configured. A RalreRix server always asks for login mode and credentials.
      if ((server != null) && (JdbcDriver.ServerType.Cognos.equals(server.getType()))) {
        CognosDataSourceConfiguration.Server cserver = (CognosDataSourceConfiguration.Server) server;
        if (cserver.getNamespaces().size() > 0) {
          verifyRequiredSetting("Namespace", requestMap, responseMap);
          verifyRequiredSetting("UID", requestMap, responseMap);
          verifyRequiredSetting("PWD", requestMap, responseMap);
        }
      } else if ((server != null) && (JdbcDriver.ServerType.RalreRix.equals(server.getType()))) {
        verifyRequiredSetting("LoginMode", requestMap, responseMap);
        verifyRequiredSetting("UID", requestMap, responseMap);
        verifyRequiredSetting("PWD", requestMap, responseMap);
      }
      // Any missing entry returns at once, so the directory check below runs only when the
      // settings are complete.
      if (responseMap.size() > 0) {
          if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, this.log)) {
              LogUtilities.logDebug(String.format("%s.updateConnectionSettings(%s) => %s", this,
                      maskSensitiveEntries(requestMap), maskSensitiveEntries(responseMap)), this.log);
          }
          return responseMap;
      }
      // Fails the whole update with an ErrorException when File.canWrite is false for
      // JdbcDriver.DRIVER_HOME.
      if (!new File(JdbcDriver.DRIVER_HOME).canWrite()) {
        throw UltraLight.createErrorException(
                                UltraLight.ERROR_INVALID_SETTING, "You don't have read permission to directory '%s'.",
                                new Object[]{JdbcDriver.DRIVER_HOME});
      }

      if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, this.log)) {
          LogUtilities.logDebug(String.format("%s.updateConnectionSettings(%s) => %s", this,
                  maskSensitiveEntries(requestMap), maskSensitiveEntries(responseMap)), this.log);
      }

      return responseMap;
    } catch (RuntimeException e) {
      LOGGER.error(String.format("ULConnection.updateConnectionSettings() error, caused by exception '%s'.",
              e.getClass().getName()), e);
      throw e;
    }
  }

  protected void doReset() throws ErrorException {
    // The returned listener is not used here.
    getParentEnvironment().getWarningListener();

    // Initializes the connection properties to defaults
    PropertyUtilities.setCatalogSupport(this, true);
    PropertyUtilities.setSchemaSupport(this, true);
    PropertyUtilities.setStoredProcedureSupport(this, false); // No stored procedures.

  }

  public TreeMap<String, String> getConnectionInfo() {
    return info;
  }

  /**
   * Normalizes the request in place, but only when Server names a configured server; otherwise the
   * map is left untouched. Known Database is rewritten in its trimmed form, Cognos and RalreRix
   * servers get a default Namespace or LoginMode, and UID and PWD are trimmed.
   */
  private void updateDefaultSettings(ConnSettingRequestMap requestMap) {
      try {
        JdbcDataSourceConfiguration jdsc = JdbcDataSourceConfiguration.getInstance();
        String serverName = getString(requestMap, "Server");
          if (serverName == null || jdsc.getServer(serverName) == null) {
              return;
          }
          JdbcDataSourceConfiguration.Server server = (JdbcDataSourceConfiguration.Server) jdsc.getServer(serverName);
          // Writes back the trimmed, unescaped name that getString produced.
          requestMap.setProperty("Server", new Variant(0, serverName));

          String databaseName = getString(requestMap, "Database");
          if (databaseName != null) {
              JdbcDataSourceConfiguration.Database database = server.getDatabase(databaseName);
              if (database != null) {
                  requestMap.setProperty("Database", new Variant(0, databaseName));
              }
          }

          if (server.getType().equals(JdbcDriver.ServerType.Cognos)) {
            String nsName = getString(requestMap, "Namespace");
              if (nsName == null) {
                // No namespace given: the first configured namespace is used as the default.
                nsName = (String)((CognosDataSourceConfiguration.Server)server).getNamespaces().get(0);
              }

            String namespace = ((CognosDataSourceConfiguration.Server)server)
                                     .getNamespace(nsName);
              // Stored only when getNamespace resolves the name; otherwise Namespace stays as it
              // was.
              if (namespace != null) {
                  requestMap.setProperty("Namespace", new Variant(0, namespace));
              }
          } else if (server.getType().equals(JdbcDriver.ServerType.RalreRix)) {
              String loginModeName = getString(requestMap, "LoginMode");
              if (loginModeName == null) {
                // No login mode given: the first configured login mode's toString() is used for
                // the lookup below.
                loginModeName = ((RalreRixDriver.LoginMode)((RalreRixDataSourceConfiguration.Server)server)
                                        .getLoginModes().get(0))
                                        .toString();
              }

              RalreRixDriver.LoginMode loginMode = ((RalreRixDataSourceConfiguration.Server)server)
                                    .getLoginMode(loginModeName);
              if (loginMode != null) {
                  // Stored as the enum name(), the same form promptDialog writes.
                  requestMap.setProperty("LoginMode", new Variant(0, loginMode.name()));
              }
          }

          String uid = getString(requestMap, "UID");
          if (uid != null) {
              requestMap.setProperty("UID", new Variant(0, uid.trim()));
          }

          String pwd = getString(requestMap, "PWD");
          if (pwd != null) {
              requestMap.setProperty("PWD", new Variant(0, pwd.trim()));
          }
      } catch (com.simba.dsi.exceptions.IncorrectTypeException | com.simba.dsi.exceptions.NumericOverflowException e) {
          // Wrapped unchecked so callers need not declare these Simba exceptions; the outer catch
          // blocks of the callers log and rethrow it.
          throw new RuntimeException(e);
      }
  }

  /**
   * Adds an entry to responseMap only when name has no non-blank value in requestMap. The entry
   * carries the choices a prompt can offer: server names, the databases of the selected server,
   * Cognos namespaces or RalreRix login modes, or a "?" placeholder.
   */
  protected void verifyRequiredSetting(String name, ConnSettingRequestMap requestMap, ConnSettingResponseMap responseMap) {
    try {
      if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, this.log)) {
        LogUtilities.logDebug(String.format("%s.verifyRequiredSetting(%s, %s, %s)", this, name, maskSensitiveEntries(requestMap), maskSensitiveEntries(responseMap)), this.log);
      }
      String str = getString(requestMap, name);
      if (str == null) {
        ConnectionSetting cs = new ConnectionSetting(1);
        cs.setLabel(name);
        try {
            JdbcDataSourceConfiguration jdsc = JdbcDataSourceConfiguration.getInstance();
            // Server uses the "BI Server" label and lists every configured server, independent of
            // what else the request holds.
            if (name.equalsIgnoreCase("Server")) {
              cs.setLabel("BI Server");
              for (JdbcDataSourceConfiguration.Server _server : jdsc.getServers()) {
                cs.insertValue(new Variant(0, _server.getName()));
              }
            } else {
              String serverName = getString(requestMap, "Server");
              JdbcDataSourceConfiguration.Server server = serverName == null ? null : (JdbcDataSourceConfiguration.Server) jdsc.getServer(serverName);
                if (name.equalsIgnoreCase("Database")) {
                    for (JdbcDataSourceConfiguration.Database database : server.getDatabases()) {
                        cs.insertValue(new Variant(0, database.getName()));
                    }
                } else if (name.equalsIgnoreCase("Namespace")) {
                    if (server.getType().equals(JdbcDriver.ServerType.Cognos)) {
                        for (String ns : ((CognosDataSourceConfiguration.Server)server).getNamespaces()) {
                            cs.insertValue(new Variant(0, ns));
                        }
                    }
                } else if (name.equalsIgnoreCase("LoginMode")) {
                    if (server.getType().equals(JdbcDriver.ServerType.RalreRix)) {
                        for (RalreRixDriver.LoginMode lm : ((RalreRixDataSourceConfiguration.Server)server).getLoginModes()) {
                            cs.insertValue(new Variant(0, lm.toString()));
                        }
                    }
                } else if (name.equalsIgnoreCase("UID")) {
                    // Credentials have no list to offer, so a single "?" value is inserted under a
                    // readable label.
                    cs.setLabel("User name");
                    cs.insertValue(new Variant(0, "?"));
                } else if (name.equalsIgnoreCase("PWD")) {
                    cs.setLabel("Password");
                    cs.insertValue(new Variant(0, "?"));
                } else {
                    cs.insertValue(new Variant(0, "?"));
                }
            }
        } catch (com.simba.dsi.exceptions.IncorrectTypeException | com.simba.dsi.exceptions.NumericOverflowException e) {
        }
        // Added even when inserting a value failed, so the setting is still reported as missing.
        responseMap.setProperty(name, cs);
      }
    } catch (RuntimeException e) {
      LOGGER.error(String.format("ULConnection.verifyRequiredSetting() error, caused by exception '%s'.",
              e.getClass().getName()), e);
      throw e;
    }
  }

  /**
   * Returns the unescaped value trimmed, or null when the key is absent or blank. Example: "
   * alice " gives "alice", and "   " gives null.
   */
  private static String getString(ConnSettingRequestMap requestMap, String name) {
    com.simba.dsi.core.utilities.Variant var = requestMap.getProperty(name);
    String str = var == null ? null : unescapeConnStringValue(var.getString());
    return str == null || str.trim().length() == 0 ? null : str.trim();
  }

  /**
   * Prepares a value for a connection string: semicolons become the replacement token, and values
   * with quotes or leading or trailing spaces are wrapped in double quotes with inner quotes
   * doubled. Example: a"b becomes "a""b", and " x" becomes " x" in quotes.
   */
  private static String escapeConnStringValue(String value) {
    if (value == null) {
      return null;
    }
    value = value.replaceAll(";", "^~`");
    if ((value.indexOf(';') > -1) || (value.indexOf('\'') > -1) || (value.indexOf('"') > -1) || (value.trim().length() < value.length())) {
      StringBuilder sb = new StringBuilder("\"");
      if (value.indexOf('"') > -1) {
        sb.append(value.replaceAll("\"", "\"\""));
      } else {
        sb.append(value);
      }
      sb.append('"');
      return sb.toString();
    }
    return value;
  }

  /**
   * Reverses escapeConnStringValue: restores semicolons, strips the outer quotes and collapses
   * doubled quotes. Unquoted values are only trimmed. Example: "a""b" in quotes gives a"b.
   */
  private static String unescapeConnStringValue(String value) {
    if (value == null) {
      return null;
    }
    value = value.replaceAll("\\^~`", ";");
    if (value.startsWith("\"")) {
      // Assumes a value that starts with a quote also ends with one and drops the last character
      // without checking it.
      value = value.substring(1, value.length() - 1);
      value = value.replaceAll("\"\"", "\"");
      return value;
    }
    return value.trim();
  }

  /**
   * Copy for logging: a non-blank PWD becomes "****", a blank one becomes "", and other entries
   * are copied as they are.
   */
  private ConnSettingRequestMap maskSensitiveEntries(ConnSettingRequestMap in) {
    ConnSettingRequestMap out = new ConnSettingRequestMap();
    Iterator<String> it = in.getKeysIterator();
    while (it.hasNext()) {
      String k = (String)it.next();
      if (k.equalsIgnoreCase("PWD")) {
        try {
          String v = in.getProperty("PWD").getString();
          out.setProperty("PWD", new com.simba.dsi.core.utilities.Variant(0, v != null && v.trim().length() != 0 ? "****" : ""));
        } catch (com.simba.dsi.exceptions.IncorrectTypeException | com.simba.dsi.exceptions.NumericOverflowException e) {
          LogUtilities.logError(e, this.log);
        }
      } else {
        out.setProperty(k, in.getProperty(k));
      }
    }
    return out;
  }

  /**
   * Copy for logging in which any PWD setting is replaced by one whose only value is "********".
   */
  private ConnSettingResponseMap maskSensitiveEntries(ConnSettingResponseMap in) {
    ConnSettingResponseMap out = new ConnSettingResponseMap();
    Iterator<String> it = in.getKeysIterator();
    while (it.hasNext()) {
      String k = (String)it.next();
      if (k.equalsIgnoreCase("PWD")) {
        ConnectionSetting cs = new ConnectionSetting(1);
        cs.setLabel("PWD");
        try {
          cs.insertValue(new Variant(0, "********"));
        } catch (com.simba.dsi.exceptions.IncorrectTypeException | com.simba.dsi.exceptions.NumericOverflowException e) {
        }
        out.setProperty("PWD", cs);
      } else {
        out.setProperty(k, in.getProperty(k));
      }
    }
    return out;
  }

  private void closeChildStatements() {
    for (ULStatement stmt : this.statements) {
      stmt.close();
    }
    // Cleared after closing so the list does not keep closed statements.
    this.statements.clear();
  }

  /**
   * Shows a login dialog seeded from the request and writes the user's choices back into
   * requestMap. Returns false when the dialog is cancelled or anything throws, true once the map
   * is updated.
   */
  public synchronized boolean promptDialog(ConnSettingResponseMap responseMap, ConnSettingRequestMap requestMap, long parentWindow, PromptType promptType) {
      try {
          if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, this.log)) {
              LogUtilities.logDebug(String.format("%s.promptDialog(%s, %s, %d, %s)", this,
                              maskSensitiveEntries(responseMap), maskSensitiveEntries(requestMap), parentWindow, promptType), this.log);
          }

        // Local map that hides the field; it only seeds the dialog and is not kept. Server and
        // Database are always put, even as null, while the other keys are put only when present.
        TreeMap<String,String> info = new TreeMap<String,String>(String.CASE_INSENSITIVE_ORDER);
        String str = null;
        info.put("Server", getString(requestMap, "Server"));
        info.put("Database", getString(requestMap, "Database"));

        str = getString(requestMap, "UID");
        if (str != null) {
          info.put("UID", str);
        }

        str = getString(requestMap, "PWD");
        if (str != null) {
          info.put("PWD", str);
        }

        str = getString(requestMap, "Namespace");
        if (str != null) {
          info.put("Namespace", str);
        }

        str = getString(requestMap, "LoginMode");
        if (str != null) {
          info.put("LoginMode", str);
        }

      JdbcDataSourceConfiguration jdsc = JdbcDataSourceConfiguration.getInstance();
      // The third argument tells the prompt whether the request carries a DSN key.
      JdbcLoginPrompt prompt = new JdbcLoginPrompt(jdsc, info, requestMap.containsKey("DSN"));

      prompt.show();

      // A false status, such as a cancelled dialog, leaves requestMap unchanged.
      if (!prompt.getStatus()) {
        return false;
      }

      JdbcConnectionSettings jcs = prompt.getConnectionSettings();

      // Values are escaped so getString can later unescape them to the same text.
      requestMap.setProperty("Server", new Variant(0, escapeConnStringValue(jcs.getServer().getName())));
      requestMap.setProperty("UID", new Variant(0, escapeConnStringValue(jcs.getUid())));
      requestMap.setProperty("PWD", new Variant(0, escapeConnStringValue(jcs.getPwd())));
      requestMap.setProperty("Database", new Variant(0, escapeConnStringValue(jcs.getDatabase().getName())));

      // The server is looked up again to pick the subtype of the settings: Cognos settings add
      // Namespace, RalreRix settings add LoginMode.
      if ((jcs.getServer().getName() != null) && (jdsc.getServer(jcs.getServer().getName()) != null)) {
            if (JdbcDriver.ServerType.Cognos.equals(((JdbcDataSourceConfiguration.Server) jdsc.getServer(jcs.getServer().getName())).getType())) {
              CognosConnectionSettings ccs = (CognosConnectionSettings)jcs;
              
              requestMap.setProperty("Namespace", new Variant(0, escapeConnStringValue(ccs.getNamespace())));
          } else if (JdbcDriver.ServerType.RalreRix.equals(((JdbcDataSourceConfiguration.Server)jdsc.getServer(jcs.getServer().getName())).getType())) {
            RalreRixConnectionSettings mcs = (RalreRixConnectionSettings) jcs;
            
              requestMap.setProperty("LoginMode", new Variant(0, escapeConnStringValue(mcs.getLoginMode().name())));
          }
      }

        if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, this.log)) {
            LogUtilities.logDebug(String.format("%s.promptDialog(%s, %s, %d, %s) => %s", this,
                            maskSensitiveEntries(responseMap), maskSensitiveEntries(requestMap), parentWindow, promptType, true), this.log);
        }

      return true;
    } catch (Exception e) {
      // Every exception, checked or not, is logged to both loggers and turned into a false result
      // instead of being thrown.
      LOGGER.error(String.format("Failed to prompt server log, requestMap = '%s', error '%s'.", maskSensitiveEntries(requestMap), e.getClass().getName()), e);
      LogUtilities.logError(e, this.log);
      return false;
    }
  }

    private static int id = 0;
    /**
     * Instance counter plus the JVM's runtime MXBean name, making each toString distinct in logs;
     * for example, the third connection gets "2$" followed by that name.
     */
    private String pid = ((id++) + "$" + ManagementFactory.getRuntimeMXBean().getName());

    @Override
    public String toString() {
        return super.toString() + "$" + pid;
    }

}
