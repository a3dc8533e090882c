package com.norrirex.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Takes the rows of a result set, see {@link DatabaseSink} and {@link NoopSink}.
 */
public interface IResultSetSink {

	void dump(ResultSet rs) throws SQLException;
}
