/*
 * Declares the read and write contract for a database connection object. It covers the login,
 * connection string, OAuth, IAM, resource and scope settings, wallet data, database, driver and
 * execution modes, timeouts, limits, caching, tracing, encodings and table prefix.
 */
package com.ralrerix.web.objects;

import java.util.List;

public interface WebDBConnection extends WebObjectInfo
{
    WebDBLogin getDBLogin();
    String getConnectionString();
    String getOAuthParameter();
    String getWalletInfo();
    byte[] getWalletInfoInBytes();
    List<byte[]> getWalletBinary();
    boolean useWallet();
    /**
     * Several getters return boxed Integer or Boolean while their setters take primitives.
     * Unboxing a null result into int or boolean throws NullPointerException.
     */
    Integer getDatabaseType();
    Integer getDBRoleType();
    Integer getDriverMode();
    Integer getExecutionMode();
    Boolean isExtendedFetchEnabled();
    /**
     * These accessors declare WebObjectsException, so callers must handle it, unlike the boxed
     * property accessors.
     */
    boolean areParameterizedQueriesEnabled() throws WebObjectsException;
    Integer getCacheTimeout();
    void setCacheTimeout(int timeout);
    Integer getConnectionTimeout();
    void setConnectionTimeout(int timeout);
    int getMaxQueryExeTime() throws WebObjectsException;
    String getTablePrefix();
    int getCharEncoding() throws WebObjectsException;
    int getCharEncodingForUnix() throws WebObjectsException;
    int getConnectionLifetime() throws WebObjectsException;
    int getIdleTimeout() throws WebObjectsException;
    Integer getMaxDBConnections();
    Integer getMaxDBCost();
    Boolean getTraceFlag();
    /**
     * Tracing, like extended fetch and parameterized queries, is switched by paired enable and
     * disable calls instead of a setter.
     */
    void enableTrace();
    void disableTrace();
    Integer getMultiProcess();
    void setMultiProcess(int multiProcess);
    void setDBLogin(WebDBLogin webDBLogin);
    void setDBLogin(WebDBLogin webDBLogin, boolean flag);
    void setConnectionString(String connectionString);
    void setOAuthParameter(String oAuthParam);
    void setDatabaseType(int databaseType);
    void setDBRoleType(int roleType);
    void setDriverMode(int driverMode);
    void setExecutionMode(int executionMode);
    void enableExtendedFetch();
    void disableExtendedFetch();
    void enableParameterizedQueries() throws WebObjectsException;
    void disableParameterizedQueries() throws WebObjectsException;
    void setMaxCancelAttemptTime(int maxCancelAttemptTime) throws WebObjectsException;
    void setMaxQueryExeTime(int newMaxTime) throws WebObjectsException;
    int getMaxConnectionAttemptTime() throws WebObjectsException;
    void setMaxConnectionAttemptTime(int newMaxTime) throws WebObjectsException;
    /**
     * setTablePrefix and both wallet setters declare IllegalArgumentException for input they
     * reject.
     */
    void setTablePrefix(String newName) throws IllegalArgumentException;
    void setCharEncoding(int charEncoding) throws WebObjectsException;
    void setCharEncodingForUnix(int charEncodingForUnix) throws WebObjectsException;
    void setConnectionLifetime(int nTime) throws WebObjectsException;
    void setIdleTimeout(int nTime) throws WebObjectsException;
    void setMaxDBConnections(int maxDBConnections);
    void setMaxDBCost(int maxCost);
    Integer getCacheOption();
    void setCacheOption(int cacheOption);
    Integer getCacheSize();
    void setCacheSize(int cacheSize);
    int getMaxCancelAttemptTime() throws WebObjectsException;
    Integer getDBVersion();
    void setDBVersion( Integer dbversion );
    /**
     * Wallet data is set from a string or a file path, and read back as text, bytes or a list of
     * byte arrays.
     */
    void setWalletBinary(String walletBinary) throws IllegalArgumentException;
    void setWalletInfo(String walletFilePath) throws IllegalArgumentException;

    WebIAM getIam();

    void setIam(WebObjectInfo iam);

    String getResource();

    void setResource(String resource);

    String getScope();

    void setScope(String scope);
    
    Boolean getEnableSso();

    void setEnableSso(Boolean aBoolean);
    
    String getSanitizedExtr();

    String getExtr();
    
    void setExtr(String extrStr);
}
