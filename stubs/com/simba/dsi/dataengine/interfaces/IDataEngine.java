/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.dataengine.interfaces;

import com.simba.dsi.dataengine.utilities.MetadataSourceID;
import com.simba.dsi.exceptions.ParsingException;
import com.simba.support.exceptions.ErrorException;

import java.util.ArrayList;

/**
 * Prepares queries and answers catalog functions for a statement.
 */
public interface IDataEngine {
	IQueryExecutor prepare(String query) throws ParsingException, ErrorException;

	IResultSet makeNewMetadataResult(MetadataSourceID id, ArrayList<String> filters, String escapeChar, String identifierQuoteChar,
			boolean filterAsIdentifier) throws ErrorException;

	void close();
}
