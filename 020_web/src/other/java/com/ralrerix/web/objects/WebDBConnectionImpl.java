/*
 * Holds one database connection object for the web object model, with two kinds of settings. Most
 * of them are fields: handleBody fills them from the attributes of the parsed body, and
 * buildXMLBody writes them back under a dbc element. Timeouts, encodings and the
 * parameterized-query switch are instead read and written as strings in the "DBConnection
 * TimeOuts" property set, reached through getPropertySets. Field setters call setModified, which
 * marks the body dirty. The linked database login is resolved from a nested dbl element while
 * parsing, written back as a reference, and when embedded it is emitted in full by buildOis.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

class WebDBConnectionImpl extends WebObjectInfoImpl implements
    WebDBConnection {
  // Names of the connection properties.
  static final String connectionLifetimeName = "Connection Timeout";

  /**
   * These names are the keys looked up inside the "DBConnection TimeOuts" property set by
   * getPropertyValue and setPropertyValue.
   */
  static final String idleTimeoutName = "Connection Idle Timeout";

  static final String queryTimeoutName = "Execute Query Timeout";

  static final String cancelTimeoutName = "Cancel Timeout";

  static final String connectionAttemptTimeoutName = "Connect Timeout";

  static final String parameterizedQueriesName = "Use Parameterized Queries";

  static final String charEncodingName = "Character Set Encoding";

  static final String charEncodingUnixName = "Character Set Encoding On Unix";

  /**
   * Declared here but not read by any code in this class.
   */
  static final String CONNECTION_STRING_DELIMITER = ";";
  WebDBLogin login;

  private String connStr;

  Boolean extendedFetch;

  Boolean trace_flag;

  Integer dbVersion;

  Integer driverMode;

  Integer executionMode;

  Integer default_max_db_conn;

  Integer default_max_db_cost;

  Integer cache_opt;

  Integer cache_size;

  Integer cacheTimeout;

  Integer connectionTimeout;

  Integer multi_process;

  Integer db_type;

  /**
   * tablePrefix, table_space_name, dbcPrefix and db_name keep the raw attribute strings and are
   * written back unchanged, so null stays null.
   */
  String tablePrefix;

  String table_space_name;

  String dbcPrefix;

  String db_name;

  /**
   * Runs a synchronous search in domain 3 for objects of the given subtype whose name matches the
   * pattern, and returns the folder of results.
   */
  private WebFolder findObjectByName(String name, int subType)
      throws WebObjectsException {
    com.ralrerix.web.objects.WebSearch s =
        factory.getObjectSource().getNewSearchObject();
    s.setDomain(3);
    s.types().add(subType);
    s.setNamePattern(name);
    s.setAsync(false);
    s.submit();
    return s.getResults();
  }

  // Get a property from connection property set by name.
  private WebProperty getConnPropertyByName(WebPropertyGroup connPropertySet,
      String connPropertyName) {
    return getPropertyByName(connPropertySet, "DBConnection TimeOuts",
        connPropertyName);
  }

  /**
   * Throws IllegalArgumentException when the group is null or the named set is missing, but
   * returns null when only the property itself is absent.
   */
  private WebProperty getPropertyByName(WebPropertyGroup propertyGroup,
      String propertySetName, String propertyName)
      throws IllegalArgumentException {
    String msgStr = null;
    if (propertyGroup == null) {
      msgStr = "Propety group is null";
      throw new IllegalArgumentException(msgStr);
    }

    WebPropertySet propertySet = propertyGroup.findItemByName(propertySetName);
    if (propertySet == null) {
      msgStr =
          "Property set " + propertySetName + " not found in Property group";
      throw new IllegalArgumentException(msgStr);
    }

    WebProperty property = propertySet.findItemByName(propertyName);
    return property;
  }

  private void setDefaults() {
    // Keeps getConnectionString from returning null before any body has been parsed.
    connStr = "";
  }

  private void setModified() {
    setBodyDirty(true);
  }

  WebDBConnectionImpl(WebObjectsFactory factory) {
    super(factory, 31);
    setDefaults();

  }

  WebDBConnectionImpl(WebObjectsFactory factory, String id) {
    super(factory, id, 31);
    setDefaults();
  }

  /**
   * Returns the value the caller must store back into its field, and marks the body dirty only on
   * a real change. For example, p=5 and i=5 return p with no change, while p=null and i=0 return
   * Integer 0 and mark the body dirty.
   */
  private Integer setInteger(Integer p, int i) {
    if (p == null || p.intValue() != i) {
      p = Integer.valueOf(i);
      setModified();
    }
    return p;
  }

  public void disableExtendedFetch() {
    // Marks the body dirty only when an earlier value existed and was true; from null the field is
    // set without a dirty mark.
    if (extendedFetch != null && extendedFetch.booleanValue() != false) {
      setModified();
    }
    extendedFetch = Boolean.FALSE;
  }

  public void enableExtendedFetch() {
    if (extendedFetch != null && extendedFetch.booleanValue() != true) {
      setModified();
    }
    extendedFetch = Boolean.TRUE;
  }

  public Boolean isExtendedFetchEnabled() {
    return extendedFetch;
  }

  /**
   * @return WebDBLogin
   */
  public WebDBLogin getDBLogin() {

    return login;

  }

  public void setDBLogin(String name) throws WebObjectsException {
    if (name == null) {
      throw new IllegalArgumentException("Cannot set DBLogin with null name");
    }

    {
      // Asking for the current login's name is a no-op, which skips the search.
      if (login != null && name.equals(login.getName())) {
        return;
      }

    }

    WebFolder f = findObjectByName(name, 30);
    // An empty search result throws; with several matches the first one is used.
    if (f.size() <= 0) {
      throw new WebObjectsException("Login with name " + name + " not found");
    }
    WebDBLogin dbLogin =
        (WebDBLogin) factory.getObjectSource().getObject(
            f.get(0).getID(), 30);
    ((WebDBLoginImpl) dbLogin).setNameInternally(name);
    setDBLogin(dbLogin);

  }

  public void setDBLogin(WebDBLogin login) throws IllegalArgumentException {
    setDBLogin(login, false);
  }

  public void setDBLogin(WebDBLogin dbLogin, boolean moveParent) {

    if (dbLogin == null) {
      throw new IllegalArgumentException("Cannot assign null WebDBLogin");
    }

    // Reassigning an equal login returns early, so no dirty mark and no parent change happen.
    if (dbLogin.equals(login)) {
      return;
    }
    login = dbLogin;
    if (moveParent) {

      WebObjectInfo newParent = this;
      // An embedded connection hands the login its own container, loaded by container ID and type,
      // instead of this object; a load failure is rethrown unchecked.
      if (isEmbedded()) {
        try {
          newParent = factory.getObjectSource().getObject(getContainerDid(),
              Integer.parseInt(getContainerType()), false);
        } catch (WebObjectsException e) {
          throw new MSTRUncheckedException(e);
        }
      }

      ((WebObjectInfoImpl) login).setContainerObj(newParent);
    }

    setModified();
  }

  /**
   * @return the driver mode
   */
  public Integer getDriverMode() {
    return driverMode;
  }

  public void setDriverMode(int m) {
    driverMode = setInteger(driverMode, m);
  }

  /**
   * @return the execution mode
   */
  public Integer getExecutionMode() {
    return executionMode;
  }

  public void setExecutionMode(int m) {
    executionMode = setInteger(executionMode, m);
  }

  /**
   * @return the Trace flag
   */
  public Boolean getTraceFlag() {
    return trace_flag;
  }

  public void enableTrace() {
    // Unlike extendedFetch, a null flag here counts as a change, so enabling or disabling from
    // null marks the body dirty.
    if (trace_flag == null || trace_flag.booleanValue() != true) {
      trace_flag = Boolean.TRUE;
      setModified();
    }

  }

  public void disableTrace() {
    if (trace_flag == null || trace_flag.booleanValue() != false) {
      trace_flag = Boolean.FALSE;
      setModified();
    }

  }

  /**
   * @return The connection string
   */
  public String getConnectionString() {
    return connStr;
  }

  /**
   * @return the database type
   */
  public Integer getDatabaseType() {
    return db_type;
  }

  /**
   * @return The multi process flag
   */
  public Integer getMultiProcess() {
    return multi_process;
  }

  public void setMultiProcess(int i) {
    multi_process = setInteger(multi_process, i);
  }

  /**
   * @param connectionString
   *          The connection string
   */
  public void setConnectionString(String connectionString) {
    // A null string throws; any non-null value marks the body dirty, even when it equals the
    // current one.
    if (connectionString != null) {

      connStr = connectionString;
      setModified();
    } else {
      throw new IllegalArgumentException("Cannot assign null Connection String");
    }
  }

  /**
   * @param t
   *          the database type
   */
  public void setDatabaseType(int t) {
    db_type = t;
  }

  public String getTablePrefix() {
    return tablePrefix;
  }

  /**
   * This method sets the prefix for dynamically created table names.
   * 
   * @param prefix
   *          - The prefix for dynamically created tables.
   * @throws IllegalArgumentException - If a null parameter is passed.
   */
  public void setTablePrefix(String prefix) throws IllegalArgumentException {
    if (prefix == null) {
      throw new IllegalArgumentException(
          "Cannot assign null table prefix String");
    }
    // Only a changed prefix marks the body dirty; compared by equals, so replacing null with ""
    // counts as a change.
    if (!prefix.equals(tablePrefix)) {
      tablePrefix = prefix;
      setModified();
    }
  }

  /**
   * Returns the maximum number of connections to the database.
   */
  public Integer getMaxDBConnections() {
    return default_max_db_conn;
  }

  public void setMaxDBConnections(int i) {
    default_max_db_conn = setInteger(default_max_db_conn, i);
  }

  /**
   * Returns the maximum cost to the database
   */
  public Integer getMaxDBCost() {
    return default_max_db_cost;
  }

  public void setMaxDBCost(int i) {
    default_max_db_cost = setInteger(default_max_db_cost, i);
  }

  /**
   * @return the cache option
   */
  public Integer getCacheOption() {
    return cache_opt;
  }

  public void setCacheOption(int i) {
    cache_opt = setInteger(cache_opt, i);
  }

  /**
   * @return the cache size
   */
  public Integer getCacheSize() {
    return cache_size;
  }

  public void setCacheSize(int i) {
    cache_size = setInteger(cache_size, i);
  }

  /**
   * @return the cache timeout
   */
  public Integer getCacheTimeout() {
    return cacheTimeout;
  }

  public void setCacheTimeout(int i) {
    cacheTimeout = setInteger(cacheTimeout, i);
  }

  // return the connection timeout
  public Integer getConnectionTimeout() {
    return connectionTimeout;
  }

  // set the connection timeout
  public void setConnectionTimeout(int i) {
    connectionTimeout = setInteger(connectionTimeout, i);
  }

  /**
   * Any WebObjectsException from the property set lookup is replaced by one saying the connection
   * must be saved first, and the original message is dropped.
   */
  private void setPropertyValue(String propertyName, String value)
      throws WebObjectsException {
    try {
      WebPropertyGroup connPropertySet = getPropertySets();
      WebProperty property = getConnPropertyByName(connPropertySet,
          propertyName);
      property.setValue(value);
    } catch (WebObjectsException e) {
      throw new WebObjectsException(
          "DBConnection must be saved prior to manipulating property sets");
    }
  }

  private String getPropertyValue(String propertyName)
      throws WebObjectsException {
    try {
      WebPropertyGroup connPropertySet = getPropertySets();
      WebProperty property = getConnPropertyByName(connPropertySet,
          propertyName);
      String value = property.getValue();
      return value;
    } catch (WebObjectsException e) {
      throw new WebObjectsException(
          "DBConnection must be saved prior to manipulating property sets");
    }
  }

  public int getConnectionLifetime() throws WebObjectsException {
    String lifetimeValue = getPropertyValue(connectionLifetimeName);

    // Integer.parseInt throws NumberFormatException if the stored value is not a whole number; the
    // other int getters below behave the same way.
    return Integer.parseInt(lifetimeValue);
  }

  public void setConnectionLifetime(int value) throws WebObjectsException {
    String lifetimeValue = String.valueOf(value);
    setPropertyValue(connectionLifetimeName, lifetimeValue);
  }

  public void disableParameterizedQueries() throws WebObjectsException {
    // The switch uses "-1" for enabled and "0" for disabled, the same encoding oBuilder uses for
    // booleans.
    setPropertyValue(parameterizedQueriesName, "0");
  }

  public void enableParameterizedQueries() throws WebObjectsException {
    setPropertyValue(parameterizedQueriesName, "-1");
  }

  public boolean areParameterizedQueriesEnabled() throws WebObjectsException {
    String lifetimeValue = getPropertyValue(parameterizedQueriesName);

    // Only the exact string "-1" counts as enabled; "0", any other value or null read as false.
    return "-1".equals(lifetimeValue) ? true : false;
  }

  public int getIdleTimeout() throws WebObjectsException {

    String timeoutValue = getPropertyValue(idleTimeoutName);
    return Integer.parseInt(timeoutValue);
  }

  public void setIdleTimeout(int value) throws WebObjectsException {
    String timeoutValue = String.valueOf(value);
    setPropertyValue(idleTimeoutName, timeoutValue);
  }

  public int getMaxQueryExeTime() throws WebObjectsException {
    String timeoutValue = getPropertyValue(queryTimeoutName);

    return Integer.parseInt(timeoutValue);
  }

  public void setMaxQueryExeTime(int value) throws WebObjectsException {
    String timeoutValue = String.valueOf(value);
    setPropertyValue(queryTimeoutName, timeoutValue);
  }

  public int getCharEncoding() throws WebObjectsException {
    String cacheValue = getPropertyValue(charEncodingName);

    return Integer.parseInt(cacheValue);
  }

  public void setCharEncoding(int value) throws WebObjectsException {
    String lifetimeValue = String.valueOf(value);
    setPropertyValue(charEncodingName, lifetimeValue);
  }

  public int getMaxCancelAttemptTime() throws WebObjectsException {
    String timeoutValue = getPropertyValue(cancelTimeoutName);

    return Integer.parseInt(timeoutValue);
  }

  public void setMaxCancelAttemptTime(int value) throws WebObjectsException {
    String timeoutValue = String.valueOf(value);
    setPropertyValue(cancelTimeoutName, timeoutValue);
  }

  public int getMaxConnectionAttemptTime() throws WebObjectsException {
    String timeoutValue = getPropertyValue(connectionAttemptTimeoutName);

    return Integer.parseInt(timeoutValue);
  }

  public void setMaxConnectionAttemptTime(int value) throws WebObjectsException {
    String timeoutValue = String.valueOf(value);
    setPropertyValue(connectionAttemptTimeoutName, timeoutValue);
  }

  public int getCharEncodingForUnix() throws WebObjectsException {
    String cacheValue = getPropertyValue(charEncodingUnixName);

    return Integer.parseInt(cacheValue);
  }

  public void setCharEncodingForUnix(int value) throws WebObjectsException {
    String lifetimeValue = String.valueOf(value);
    setPropertyValue(charEncodingUnixName, lifetimeValue);
  }

  @Override
  void handleBody(SAXSupport parser, String name, AttributesXt atts)
      throws SAXException, IllegalArgumentException {

    default_max_db_conn = atts.getIntValue("default_max_db_conn");
    default_max_db_cost = atts.getIntValue("default_max_db_cost");
    // Missing attributes fall back to defaults here: trace_flag to false and ext_fetch to true.
    trace_flag = atts.getBoolValue("trace_flag", false);
    table_space_name = atts.getValue("table_space_name");

    multi_process = atts.getIntValue("multi_process");
    cache_opt = atts.getIntValue("cache_opt");
    cache_size = atts.getIntValue("cache_size");
    dbcPrefix = atts.getValue("dbc_pfx");

    extendedFetch = atts.getBoolValue("ext_fetch", true);

    db_type = atts.getIntValue("db_type");
    dbVersion = atts.getIntValue("db_ver");
    db_name = atts.getValue("db_name");
    tablePrefix = atts.getValue("table_prefix");
    executionMode = atts.getIntValue("exec_mode");
    driverMode = atts.getIntValue("drvr_tp");
    cacheTimeout = atts.getIntValue("cto");
    connectionTimeout = atts.getIntValue("connto");
    connStr = atts.getValue("connstr");

    // The handler is not stored; it is built with the parser so the nested dbl element of this
    // body can be resolved.
    new ConnectionParsingHandler(parser);

  }

  private class ConnectionParsingHandler extends AbstractHandler {
    public ConnectionParsingHandler(SAXSupport parser) {
      super(parser);
      this.parser = parser;
    }

    protected void doEndElement(String sURI, String sName, String qName)
        throws Exception {
    }

    @Override
    protected void doStartElement(String sURI, String sName, String qName,
        AttributesXt att) throws Exception {
      super.doStartElement(sURI, sName, qName, att);
      // depth 1 limits the match to a dbl element directly under the connection body. rfd names an
      // object the SAX parser has already registered, and the login then parses its own embedded
      // content.
      if ("dbl".equals(sName) && depth == 1)
      {
        WebDBConnectionImpl.this.login =
            (WebDBLogin) WebDBConnectionImpl.this.getSAXParser().getDependent(att.getValue("rfd"));
        ((WebObjectInfoImpl) WebDBConnectionImpl.this.login).handleEmbedded(parser);
      }
    }
  }

  /**
   * Turns a field value into attribute text: true becomes "-1", false "0", null stays null, and
   * anything else uses toString, so Integer 30 becomes "30".
   */
  private String oBuilder(Object o) { // for the builder in buildXMLBody
    if (o instanceof Boolean) {
      boolean value = ((Boolean) o).booleanValue();
      if (value) {
        return "-1";
      } else
        return "0";
    } else if (o == null)
      return null;
    else
      return o.toString();
  }

  @Override
  void buildXMLBody(com.ralrerix.web.objects.WebXMLBuilder b) {
    super.buildXMLBody(b);
    b.addChild("dbc");
    b.addAttribute("default_max_db_conn", oBuilder(default_max_db_conn));
    b.addAttribute("default_max_db_cost", oBuilder(default_max_db_cost));
    b.addAttribute("trace_flag", oBuilder(trace_flag));
    b.addAttribute("ext_fetch", oBuilder(extendedFetch));

    b.addAttribute("db_type", oBuilder(db_type));
    b.addAttribute("db_ver", oBuilder(dbVersion));
    b.addAttribute("db_name", db_name);
    b.addAttribute("table_prefix", tablePrefix);
    b.addAttribute("table_space_name", table_space_name);
    b.addAttribute("drvr_tp", oBuilder(driverMode));
    b.addAttribute("exec_mode", oBuilder(executionMode));
    b.addAttribute("multi_process", oBuilder(multi_process));
    b.addAttribute("cache_opt", oBuilder(cache_opt));
    b.addAttribute("cache_size", oBuilder(cache_size));
    b.addAttribute("cto", oBuilder(cacheTimeout));
    b.addAttribute("connto", oBuilder(connectionTimeout));
    b.addAttribute("connstr", connStr);
    b.addAttribute("dbc_pfx", dbcPrefix);
    if (login != null) {
      // The dbl child mirrors what ConnectionParsingHandler reads, with rfd carrying the login's
      // idAttr and the text carrying its name.
      b.addChild("dbl").addAttribute("rfd", ((WebObjectInfoImpl) login).idAttr)
          .addText(login.getName()).closeElement();
    }
  }

  @Override
  void buildOis(WebXMLBuilder b) {
    super.buildOis(b);
    if (login != null) {
      WebDBLoginImpl impl = ((WebDBLoginImpl) login);
      // Gives the login a new ID from the builder; buildXMLBody writes this idAttr as the rfd
      // reference, so the two match only if buildOis runs first.
      String id = b.getId();
      impl.setIDAttrInternally(id);
      impl.addOi(b, id, false, impl.isEmbedded());
      // An embedded login is written in full inline and its element closed; otherwise only its oi
      // entry is added.
      if (impl.isEmbedded()) {
        impl.buildXML(b);
        b.closeElement();
      }
    }
  }

}
