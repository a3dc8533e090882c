package com.ralrerix.web.objects;

/**
 * This interface provides methods for manipulating the
 * RalreRix database connection information such as the
 * connection string and database type.
 *
 */
public interface WebDBConnection extends WebObjectInfo
{

    /**
     * Obtain the connection string of the database connection
     * 
     * @return String representing the connection string  
     */
    String getConnectionString();


    /**
     * Obtain the database type of the database connection
     * 
     *  @return Integer representing the database type  
     */
    Integer getDatabaseType();

    /**
     * Obtain the DB connection driver mode 
     * 
     * @return Integer representing driver mode 
     */
    Integer getDriverMode();

    /**
     * Obtain the DB connection execution mode 
     * 
     * @return Integer representing execution mode 
     */
    Integer getExecutionMode();

    /**
     * Obtain the extended fetch setting
     * 
     * @return Boolean representing extended fetch setting. If enabled the setting will be set to TRUE
     */
    Boolean isExtendedFetchEnabled();

    /**
     * Check whether parameterized queries are enabled.
     *
     * @return true if parameterized queries are enabled
     * @throws WebObjectsException
     */
    boolean areParameterizedQueriesEnabled() throws WebObjectsException;

    /**
     * Obtain the maximum DB cost
     * 
     * @return Integer representing the maximum DB cost
     */
    Integer getMaxDBCost();

    /**
     * Obtain the cache option settings
     * 
     * @return Integer representing cache options
     */
    Integer getCacheOption();

    /**
     * Set the cache option
     *
     * @param value
     */
    void setCacheOption(int value);

    /**
     * Obtain the trace flag setting
     * 
     * @return Boolean representing the trace flag setting. If enabled the setting will be set to TRUE
     */
    Boolean getTraceFlag();

    /**
     * Enable the trace flag
     */
    void enableTrace();

    /**
     * Disable the trace flag
     */
    void disableTrace();

    /**
     * Obtain the cache size
     * 
     * @return Integer representing the cache size 
     */
    Integer getCacheSize();

    /**
     * Set the cache size
     *
     * @param value
     */
    void setCacheSize(int value);

    /**
     * Obtain the cache timeout
     * 
     * @return Integer representing the cache timeout
     */
    Integer getCacheTimeout();

    /**
     * Set the cache timeout
     *
     * @param value
     */
    void setCacheTimeout(int value);

    /**
     * Obtain the connection timeout
     * 
     * @return Integer representing the connection timeout
     */
    Integer getConnectionTimeout();

    /**
     * Set the connection timeout
     *
     * @param value
     */
    void setConnectionTimeout(int value);

    /**
     * Obtain db authentication information in an encapsulated object WebDBLogin
     * 
     * @return WebDBLogin representing the db authentication
     */
    WebDBLogin getDBLogin();

    /**
     * Obtain the maximum number of database connections
     * 
     * @return Integer representing the maximum number of database connections
     */
    Integer getMaxDBConnections();
    /**
     * Maximum query execution time, read from the saved connection property sets.
     */
    public int getMaxQueryExeTime() throws WebObjectsException;

    /**
     * Obtain the table prefix
     * @return String representing the table prefix
     */
    String getTablePrefix();

    /**
     * Obtain the character encoding.
     * @return the character encoding 
     * @throws WebObjectsException
     */
    int getCharEncoding() throws WebObjectsException;

    /**
     * Obtain the character encoding for Unix. 
     * @return the character encoding for Unix. 
     * @throws WebObjectsException
     */
    int getCharEncodingForUnix() throws WebObjectsException;
    /**
     * Connection lifetime and idle timeout are read from the saved property sets, so they need the
     * connection to exist on the server first.
     */
    public int getConnectionLifetime() throws WebObjectsException;
    public int getIdleTimeout() throws WebObjectsException;

    /**
     * Obtain the multi process setting
     * 
     * @return Integer representing the multi process setting
     */
    Integer getMultiProcess();

    /**
     * Set the multi process setting
     *
     * @param value
     */
    void setMultiProcess(int value);

    /** Set database authentication information in an encapsulated object WebDBLogin
     * 
     * @param dbLogin
     */
    void setDBLogin(WebDBLogin dbLogin);
    /**
     * Set database authentication information in an encapsulated object WebDBLogin
     * 
     * @param dbLogin
     * @param transferID
     */
    void setDBLogin(WebDBLogin dbLogin, boolean transferID);

    /** Set the connection string.
     * 
     * @param connectionString
     */
    void setConnectionString(String connectionString);

    /**
     * Set the database type
     * 
     * @param t
     */
    void setDatabaseType(int t);

    /**
     * Set the driver mode
     * 
     * @param value
     */
    void setDriverMode(int value);

    /**
     * Set the execution mode
     * 
     * @param value
     */
    void setExecutionMode(int value);

    /**
     * Enable the extended fetch mode
     */
    void enableExtendedFetch();
    /**
     * Disable the extended fetch mode
     */
    void disableExtendedFetch();

    /**
     * Enable parameterized queries.
     *
     * @throws WebObjectsException - Thrown if an error occurs during
     *                 enabling of this mode.
     */
    void enableParameterizedQueries() throws WebObjectsException;

    /**
     * Disable parameterized queries.
     *
     * @throws WebObjectsException - Thrown if an error occurs during
     *        disabling of this mode.
     */
    void disableParameterizedQueries() throws WebObjectsException;
    /**
     * Sets the maximum time allowed to attempt to cancel a pending query.
     */
    void setMaxCancelAttemptTime(int value) throws WebObjectsException;

    /**
     * Sets the maximum query execution time allowed for a
     * connection.
     *
     * @param value
     *
     * @throws WebObjectsException
     */
    public void setMaxQueryExeTime(int value) throws WebObjectsException;
    /**
     * Maximum time allowed to attempt a connection, stored in the saved property sets.
     */
    public int getMaxConnectionAttemptTime() throws WebObjectsException;
    public void setMaxConnectionAttemptTime(int value) throws WebObjectsException;

    /**
     * This method sets the prefix for dynamically created
     * table names.
     *
     * @param prefix - The prefix for dynamically created tables.
     *
     * @throws IllegalArgumentException - If a null parameter is passed.
     */
    void setTablePrefix(String prefix) throws IllegalArgumentException;

    /**
     * Sets character encoding.
     * 
     * @param encoding the char encoding
     * @throws WebObjectsException
     */
    public void setCharEncoding(int encoding) throws WebObjectsException;

    /**
     * Sets character encoding for Unix.
     * 
     * @param encoding the character encoding for Unix
     * @throws WebObjectsException
     */
    public void setCharEncodingForUnix(int encoding) throws WebObjectsException;
    /**
     * Both setters write into the saved property sets and fail if the connection has not been
     * saved yet.
     */
    public void setConnectionLifetime(int value) throws WebObjectsException;
    public void setIdleTimeout(int value) throws WebObjectsException;
    /**
     * Sets the maximum number of connections to the database.
     * 
     * @param value  the maximum number of connections to the database
     */
    public void setMaxDBConnections(int value);
    /**
     * Sets the maximum cost to the database.
     * 
     * @param value the maximum cost to the database
     */
    public void setMaxDBCost(int value);
    /**
     * Returns the maximum time allowed to attempt to cancel a pending 
     * query.
     * 
     * @return the maximum time allowed to attempt to cancel a pending 
     *         query
     * @throws WebObjectsException
     */
    int getMaxCancelAttemptTime() throws WebObjectsException;

}
