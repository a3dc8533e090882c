package com.ralrerix.web.objects;

import java.util.List;

/**
 * WebDBRole specifies how the WebProject will access its database, specifying
 * the default connection, location to search for table sources, etc
 */
public interface WebDBRole extends WebObjectInfo {

  /**
   * This is the connection stored by setDefaultDBConnection, which throws on a name clash unless
   * overwrite is requested.
   */
  public abstract WebDBConnection getDefaultDBConnection();

  public abstract WebTableSource getTableSource();

  public abstract WebDBMS getDBMS();

  /**
   * The getters return Integer while the matching setters take int. Unboxing a null result into an
   * int throws NullPointerException.
   */
  public abstract Integer getDBConnectionType();

  public abstract Integer getDBRoleType();

  public abstract Integer getDBConnectionVersion();

  /**
   * The bytes come from setWalletinfo, where each character of the string is copied as one byte.
   */
  public byte[] getWalletinfo();

  /**
   * This returns a list of byte arrays, although setWalletbinary takes a single string.
   */
  public List<byte[]> getWalletbinary();

  /**
   * Sets (or removes) the wallet binary string on the WebDBRole.
   *        <p>
   *        <table border="1" cellpadding="2" cellspacing="0">
   *        <tr>
   *        <th>Condition</th>
   *        <th>Result</th>
   *        </tr>
   *        <tr>
   *        <td>Valid data is passed in</td>
   *        <td>The WebDBRole is updated accordingly and the application must
   *        save the changes explicitly (through a WebIUpdateObject call)</td>
   *        </tr>
   *        <tr>
   *        <td>null is passed in</td>
   *        <td>INVALID! An IllegalArgumentException will be thrown</td>
   *        </tr>
   *        <tr>
   *        <td>An empty string ("") is passed in</td>
   *        <td>The WebDBRole uses VM's default wallet and the application must
   *        save the changes explicitly</td>
   *        </tr>
   *        </table>
   *        </p>
   *
   * @param walletBinary -
   *          String (binary format) of the wallet. Each character in the string
   *          is treated as a byte. This byte is directly copied to wallet
   *          binary array
   * @throws IllegalArgumentException
   */
  public void setWalletbinary(String walletBinary)
      throws IllegalArgumentException;

  /**
   * Sets (or removes) the wallet info on the WebDBRole.
   *        <p>
   *        <table border="1" cellpadding="2" cellspacing="0">
   *        <tr style="display: none">
   *        <th>Condition</th>
   *        <th>Result</th>
   *        </tr>
   *        <tr>
   *        <td>Valid data is passed in</td>
   *        <td>The WebDBRole is updated accordingly and the application must
   *        save the changes explicitly (through a WebIUpdateObject call)</td>
   *        </tr>
   *        <tr>
   *        <td>null is passed in</td>
   *        <td>INVALID! An IllegalArgumentException will be thrown</td>
   *        </tr>
   *        <tr>
   *        <td>An empty string ("") is passed in</td>
   *        <td>The WebDBRole uses VM's default wallet and the application must
   *        save the changes explicitly</td>
   *        </tr>
   *        </table>
   *        </p>
   *
   * @param walletInfo -
   *          String (Base64 encoded) of the wallet. Each character in the
   *          string is treated as a byte. This byte is directly copied to
   *          wallet array
   * @throws IllegalArgumentException
   */
  public void setWalletinfo(String walletInfo) throws IllegalArgumentException;

  /**
   * this method is to set wallet usage for DB role
   *
   * @param isWallet -
   *          true/false
   * @throws IllegalArgumentException
   *           if the paremeter is incorrect
   *
   */
  public void setIsWallet(String isWallet) throws IllegalArgumentException;

  /**
   * Sets the default DB connection for this DB role. If there is already a DB
   * connection with the same name as the one being added, this method throws an
   * IllegalArgumentException. Use setDBConnection if you need to update over an
   * existing connection
   *
   * @param dbConn
   * @throws IllegalArgumentException
   */
  public void setDefaultDBConnection(WebDBConnection dbConn)
      throws IllegalArgumentException;

  /**
   * Sets the default DB connection for this DB role. If there is already a DB
   * connection with the same name as the one being added, then it will
   * overwrite the original if needOverwrite == true Otherwise, it will simply
   * throw an IllegalArgumentException.
   *
   * @param dbConn
   * @throws IllegalArgumentException
   */
  public void setDefaultDBConnection(WebDBConnection dbConn,
      boolean needOverwrite);

  public void setTableSource(WebTableSource tableSource);

  /**
   * Implementations may reject the DBMS with IllegalArgumentException.
   */
  public void setDBMS(WebDBMS dbms) throws IllegalArgumentException;

  public void setDBConnectionType(int dbConnectionType);

