package com.ralrerix.web.objects.admin.monitors;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

/**
 * Execution statistics for a whole job. They are totals across its passes, plus the tables and
 * passes reached by index.
 */
public interface QueryStats {
    /**
	 * Returns the start date/time of the job execution
	 * @return (Date) the start time
	 */
   Date getStartTime();

   /**
	 * Returns the finish date/time of the job execution
	 * @return (Date) the finish time
	 */
   Date getFinishTime();

   /**
	 * Returns the total SQL execution time
	 * @return (int) the total SQL execution time
	 */
   int getSqlDuration();

   /**
	 * Returns the total analytical engine time
	 * @return (int) the total analytical engine time
	 */
   int getAEDuration();

   /**
    * Returns the total IS time (other than SQL and AE) during the execution
	 * @return (int) the total processing time
	 */
   int getOtherDuration();

   /**
    * The number of rows returned by the execution
	 * @return (int) the number of rows
	 */
   int getNumRows();

   /**
    * The number of columns returned by the execution
	 * @return (int) the number of columns
	 */
   int getNumCols();

   /**
    * The number of temp tables returned by the execution
	 * @return (int) the number of temp tables
	 */
   int getNumTempTables();

   /**
    * The total number of passes of the execution
	 * @return (int) the total number passes
	 */
   int getTotalNumPasses();

   /**
    * The total number of SQL passes of the execution
	 * @return (int) the total number SQL passes
	 */
   int getNumSQLPasses();

   /**
    * The total number of analytical engine passes of the execution
	 * @return (int) the total number AE passes
	 */
   int getNumAEPasses();

   /**
	 * Gets the error message for the execution
	 * @return (String) the error message
	 */
   String getErrorMessage();

   /**
	 * Gets the data source type
	 * @return (int) the data source type
	 */
   int getDataSourceType();

   /**
	 * Gets the number of tables accessed by the stats
	 * @return (int) the number of accessed tables
	 */
   int getAccessedTablesCount();
   
   /**
    * Returns the time in ms the server spend on transferring query to the database server and fetching result data from data source, includes communicating with the database server, creating resultset, temporary tables and indexes.
    * @return the time in ms the server spend on transferring query to the database server and fetching result data from data source, includes communicating with the database server, creating resultset, temporary tables and indexes
    */
   OptionalInt getSqlExecutionDuration();
   
   /**
    * The total processing time excluding SqlExecutionDuration
    * @return the total processing time excluding SqlExecutionDuration
    */
   int getOtherProcessingDuration();
   
   /**
    * Returns the list of user names of database that is used for this query if user login enabled
    * @return optional list of user names of database that is used for this query if user login enabled
    */
   Optional<List<String>> getDbUserNames();
   
   /**
    * Returns the list of names of the database instances that are used for this query
    * @return optional list of names of the database instances that are used for this query
    */
   Optional<List<String>> getDbInstanceNames();

   /**
	 * Gets the specified accessed table
	 * @param idx the index position of the table
	 * @return (AccessedTable) the table
	 */
   @Deprecated
   AccessedTable getAccesseTable(int idx);

   /**
    * Gets the specified accessed table
    * @param idx the index position of the table
    * @return (AccessedTable) the table
    */
   AccessedTable getAccessedTable(int idx);
   
   /**
	 * Gets the specified query pass
	 * @param idx the index position of the pass
	 * @return (QueryPass) the query pass
	 */
   QueryPass getQueryPass(int idx);
}
