/*
 * Adapts a JDBC ResultSet to the Simba DSI simple result-set API. setResultSet stores the JDBC set
 * and caches each column's SQL type. getSelectColumns turns JDBC metadata into DSI column
 * metadata. doMoveToNextRow advances the JDBC cursor, and getData converts the current row's value
 * into a DataWrapper according to the cached type. DSI column indexes are 0-based, while JDBC
 * indexes are 1-based, so every JDBC call adds one. Debug logging of per-row calls is limited to
 * the first five rows and the last row.
 */
package com.norrirex.odbc.simba;

import com.simba.dsi.dataengine.impl.DSISimpleResultSet;
import com.simba.dsi.dataengine.utilities.ColumnMetadata;
import com.simba.dsi.dataengine.utilities.DSITypeUtilities;
import com.simba.dsi.dataengine.utilities.DataWrapper;
import com.simba.dsi.dataengine.utilities.Nullable;
import com.simba.dsi.dataengine.utilities.Searchable;
import com.simba.dsi.dataengine.utilities.TypeMetadata;
import com.simba.dsi.dataengine.utilities.Updatable;
import com.simba.dsi.exceptions.NumericOverflowException;
import com.simba.support.ILogger;
import com.simba.support.LogLevel;
import com.simba.support.LogUtilities;
import com.simba.support.exceptions.ErrorException;

import java.lang.management.ManagementFactory;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

public class ResultSetJ2O extends DSISimpleResultSet {
	
	private ResultSet m_resultSet;
	private ResultSetMetaData m_metaData;
	/**
	 * Indexed by 0-based column. Filled by setMetaData and used by getData to choose the
	 * conversion.
	 */
	private int[] m_sqlTypes;
	protected final ILogger m_log;

    /**
     * <P>Constructor.</P>
     */
    public ResultSetJ2O(ILogger log) {
		m_log = log;
    }