  public void setDBRoleType(int dbRoleType);

  public void setDBConnectionVersion(int dbConnectionVersion);

  /**
   * Get the intermediate store DB name.
   *
   * @return the name of intermediate store DB
   */
  public String getIntmdtStoreDBName();

  /**
   * Get the intermediate store DB table space.
   *
   * @return the name of intermediate store DB table space
   */
  public String getIntmdtStoreTableSpaceName();

  /**
   * Gets the primary DB role instance that is linked with this Data Warehouse
   * DB Role.
   */
  public WebDBRole getPrimaryDBInstance();

  /**
   * Gets the Data Warehouse DBRole instance that is linked with this primary
   * DB Role.
   */
  public WebDBRole getDataMartDBInstance();

  /**
   * Sets the intermediate store DB name.
   *
   * @param strInDBName
   *          the intermediate store DB name to be set.
   */
  public void setIntmdtStoreDBName(String strInDBName);

  /**
   * Sets the intermediate store DB table space.
   *
   * @param strInDBTable
   *          the intermediate store DB table space to be set.
   */
  public void setIntmdtStoreTableSpaceName(String strInDBTable);

  /**
   * Sets the primary DB role instance. This method is used only for Data
   * Warehouse DBRole
   *
   * @param primaryDBRole
   *          the DBrole instance to be set as primary db instance
   */
  public void setPrimaryDBInstance(WebDBRole primaryDBRole);

  /**
   * Sets the Data Warehouse DBRole instance. This method is only used for a
   * primary DBRole
   *
   * @param dataMartDBRole
   *          the DBrole instance to be set as warehouse db instance
   */
  public void setDataMartDBInstance(WebDBRole dataMartDBRole)
      throws IllegalArgumentException;

  /**
   * This can fail in two ways: IllegalArgumentException for a rejected argument, and
   * WebObjectsException from the objects layer.
   */
  public void setTablePrefix(String tablePrefix) throws WebObjectsException,
      IllegalArgumentException;

  /**
   * The count is keyed by priority and returned as Integer. Unboxing a null result into an int
   * throws NullPointerException.
   */
  public Integer getPriorityConnectionCount(int priority);

  /**
   * Implementations may reject the priority or the count with IllegalArgumentException.
   */
  public void setPriorityConnectionCount(int priority, int numConcurrentConnect)
      throws IllegalArgumentException;

  /**
   * Unlike toString, this takes an argument that controls the output.
   */
  public String toStringFull(String arg);

  public Integer getMaxDBConnections();

  public Integer getMaxDBCost();

  public void setMaxDBConnections(int newNumConnections);

  public void setMaxDBCost(int newCost);

  /**
   * @return this connection's ODBC version, or zero if the connection does not
   *         have a defined ODBC version.
   * @throws WebObjectsException
   */
  public int getODBCVersion() throws WebObjectsException;

  /**
   * @param version,
   *          the new ODBC version.
   * @throws WebObjectsException
   */
  public void setODBCVersion(int version) throws WebObjectsException;

  /**
   * @param isForDataImport
   */
  public void setForDataImport(boolean isForDataImport);

  /**
   * @return whether this db role is for data import usage
   */
  boolean isForDataImport();

  /**
   * This reflects the flag set through setIsWallet, which takes a String rather than a boolean.
   */
  public boolean useWallet();

  /**
   * return the base-64 encoded string of the 16px * 16px icon.
   */
  public String getIconData();

  /**
   * load the icon from the base-64 encoded string which should has 16 * 16px
   * dimension.
   *
   * @param iconData
   */
  public void setIconData(String iconData);

  /**
   * Sets the subtype for this DBrole
   */
  public void setDBRoleSubType(int subtype);

  /**
   * Gets the XML String of the ByteStream parameter which can be used in
   * constructing the connection DSN. Should be used only for JDBC DBRoles, for
   * ODBC it is not applicable, though (it won't break anything if it is used
   * for ODBC).
   */
  String genGetDBRoleConnectionStringXML(String dbRoleName,
      String connectionType);

  public boolean isManaged();

  /*
   * Returns the DBRole JobPrioritization instance
   */
  public WebJobPrioritization getJobPrioritization() throws WebObjectsException;

  /**
   * save the DBRole JobPrioritization changes to the MSTR meta data. By default
   * doUpdate call will ignore the changes made to the JobPrioritization.
   */
  public void saveJobPrioritization() throws WebObjectsException;

  /**
   * Sets the scriptID. Note: It's a string representation
   *        of the entire canned script.
   */
  public void setScriptId(String scriptId);

  /**
   * Returns the scriptID
   */
  public String getScriptId();

  /**
   * This marks the role as changed, with no arguments.
   */
  public void setModified();
}
