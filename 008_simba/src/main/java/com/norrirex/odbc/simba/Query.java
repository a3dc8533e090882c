/*
 * Runs one SQL query end to end from the console and prints timings for each phase. Connection
 * settings come from readWinRegistry; for Cognos or RalreRix settings a sample query is offered,
 * and the user either types a multi-line query or accepts the sample with a blank line. The query
 * goes through a ULConnection: connect, prepare, print column metadata, bind parameters, execute,
 * then print every row tab-separated. The connection is closed in a finally block whether or not a
 * step fails.
 */
package com.norrirex.odbc.simba;

import com.norrirex.jdbc.JdbcConnectionSettings;
import com.norrirex.jdbc.cognos.CognosConnectionSettings;
import com.norrirex.jdbc.ralrerix.RalreRixConnectionSettings;
import com.norrirex.util.ConsoleUtil;
import com.simba.dsi.core.utilities.ConnSettingRequestMap;
import com.simba.dsi.dataengine.interfaces.IColumn;
import com.simba.dsi.dataengine.interfaces.IQueryExecutor;
import com.simba.dsi.dataengine.interfaces.IResultSet;
import com.simba.dsi.dataengine.utilities.DataWrapper;
import com.simba.dsi.dataengine.utilities.ExecutionContexts;
import com.simba.dsi.dataengine.utilities.ParameterInputValue;
import com.simba.dsi.dataengine.utilities.ParameterMetadata;
import com.simba.dsi.dataengine.utilities.ParameterType;

import java.sql.Types;
import java.util.ArrayList;

class Query extends Diagnosis {

