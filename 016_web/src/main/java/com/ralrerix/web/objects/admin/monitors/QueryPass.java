package com.ralrerix.web.objects.admin.monitors;

import java.util.Date;
import java.util.OptionalInt;

/**
 * The read-only view of one pass of a query execution, as reported by the server.
 */
public interface QueryPass {

	/**
	 * Returns the query pass number
	 * @return (int) the query pass number
	 */
	int getPassNum();

	/**
	 * Returns the SQL query type
	 * @return (int) the SQL query type
	 */
	int getSqlType();

	/**
	 * Returns the start date/time of the query pass
	 * @return (Date) the start date/time of the query pass
	 */
	Date getStartTime();

	/**
	 * Returns the finish date/time of the query pass
	 * @return (Date) the finish date/time of the query pass
	 */
	Date getFinishTime();

	/**
	 * Returns the duration of the query
	 * @return (int) the query duration in milliseconds
	 */
	int getDuration();

	/**
	 * Returns the number of rows returned on query pass
	 * @return (int) the number of rows
	 */
	int getNumRows();

	/**
	 * Returns the number of columns returned on query pass
	 * @return (int) the number of the columns
	 */
	int getNumCols();

	/**
	 * Returns the number of temporary tables accessed by the query pass
	 * @return (int) the number of temporary tables
	 */
	int getPassTableCount();

	/**
	 * Returns the SQL query for the query pass
	 * may be null
	 * @return (String) the SQL query
	 */
	String getQuery();
	
	/**
	 * Returns the time in ms the server spend on physical execution of query and processing the result data.
	 * This includes: 1) fetching result data from data source 2) processing result data 3) inserting into temp table
	 * @return (OptionalInt) the time in ms the server spend on physical execution of query and processing result data.
	 *         It may not be available for all queries. Hence, it is declared as an Optional type.
	 */
	OptionalInt getDataFetchingAndProcessingDuration();
	
	/**
	 * Returns the time in ms the server spend transferring data from database to MSTR IS.
	 * @return (OptionalInt) the time in ms the server spend transferring data from database to MSTR IS.
	 *         It may not be available for all queries. Hence, it is declared as an Optional type.
	 */
	OptionalInt getDataTransferFromDatasourceDuration();
	
	/**
	 * Returns the time in ms the server spend on other internal processing. includes creating resultset, temporary tables and indexes.
	 * @return (OptionalInt) the time in ms the server spend on other internal processing.
	 *         It may not be available for all queries. Hence, it is declared as an Optional type.
	 */
	OptionalInt getOtherProcessingDuration();
}