    /**
     * <P>Constructor.</P>
     *
     * <P>Calls setResultSet() to initialize the result set.</P>
     *
     */
    public ResultSetJ2O(ResultSet resultSet, ILogger log) throws SQLException {
    	this(log);
        setResultSet(resultSet);
    }

	
    /**
     * getData, hasMoreRows and doMoveToNextRow all read m_resultSet, so after the log-only
     * constructor this must run before fetching.
     */
    public void setResultSet(ResultSet rs) throws SQLException {
		if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log)) 
			LogUtilities.logDebug(String.format("%s.setResultSet(%s)", this, rs), m_log);
		m_resultSet = rs;
		setMetaData(rs.getMetaData());
	}
	
    public void setMetaData(ResultSetMetaData md) throws SQLException {
		if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log)) {
			LogUtilities.logDebug(String.format("%s.setMetaData(%s)", this, md), m_log);
		}
		m_metaData = md;
		
		// Copies the SQL types for use during the fetch
        m_sqlTypes = new int[md.getColumnCount()];
        // Example: with three columns, m_sqlTypes[0..2] take getColumnType(1..3).
        for (int i = 0; i < md.getColumnCount(); i ++)
            m_sqlTypes[i] = md.getColumnType(i + 1);
	}
	
	public ResultSetMetaData getResultSetMetaData() { 
		return m_metaData; 
	}

	@Override
	public boolean getData(int columnIdx, long offset, long maxSize, DataWrapper dataWrapper) throws ErrorException {
		boolean ret = false;
		try {
			// For the numeric, date and time cases, wasNull is checked after the getter because
			// JDBC getters return 0 or null for SQL NULL. Those cases leave ret false. Only the
			// string cases return the result of the DSITypeUtilities call, which receives offset
			// and maxSize.
			switch (m_sqlTypes[columnIdx]) {
			case Types.BIGINT:
				long l = m_resultSet.getLong(columnIdx + 1);
				if (m_resultSet.wasNull()) dataWrapper.setNull(Types.BIGINT); else dataWrapper.setBigInt(l);
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				BigDecimal dec = m_resultSet.getBigDecimal(columnIdx + 1);
				if (m_resultSet.wasNull()) dataWrapper.setNull(Types.DECIMAL); else dataWrapper.setDecimal(dec);
				break;
			case Types.INTEGER:
				int i = m_resultSet.getInt(columnIdx + 1);
				if (m_resultSet.wasNull()) dataWrapper.setNull(Types.INTEGER); else dataWrapper.setInteger(i);
				break;
			case Types.SMALLINT:
				short s = m_resultSet.getShort(columnIdx + 1);
				if (m_resultSet.wasNull()) dataWrapper.setNull(Types.SMALLINT); else dataWrapper.setSmallInt(s);
				break;
			case Types.FLOAT:
			// FLOAT and DOUBLE are both read as double and reported as DOUBLE. DECIMAL and NUMERIC
			// above are likewise both reported as DECIMAL.
			case Types.DOUBLE:
				double d = m_resultSet.getDouble(columnIdx + 1);
				if (m_resultSet.wasNull()) dataWrapper.setNull(Types.DOUBLE); else dataWrapper.setDouble(d);
				break;
			case Types.REAL:
				float f = m_resultSet.getFloat(columnIdx + 1);
				if (m_resultSet.wasNull()) dataWrapper.setNull(Types.REAL); else dataWrapper.setReal(f);
				break;
			case Types.NCHAR:
			case -8: // ODBC SQL_WCHAR
			case Types.CHAR:
				String str = m_resultSet.getString(columnIdx + 1);
				ret = DSITypeUtilities.outputCharStringData(str, dataWrapper, offset, maxSize);
				break;
			case Types.NVARCHAR:
			case Types.VARCHAR:
				str = m_resultSet.getString(columnIdx + 1);
				ret = DSITypeUtilities.outputVarCharStringData(str, dataWrapper, offset, maxSize);
				break;
			case Types.DATE:
				Date date = m_resultSet.getDate(columnIdx + 1);
				if (m_resultSet.wasNull()) dataWrapper.setNull(Types.DATE); else dataWrapper.setDate(date);
				break;
			case Types.TIME:
				Time time = m_resultSet.getTime(columnIdx + 1);
				if (m_resultSet.wasNull()) dataWrapper.setNull(Types.TIME); else dataWrapper.setTime(time);
				break;
			case Types.TIMESTAMP:
				Timestamp ts = m_resultSet.getTimestamp(columnIdx + 1);
				if (m_resultSet.wasNull()) dataWrapper.setNull(Types.TIMESTAMP); else dataWrapper.setTimestamp(ts);
				break;
			// Any type not listed, for example BOOLEAN or a binary type, raises an error that
			// names the column index, the JDBC type name and the type code.
			default: 
				throw UltraLight.createErrorException(new Exception(), UltraLight.ERROR_RETRIEVE_DATA, 
						"Unexpected data type at column %d - %s(%d)", new Object[] { columnIdx, m_resultSet.getMetaData().getColumnTypeName(columnIdx + 1), m_sqlTypes[columnIdx] });
			}
		} catch (SQLException e) {
			// JDBC failures are rethrown as an ErrorException with the retrieve-data code, and the
			// SQL type and driver message are kept in the text.
			throw UltraLight.createErrorException(e, UltraLight.ERROR_RETRIEVE_DATA, 
					"Failed to read data at column %d - (SQL type %d), error: %s.",
					new Object[] { columnIdx, m_sqlTypes[columnIdx], e.getMessage() });
		}
		if (shouldLog(LogLevel.DEBUG)) 
			LogUtilities.logDebug(String.format("%s.getData(%d, %d, %d, dataWrapper) => %b, dataWrapper.getObject() = %s", this, columnIdx, offset, maxSize, ret, dataWrapper.getObject()), m_log);
		return ret;
	}

    /**
     * <P>Returns the number of rows fetched by this iterable result.</P>
     *
     * @return Always returns -1, as the number of rows affected by a
     *         SELECT operation cannot be known ahead of time.
     */
    public long getRowCount() {
		if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log)) 
			LogUtilities.logDebug(String.format("%s.getRowCount() => -1", this), m_log);
    	return -1;
    }


    /**
     * <P>Returns an ArrayList containing ColumnMetadata objects that
     * map columns from the underlying {@link #m_metaData} to
     * select columns in this IterableResult.</P>
     *
     * @return ArrayList containing ColumnMetadata objects that
     *         represent selected columns.
     */
	@Override
	public ArrayList<ColumnMetadata> getSelectColumns()	{
		try {
			ArrayList<ColumnMetadata> selectColumns = new ArrayList<>();
			
			// JDBC metadata is 1-based here, so the list position of each column is i - 1,
			// matching the index getData receives.
			for (int i = 1; i <= m_metaData.getColumnCount(); i ++) {
				
				// NCHAR columns are reported as ODBC SQL_WCHAR
				int t = m_metaData.getColumnType(i); 
				if (t == Types.NCHAR)
					t = -8;
				
				// The remapped type t is used only for the type metadata. The switch below still
				// tests the original JDBC type.
				TypeMetadata tm = TypeMetadata.createTypeMetadata(t);
				ColumnMetadata c = new ColumnMetadata(tm);
				c.setLabel(m_metaData.getColumnLabel(i));
				// Name is set from the column label as well, so aliases in the query become the
				// DSI column names.
				c.setName(m_metaData.getColumnLabel(i));
				c.setCatalogName(m_metaData.getCatalogName(i));
				c.setSchemaName(m_metaData.getSchemaName(i));
				c.setTableName(m_metaData.getTableName(i));
				c.setAutoUnique(m_metaData.isAutoIncrement(i));
				c.setCaseSensitive(m_metaData.isCaseSensitive(i));
				switch (m_metaData.getColumnType(i)) {
				case Types.NCHAR:
				case Types.NVARCHAR:
				case Types.CHAR:
				case Types.VARCHAR:
					// For character columns, the JDBC precision is used as the column length.
					c.setColumnLength(m_metaData.getPrecision(i));
					break;
				case Types.DECIMAL:
					// DECIMAL precision and scale are cast to short. NUMERIC columns do not get
					// this step.
					tm.setPrecision((short)m_metaData.getPrecision(i));
					tm.setScale((short)m_metaData.getScale(i));
				default:
					break;
				}
				switch (m_metaData.isNullable(i)) {
				case ResultSetMetaData.columnNullable:
					c.setNullable(Nullable.NULLABLE);
					break;
				case ResultSetMetaData.columnNoNulls:
					c.setNullable(Nullable.NULLABLE);
					break;
				// columnNullableUnknown, or any other value, maps to UNKNOWN.
				default:
					c.setNullable(Nullable.UNKNOWN);
					break;
				}
				// JDBC gives only a yes or no answer here, so searchable columns are reported as
				// PREDICATE_BASIC and all others as PREDICATE_NONE.
				c.setSearchable(m_metaData.isSearchable(i) ? Searchable.PREDICATE_BASIC : Searchable.PREDICATE_NONE);
				c.setUpdatable(m_metaData.isWritable(i) ? Updatable.WRITE : Updatable.READ_ONLY);
				selectColumns.add(c);
			}
			if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log))
				LogUtilities.logDebug(String.format("%s.getSelectColumn() => %s", this, selectColumns), m_log);
			return selectColumns;
		} catch (SQLException | NullPointerException | ErrorException | NumericOverflowException e) {
			throw new RuntimeException(e);
		}
	}

    /**
     * <P>Returns true if an only if another row exists.</P>
     *
     * @return True if and only if another row exists.
     * @throws ErrorException Thrown if the underlying result set
     * throws a SQLException.
     */
	@Override
	public boolean hasMoreRows() throws ErrorException {
		try {
			// Returns true unless the JDBC cursor is on the last row.
			boolean ret = !m_resultSet.isLast();
			if (shouldLog(LogLevel.DEBUG))
				LogUtilities.logDebug(String.format("%s.hasMoreRows() => %b", this, ret), m_log);
			return ret;
		} catch (SQLException e) {
			throw UltraLight.createErrorException(e, UltraLight.ERROR_GENERAL, "SQLException raised in hasMoreRows().");
		}
	}


    /**
     * <P>Returns whether the row count is known.</P>
     *
     * @return Always false.
     */
    public boolean hasRowCount() {
		if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log)) 
			LogUtilities.logDebug(String.format("%s.hasRowCount() => false", this), m_log);
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
		if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log)) 
			LogUtilities.logDebug(String.format("%s.close()", this), m_log);
        // The DSI base class is closed first. The JDBC set is closed only if one is still held, so
        // a second call returns early.
        super.close();


        if (m_resultSet == null)
        	return;
        
        try {
        	m_resultSet.close();
            // Fields are cleared only after a successful close. On failure they stay set and the
            // error is only logged as a warning.
            m_resultSet = null;
            m_sqlTypes = null;
        } catch (SQLException e) {
        	LogUtilities.logWarning(String.format("Failed to close ResultSet '%s'.", m_resultSet), m_log);
        	LogUtilities.logWarning(e, m_log);
        }
    }

	protected void doCloseCursor() throws ErrorException {
		if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log)) 
			LogUtilities.logDebug(String.format("%s.doCloseCursor()", this), m_log);
		// Closing the cursor closes the entire JDBC result set through close().
		close();
	}


	/**
     * <P>Moves the IterableResult to the next row and returns true
     *  if the next row exists or false otherwise.</P>
     *
     * @return Whether there is another row.
	 * @throws ErrorException Thrown if the underlying result set
	 * throws a SQLException.
     */
	protected boolean doMoveToNextRow() throws ErrorException {
		try {
			// Each DSI row move is one JDBC next(), which returns false once the rows are
			// exhausted.
			boolean ret = m_resultSet.next();
			if (shouldLog(LogLevel.DEBUG))
				LogUtilities.logDebug(String.format("%s.doMoveToNextRow() => %b", this, ret), m_log);
			return ret;
		} catch (SQLException e) {
			throw UltraLight.createErrorException(e, UltraLight.ERROR_RETRIEVE_DATA, "SQLException raised in doMoveToNextRow().");
		}
	}

	private boolean shouldLog(LogLevel level) {
		try {
			// Logs only while the JDBC row number is at most 5 or the cursor is on the last row.
			// getRow gives 0 before the first move, so those calls are logged too. Any
			// SQLException here turns logging off for the call instead of failing.
			return LogUtilities.shouldLogLevel(level, m_log) && (m_resultSet.getRow() <= 5 || m_resultSet.isLast()); 
		} catch (SQLException e) {
			return false;
		}
	}
	/**
	 * Static counter: each new instance takes the next value when its pid field is initialised.
	 */
	private static int id = 0;
	/**
	 * Joins the instance number with the JVM runtime name, so log lines from toString tell apart
	 * instances and JVMs.
	 */
	private String  pid = id ++ + "$" + ManagementFactory.getRuntimeMXBean().getName();
	
	@Override
	public String toString() {
		return super.toString() + "$" + pid;
	}
}
