package com.ralrerix.web.objects;

/**
 * A DBRole object refers to a default DBConnection and optionally to a
 * collection of further DBConnection objects, and to the DBMS and table
 * source it uses. It also holds the number of connections available for
 * the high, medium and low priority work load.
 */
public interface WebDBRole extends WebObjectInfo{

	/**
	 * Get default DBConnection object
	 */
	public WebDBConnection getDefaultDBConnection();
	/**
	 * Get the "TableSource" object definition
	 */
	public WebTableSource getTableSource();
	/**
	 * Get the "DBMS" object definition
	 */
	public WebDBMS getDBMS();

	/**
	 * Get the default DBConnection type
	 */

	public Integer getDBConnectionType();
	/**
	 * Get the default DBConnection version
	 */
	public Integer getDBConnectionVersion();
	/**
	 * Set default DBConnection object
	 */
	public void setDefaultDBConnection( WebDBConnection conn ) 
		throws IllegalArgumentException;
	/*
	 * set Default DBConnection and if the embedd flag is set
	 * then the container object will be updated.
	 */
	public void setDefaultDBConnection( WebDBConnection conn , boolean embeddedDBC);
	/**
	 * Set the table source
	 */
	public void setTableSource( WebTableSource tbs ) 
		throws IllegalArgumentException;
	
	/**
	 * Set the DBMS
	 */
	public void setDBMS( WebDBMS dbms ) 
		throws IllegalArgumentException;

	/**
	 * Set the DBConnection type
	 */
	public void setDBConnectionType( int type );
	/**
	 * Set the DBConnection version
	 */
	public void setDBConnectionVersion( int version );
	
	/**
	 * Get the Intermediate Table Storage DB Name
	 */
	public String getIntmdtStoreDBName();
	/**
	 * Get the Intermediate Table Storage Table Space Name
	 */
	public String getIntmdtStoreTableSpaceName();
	/**
	 * Get the Primary DB Instance
	 */
	public WebDBRole getPrimaryDBInstance();
	/**
	 * Get Datamart DB instance
	 */
	public WebDBRole getDataMartDBInstance();
	
	/**
	 * Set the Intermediate Table Storage DB Name
	 */
	public void setIntmdtStoreDBName( String intermediateTableStorageDBName );
	/**
	 * Set the Intermediate Table Storage Table Space Name
	 */
	public void setIntmdtStoreTableSpaceName( String intermediateTableStorageTableSpaceName );
	/**
	 * Set the Primary DB Instance
	 */
	public void setPrimaryDBInstance( WebDBRole primaryInstance );
	/**
	 * Set Datamart DB instance
	 */
	public void setDataMartDBInstance( WebDBRole dataMartDBInstance ) 
		throws IllegalArgumentException;
	
/**
 * Get the maximum number of DBConnections allowed to use this Role's DBMS
 * @param priority   1-High 2-medium 3-low
 */
	public Integer getPriorityConnectionCount( int priority );
	/**
	 * set the max number of DBConnections allowed to use this Role's DBMS
	 * @param priority   1-High 2-medium 3-low
	 */
	public void setPriorityConnectionCount( int priority, int count ) 
		throws IllegalArgumentException;
	
	/**
	 * get the contents of object as String,
	 * it will include contents of all contained objects
	 * indent param is to format the string
	 */
	public String toStringFull( String indent );
	/**
	 * return the max number connections allowed in work flow
	 */
	public Integer getMaxDBConnections();
	/**
	 * return the max create table cost in work flow
	 */
	public Integer getMaxDBCost();
	/**
	 * set the max number of DBConnections
	 * @param m max DBConnections
	 */
	public void setMaxDBConnections( int m );
	/**
	 * set the max create table cost
	 * @param c max cost
	 */
	public void setMaxDBCost( int c );

	
	/**
	 * return the ODBC version as an Integer
	 * @throws WebObjectsException 
	 */
	public int getODBCVersion() throws WebObjectsException;
	/**
	 * Sets the ODBC version to v
	 * @param v
	 * @throws WebObjectsException 
	 */
	public void setODBCVersion( int v ) throws WebObjectsException;


	/* 
	 * Set for Data Import Warehouse connect
	 */
	public void setForDataImport(boolean flag);
	/**
	 * True either when the flag was set through setForDataImport or when the object's subtype
	 * already marks it as a data import role.
	 */
	public boolean isForDataImport();
}