	@Override
	public void run(String[] args) throws Exception {

		// Reads configuration
		JdbcConnectionSettings<?, ?> jcs = readWinRegistry(); 

        // Reads SQL query
        System.out.println("*** Reading query ***");
        // Stays null when the settings are neither Cognos nor RalreRix, so the prompt then
        // shows "null" and an empty reply leaves sql null.
        String value = null;						

        if (jcs instanceof CognosConnectionSettings) {
        	value = "SELECT \"Products\".\"Product line\" AS \"Product_line\", \n"
        			+ "  YEAR(\"Time\".\"Date\") AS Year_ok, \n"
        			+ "  SUM(\"Sales\".\"Revenue\") AS \"sum_Revenue_ok\" \n"
        			+ "FROM \"Sales (query)\".\"Sales\" \"Sales\" \n"
        			+ "  INNER JOIN \"Sales (query)\".\"Products\" \"Products\" ON (\"Sales\".\"AAA_LINK\" = \"Products\".\"AAA_LINK\") \n"
        			+ "  INNER JOIN \"Sales (query)\".\"Time\" \"Time\" ON (\"Sales\".\"AAA_LINK\" = \"Time\".\"AAA_LINK\") \n"
        			+ "WHERE \"Time\".\"Date\" >= '2012-01-01' \n"
        			+ "GROUP BY \"Products\".\"Product line\" \n"
        			+ "ORDER BY \"Product line\" DESC";
        	
        	// This assignment replaces the query set just above, so the Cognos branch always
        	// offers this sub-select form.
        	value = 
        			"select \"Product line\", \r\n"
        			+ "    Sum(\"Revenue\") as \"C1\" \r\n"
        			+ "from (\r\n"
        			+ "    select \"OTBL\".\"Revenue\", \r\n"
        			+ "        \"ITBL\".\"Product line\" \r\n"
        			+ "    from   \"GO Sales (query)\".\"Sales (query)\".\"Sales\" as \"OTBL\" \r\n"
        			+ "        left outer join \"GO Sales (query)\".\"Sales (query)\".\"Products\" as \"ITBL\" on ( \"OTBL\".\"AAA_LINK\" = \"ITBL\".\"AAA_LINK\" )\r\n"
        			+ "    ) as \"ITBL\" \r\n"
        			+ "group  by \"Product line\"";
        }
        else if (jcs instanceof RalreRixConnectionSettings) {
        	value = 
        			"SELECT \"Time\".\"Year ID\" AS \"Year ID\", \n"
        			+ "  \"Time\".\"Year Date\" AS \"Year Date\", \n"
        			+ "  \"Geography\".\"Call Center DESC\" AS \"Call Center DESC\", \n"
        			+ "  Sum(\"Sales Metrics\".\"Unit Price\" * \"Sales Metrics\".\"Units Sold\") AS \"Revenue\" \n"
        			+ "FROM \"Metrics\".\"Sales Metrics\" AS \"Sales Metrics\" \n"
        			+ "  INNER JOIN \"Attributes\".\"Time\" AS \"Time\" ON ( \"Sales Metrics\".\"AAA_LINK\" = \"Time\".\"AAA_LINK\" ) \n"
        			+ "  INNER JOIN \"Attributes\".\"Geography\" AS \"Geography\" ON ( \"Sales Metrics\".\"AAA_LINK\" = \"Geography\".\"AAA_LINK\" ) \n"
        			+ "WHERE NOT \"Time\".\"Year Date\" >= '2016-01-01' \n"
        			+ "  AND {fn LOCATE(' ', {fn LCASE(\"Geography\".\"Call Center DESC\")})} > 0 \n"
        			+ "  AND ( ( \"Geography\".\"Call Center DESC\" IS NULL ) OR ( ( CASE WHEN (1 IS NULL) OR (CHAR_LENGTH('new') IS NULL) THEN NULL WHEN CHAR_LENGTH('new') < 1 THEN '' WHEN 1 < 1 THEN SUBSTRING(LCASE(\"Geography\".\"Call Center DESC\"), 1, CHAR_LENGTH('new')) ELSE SUBSTRING(LCASE(\"Geography\".\"Call Center DESC\"), 1, CHAR_LENGTH('new')) END ) = 'new' ) ) \n"
        			+ "GROUP BY \"Time\".\"Year ID\", \n"
        			+ "  \"Time\".\"Year Date\", \n"
        			+ "  \"Geography\".\"Call Center DESC\" \n"
        			+ "ORDER BY 1 DESC,   2 ";
        }

		String sql = null;
        StringBuilder sb = new StringBuilder();
        // The prompt prints the sample query. A blank or whitespace-only first reply keeps that
        // sample as the query to run.
        String str = ConsoleUtil.readLine(String.format("sql:\n%s\n\n", value));
        if (str.trim().length() != 0) {
        	sb.append(str).append(" ");
            // Each further line is appended after the platform line separator, followed by a
            // space, until a blank line ends input. Example: replies "SELECT 1", "FROM t" and ""
            // give "SELECT 1 " + separator + "FROM t ".
            while (true) {
            	str = ConsoleUtil.readLine(""); 
            	if (str.trim().length() == 0)
            		break;
            	sb.append(System.getProperty("line.separator")).append(str).append(" ");
            }
            sql = sb.toString();
        }
        else
        	sql = value;

        System.out.println(sql + "\n");


		ULConnection conn = null;
		try {
			// start measures the total run; l is reset before each phase so each "time elapsed"
			// line covers only that phase.
			long start = System.currentTimeMillis(),
				l = start;

	
			System.out.println(String.format("\n*** Logging on %s ***", jcs.getServer().getType()));
			conn = createULConnection(jcs);
	
			// Connects
			ConnSettingRequestMap req = createConnSettingRequestMap(jcs);
			// Uses a settings map built from the same JdbcConnectionSettings that chose the server
			// type.
			conn.connect(req);
			System.out.println(String.format("Done, time elapsed: %.2f seconds.", (System.currentTimeMillis() - l) / 1000.0 ));

	
			l = System.currentTimeMillis();
			System.out.println(String.format("\n*** Preparing query ***", jcs.getServer().getType()));
			// A new statement and data engine are created just to prepare this one query.
			IQueryExecutor exec = conn.createStatement().createDataEngine().prepare(sql);
			// Parameter details are printed only when the text contains '?'. A '?' inside a quoted
			// literal also triggers this.
			if (sql.indexOf('?') != -1) {
				System.out.println("Number of parameters: " + exec.getNumParams());
				System.out.println("List of parameters: " + exec.getMetadataForParameters());
				exec.clearCancel();
			}
			// Takes the first item from the executor's result iterator and casts it to IResultSet.
			// Its column metadata is printed here, before execution.
			IResultSet rs = (IResultSet) exec.getResults().getResultItr().next().getResult();
			System.out.println(String.format("ResultSet Metadata"));
			System.out.println("Column Name\tColumn Label\tData Type");
			for (IColumn column: rs.getSelectColumns())
				System.out.println(String.format("%s\t%s\t%s", column.getName(), column.getLabel(), column.getTypeMetadata().getTypeName()));
			System.out.println(String.format("Done, time elapsed: %.2f seconds.", (System.currentTimeMillis() - l) / 1000.0 ));
	
	
			l = System.currentTimeMillis();
			System.out.println(String.format("\n*** Executing query ***", jcs.getServer().getType()));
			// inputData holds one list per parameter set; exactly one set is sent. Each parameter
			// in it is declared INPUT INTEGER and given the value 1. A query with no parameters
			// adds nothing to the set.
			ArrayList<ArrayList<ParameterInputValue>> inputData = new ArrayList<ArrayList<ParameterInputValue>>();
			ArrayList<ParameterInputValue> pivs = new ArrayList<ParameterInputValue>();
			inputData.add(pivs);
			for (int i = 0; i < exec.getMetadataForParameters().size(); i ++) {
				DataWrapper dw = new DataWrapper();
				dw.setInteger(1);
				ParameterMetadata pmd = new ParameterMetadata(1, ParameterType.INPUT, Types.INTEGER);
				ParameterInputValue piv = new ParameterInputValue(pmd, dw);
				pivs.add(piv);
			}
			ExecutionContexts contexts = new ExecutionContexts(exec.getMetadataForParameters(), inputData);
			// Executes against the parameter metadata reported by the executor together with the
			// single set of values built above.
			exec.execute(contexts, null);
			System.out.println(String.format("Done, time elapsed: %.2f seconds.", (System.currentTimeMillis() - l) / 1000.0 ));
	
	
			l = System.currentTimeMillis();
			System.out.println("\n*** Retrieving data ***");
			// Header row of column labels: tabs between labels and a newline after the last one.
			for (int i = 0; i < rs.getSelectColumns().size(); i ++)
				System.out.print(rs.getSelectColumns().get(i).getLabel() + (i < rs.getSelectColumns().size() - 1 ? "\t" : "\n"));
			// A single DataWrapper is reused for every cell; each getData call overwrites it.
			DataWrapper d = new DataWrapper();
			// hasMoreRows is asked before the first move. Only if it returns false is "No data."
			// printed.
			if (rs.hasMoreRows()) {
				while (rs.moveToNextRow()) {
					for (int i = 0; i < rs.getSelectColumns().size(); i ++) {
						// Reads column i starting at offset 0, with 1024 as the maxSize limit,
						// into d. Null cells print as "null".
						rs.getData(i, 0, 1024, d);
		                System.out.print((d.isNull() ? "null" : d.getObject().toString()) + (i < rs.getSelectColumns().size() - 1 ? "\t" : ""));
					}
	                System.out.println();
				}
			} else
	            System.out.println("No data.");
			System.out.println(String.format("Done, time elapsed: %.2f seconds.", (System.currentTimeMillis() - l) / 1000.0 ));
	
	
	        System.out.println(String.format("\nTotal time elapsed: %.2f seconds.", (System.currentTimeMillis() - start) / 1000.0 ));
		}
		finally {
			// conn stays null if createULConnection threw, so close is skipped in that case.
			if (conn != null)
				conn.close();
		}
	}

}
