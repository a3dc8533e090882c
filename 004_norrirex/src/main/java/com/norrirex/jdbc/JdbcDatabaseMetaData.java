/*
 * Answers JDBC metadata calls for a driver connection from the JdbcCatalog passed in. Catalogs,
 * schemas, table types, tables and columns come from walking that catalog's schemas, tables and
 * columns. Each level is filtered by a pattern, and the matches are wrapped in a RowsResultSet
 * labelled with the standard JDBC column names. Product, driver and JDBC versions, identifier
 * quoting and a handful of query features have fixed answers. Every other call returns false, 0 or
 * an empty string, or throws SQLFeatureNotSupportedException. The connection is only returned, or
 * read for its settings when it is an AJdbcConnection; no query is ever sent through it.
 */
package com.norrirex.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Metadata of a driver connection: the catalog of the connection (its schemas, tables and
 * columns) and what the driver supports. The driver only reads, through SELECT, so the capability
 * questions not answered here are answered no (false, 0).
 */
public class JdbcDatabaseMetaData<C extends JdbcColumn> implements DatabaseMetaData {

	/**
	 * The same backslash is reported by getSearchStringEscape and passed to SQLUtils.getPattern,
	 * so callers escape patterns with the character the parser is given.
	 */
	private static final String SEARCH_STRING_ESCAPE = "\\";

	/**
	 * Returned as is by getConnection; the user name and URL are read from it only when it is an
	 * AJdbcConnection.
	 */
	private final Connection conn;

	/**
	 * Source of every row in the catalog, schema, table and column result sets; it is read again
	 * on each call, so results reflect its contents at that moment.
	 */
	private final JdbcCatalog<C> jCatalog;

	/**
	 * Neither argument is checked. A null jCatalog shows up as a NullPointerException on the first
	 * catalog query, and a conn that is not an AJdbcConnection makes getUserName and getURL return
	 * null.
	 */
	public JdbcDatabaseMetaData(Connection conn, JdbcCatalog<C> jCatalog) {
		this.conn = conn;
		this.jCatalog = jCatalog;
	}

	/**
	 * A result set over rows built here, with the given columns.
	 */
	private static class RowsResultSet extends ARFJdbcResultSet {
		/**
		 * One array per output row, in output order; each array holds one value per column, in the
		 * order of the columns given to the constructor.
		 */
		private final List<Object[]> rows;
		/**
		 * Index of the row the next doNext loads; it only grows, so the rows are read once, front
		 * to back.
		 */
		private int next = 0;
		/**
		 * Current row; null before the first doNext and after doClose.
		 */
		private Object[] row;

		/**
		 * Every caller in this class passes null for parentStmt.
		 */
		RowsResultSet(Statement parentStmt, List<JdbcColumn> columns, List<Object[]> rows) {
			super(parentStmt, new JdbcResultSetMetaData(columns));
			this.rows = rows;
		}

		@Override
		protected boolean hasNext() throws SQLException {
			// With an empty row list this is false at once, giving a result set with columns but
			// no rows.
			return next < rows.size();
		}

		@Override
		protected void doNext() throws SQLException {
			// Post-increment loads the row at next and then moves on, so the first call loads
			// index 0.
			row = rows.get(next++);
		}

		@Override
		protected void doClose() throws SQLException {
			row = null;
		}

		@Override
		protected Object getCellValue(int columnIndex, int type) throws SQLException {
			// JDBC column indexes start at 1, so column 1 reads element 0. The type argument is
			// ignored, and the stored object is returned exactly as the metadata method built it.
			return row[columnIndex - 1];
		}
	}

	// Columns named as the JDBC metadata result sets name them, with their types.
	private static List<JdbcColumn> columns(Object... nameAndTypes) throws SQLException {
		// Arguments alternate a name and a java.sql.Types code, so columns("TABLE_CAT",
		// Types.VARCHAR) yields one column. An odd count throws ArrayIndexOutOfBoundsException on
		// the last name, and a non-Integer type throws ClassCastException.
		List<JdbcColumn> l = new ArrayList<>();
		for (int i = 0; i < nameAndTypes.length; i += 2) {
			l.add(new JdbcColumn(null, (String) nameAndTypes[i], null, 
				JdbcDataType.createDataType((Integer) nameAndTypes[i + 1])));
		}
		return l;
	}

	private static boolean matches(Pattern p, String value) {
		// A null pattern means no filter, so everything matches, even a null value; with a
		// pattern, a null value never matches.
		return p == null || (value != null && p.matcher(value).matches());
	}

	// The catalog name matches when it is null (any), empty (none here) or the catalog's name.
	private boolean catalogMatches(String catalog) {
		// Case is ignored, so "mydb" and "MYDB" both match a catalog named MyDb.
		return catalog == null || catalog.equalsIgnoreCase(jCatalog.getName());
	}

	@Override
	public Connection getConnection() throws SQLException {
		return conn;
	}

	@Override
	public String getUserName() throws SQLException {
		// Falls back to null rather than failing when the connection is some other Connection
		// implementation.
		AJdbcConnection jConn = (conn instanceof AJdbcConnection) ? (AJdbcConnection) conn : null;
		return (jConn == null) ? null : jConn.getConnectionSettings().getUid();
	}

	@Override
	public String getURL() throws SQLException {
		AJdbcConnection jConn = (conn instanceof AJdbcConnection) ? (AJdbcConnection) conn : null;
		return (jConn == null) ? null : "jdbc:norrirex://" + jConn.getConnectionSettings().getServer().getName() + ";";
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		// Fixed answer; the connection's own read-only setting is not consulted.
		return true;
	}

	@Override
	public String getDatabaseProductName() throws SQLException {
		return JdbcDriver.VENDOR_NAME;
	}

	@Override
	public String getDatabaseProductVersion() throws SQLException {
		// Built from the same two constants as getDriverVersion, so product and driver versions
		// always agree.
		return JdbcDriver.MAJOR_VERSION + "." + JdbcDriver.MINOR_VERSION;
	}

	@Override
	public int getDatabaseMajorVersion() throws SQLException {
		return JdbcDriver.MAJOR_VERSION;
	}

	@Override
	public int getDatabaseMinorVersion() throws SQLException {
		return JdbcDriver.MINOR_VERSION;
	}

	@Override
	public String getDriverName() throws SQLException {
		return JdbcDriver.DRIVER_NAME;
	}

	@Override
	public String getDriverVersion() throws SQLException {
		return JdbcDriver.MAJOR_VERSION + "." + JdbcDriver.MINOR_VERSION;
	}

	@Override
	public int getDriverMajorVersion() {
		return JdbcDriver.MAJOR_VERSION;
	}

	@Override
	public int getDriverMinorVersion() {
		return JdbcDriver.MINOR_VERSION;
	}

	@Override
	public int getJDBCMajorVersion() throws SQLException {
		return 4;
	}

	@Override
	public int getJDBCMinorVersion() throws SQLException {
		return 0;
	}

	@Override
	public String getIdentifierQuoteString() throws SQLException {
		// A double quote, the same delimiter DatabaseSink uses when it quotes identifiers.
		return "\"";
	}

	@Override
	public String getSearchStringEscape() throws SQLException {
		return SEARCH_STRING_ESCAPE;
	}

	@Override
	public String getCatalogSeparator() throws SQLException {
		return ".";
	}

	@Override
	public String getCatalogTerm() throws SQLException {
		return "database";
	}

	@Override
	public String getSchemaTerm() throws SQLException {
		return "schema";
	}

	@Override
	public String getProcedureTerm() throws SQLException {
		return "procedure";
	}

	@Override
	public boolean supportsSchemasInDataManipulation() throws SQLException {
		// The true answers from here through supportsSubqueriesInIns are the only query features
		// this class reports as supported.
		return true;
	}

	@Override
	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsTableCorrelationNames() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsColumnAliasing() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsGroupBy() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsOuterJoins() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsSubqueriesInComparisons() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsSubqueriesInIns() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsResultSetType(int type) throws SQLException {
		// Only forward-only is reported, which fits RowsResultSet walking its list once from the
		// start.
		return type == ResultSet.TYPE_FORWARD_ONLY;
	}

	@Override
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		// Both conditions must hold; forward-only with an updatable concurrency is answered false.
		return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
	}

	@Override
	public RowIdLifetime getRowIdLifetime() throws SQLException {
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	@Override
	public ResultSet getCatalogs() throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		// Always exactly one row holding the catalog's name, even when that name is null.
		rows.add(new Object[] { jCatalog.getName() });
		// A new result set is built on each call, so a consumed one is never handed out again.
		return new RowsResultSet(null, columns("TABLE_CAT", Types.VARCHAR), rows);
	}

	@Override
	public ResultSet getSchemas() throws SQLException {
		// Null for both filters returns every schema of the catalog.
		return getSchemas(null, null);
	}

	@Override
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		Pattern sp = SQLUtils.getPattern(schemaPattern, SEARCH_STRING_ESCAPE, false);
		List<Object[]> rows = new ArrayList<>();
		// A catalog that does not match still yields a two-column result set with no rows, never
		// null.
		if (catalogMatches(catalog)) {
			for (JdbcSchema<C> s : jCatalog.getSchemas())
				if (matches(sp, s.getName()))
					rows.add(new Object[] { s.getName(), jCatalog.getName() });
		}
		return new RowsResultSet(null, columns("TABLE_SCHEM", Types.VARCHAR, "TABLE_CATALOG", Types.VARCHAR), rows);
	}

	@Override
	public ResultSet getTableTypes() throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		// A fixed list of JdbcCatalog constants in this order, whatever types the catalog's tables
		// actually use.
		for (String t : new String[] { JdbcCatalog.SYSTEM_TABLE, JdbcCatalog.TABLE, JdbcCatalog.VIEW })
			rows.add(new Object[] { t });
		return new RowsResultSet(null, columns("TABLE_TYPE", Types.VARCHAR), rows);
	}

	@Override
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
			throws SQLException {
		Pattern sp = SQLUtils.getPattern(schemaPattern, SEARCH_STRING_ESCAPE, false);
		Pattern tp = SQLUtils.getPattern(tableNamePattern, SEARCH_STRING_ESCAPE, false);
		// Null types means every type. Otherwise t.getType() must equal one of the given strings,
		// since List.contains uses equals, so matching is case sensitive and an empty array
		// matches nothing.
		List<String> typeList = (types == null) ? null : Arrays.asList(types);
		List<Object[]> rows = new ArrayList<>();
		if (catalogMatches(catalog)) {
			for (JdbcSchema<C> s : jCatalog.getSchemas()) {
				// A schema that does not match is skipped before any of its tables are read.
				if (!matches(sp, s.getName()))
					continue;
				for (JdbcTable<C> t : s.getTables()) {
					// Rows follow the order the catalog lists schemas and tables, with no sorting.
					// The six trailing nulls fill REMARKS through REF_GENERATION, for which the
					// catalog holds no values.
					if (matches(tp, t.getName()) && (typeList == null || typeList.contains(t.getType())))
						rows.add(new Object[] { jCatalog.getName(), s.getName(), t.getName(), t.getType(), 
							null, null, null, null, null, null });
				}
			}
		}
		// Ten labels, one for each value in the row arrays above; the labels and the arrays must
		// keep the same length and order.
		return new RowsResultSet(null, columns("TABLE_CAT", Types.VARCHAR, "TABLE_SCHEM", Types.VARCHAR,
			"TABLE_NAME", Types.VARCHAR, "TABLE_TYPE", Types.VARCHAR, "REMARKS", Types.VARCHAR,
			"TYPE_CAT", Types.VARCHAR, "TYPE_SCHEM", Types.VARCHAR, "TYPE_NAME", Types.VARCHAR,
			"SELF_REFERENCING_COL_NAME", Types.VARCHAR, "REF_GENERATION", Types.VARCHAR), rows);
	}

	@Override
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
			throws SQLException {
		Pattern sp = SQLUtils.getPattern(schemaPattern, SEARCH_STRING_ESCAPE, false);
		Pattern tp = SQLUtils.getPattern(tableNamePattern, SEARCH_STRING_ESCAPE, false);
		Pattern cp = SQLUtils.getPattern(columnNamePattern, SEARCH_STRING_ESCAPE, false);
		List<Object[]> rows = new ArrayList<>();
		if (catalogMatches(catalog)) {
			for (JdbcSchema<C> s : jCatalog.getSchemas()) {
				if (!matches(sp, s.getName()))
					continue;
				for (JdbcTable<C> t : s.getTables()) {
					if (!matches(tp, t.getName()))
						continue;
					// An index loop is used because ORDINAL_POSITION is the column's 1-based place
					// counted before the name filter, so in a table (a, b, c) filtered to c, c
					// still reports 3.
					List<C> cols = t.getColumns();
					for (int i = 0; i < cols.size(); i++) {
						C c = cols.get(i);
						if (!matches(cp, c.getName()))
							continue;
						JdbcDataType dt = c.getDataType();
						// The values follow the 24 labels below. DATA_TYPE and SQL_DATA_TYPE both
						// take dt.getType(), NUM_PREC_RADIX is always 10, and CHAR_OCTET_LENGTH is
						// the precision only for string types. IS_NULLABLE is NO only when
						// isNullable() equals columnNoNulls, so columnNullableUnknown also yields
						// YES.
						rows.add(new Object[] { jCatalog.getName(), s.getName(), t.getName(), c.getName(),
							dt.getType(), dt.getTypeName(), dt.getPrecision(), null, dt.getScale(), 10,
							c.isNullable(), null, null, dt.getType(), null, 
							dt.isString() ? dt.getPrecision() : null, i + 1, 
							c.isNullable() == DatabaseMetaData.columnNoNulls ? "NO" : "YES",
							null, null, null, null, "NO", "NO" });
					}
				}
			}
		}
		// Twenty-four labels, one for each value in the row arrays built above; adding a value
		// means adding its label at the same position.
		return new RowsResultSet(null, columns("TABLE_CAT", Types.VARCHAR, "TABLE_SCHEM", Types.VARCHAR,
			"TABLE_NAME", Types.VARCHAR, "COLUMN_NAME", Types.VARCHAR, "DATA_TYPE", Types.INTEGER,
			"TYPE_NAME", Types.VARCHAR, "COLUMN_SIZE", Types.INTEGER, "BUFFER_LENGTH", Types.INTEGER,
			"DECIMAL_DIGITS", Types.INTEGER, "NUM_PREC_RADIX", Types.INTEGER, "NULLABLE", Types.INTEGER,
			"REMARKS", Types.VARCHAR, "COLUMN_DEF", Types.VARCHAR, "SQL_DATA_TYPE", Types.INTEGER,
			"SQL_DATETIME_SUB", Types.INTEGER, "CHAR_OCTET_LENGTH", Types.INTEGER, 
			"ORDINAL_POSITION", Types.INTEGER, "IS_NULLABLE", Types.VARCHAR, "SCOPE_CATALOG", Types.VARCHAR,
			"SCOPE_SCHEMA", Types.VARCHAR, "SCOPE_TABLE", Types.VARCHAR, "SOURCE_DATA_TYPE", Types.SMALLINT,
			"IS_AUTOINCREMENT", Types.VARCHAR, "IS_GENERATEDCOLUMN", Types.VARCHAR), rows);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself can be unwrapped, since it wraps nothing; any interface it does
		// not implement gets an SQLException.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException(String.format("Not a wrapper for %s.", iface.getName()));
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Agrees with unwrap: true exactly when unwrap would return instead of throw.
		return iface.isInstance(this);
	}

	/* The capabilities below are not supported by the driver. */

	@Override
	public boolean allProceduresAreCallable() throws SQLException {
		return false;
	}

	@Override
	public boolean allTablesAreSelectable() throws SQLException {
		return false;
	}

	@Override
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		// The boolean answers from here on are fixed and do not depend on the connection or the
		// catalog.
		return false;
	}

	@Override
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		return false;
	}

	@Override
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		return false;
	}

	@Override
	public boolean deletesAreDetected(int type) throws SQLException {
		return false;
	}

	@Override
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		return false;
	}

	@Override
	public boolean generatedKeyAlwaysReturned() throws SQLException {
		return false;
	}

	@Override
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
		// Unsupported searches throw rather than return an empty result set, so a caller can tell
		// an unsupported query from one with no matches.
		throw new SQLFeatureNotSupportedException("getAttributes");
	}

	@Override
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
		throw new SQLFeatureNotSupportedException("getBestRowIdentifier");
	}

	@Override
	public ResultSet getClientInfoProperties() throws SQLException {
		throw new SQLFeatureNotSupportedException("getClientInfoProperties");
	}

	@Override
	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException("getColumnPrivileges");
	}

	@Override
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		throw new SQLFeatureNotSupportedException("getCrossReference");
	}

	@Override
	public int getDefaultTransactionIsolation() throws SQLException {
		// Zero equals Connection.TRANSACTION_NONE.
		return 0;
	}

	@Override
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		throw new SQLFeatureNotSupportedException("getExportedKeys");
	}

	@Override
	public String getExtraNameCharacters() throws SQLException {
		// An empty string means no characters beyond letters, digits and underscore are advertised
		// for unquoted names.
		return "";
	}

	@Override
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException("getFunctionColumns");
	}

	@Override
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException("getFunctions");
	}

	@Override
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		throw new SQLFeatureNotSupportedException("getImportedKeys");
	}

	@Override
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
		throw new SQLFeatureNotSupportedException("getIndexInfo");
	}

	@Override
	public int getMaxBinaryLiteralLength() throws SQLException {
		// For the getMax methods, zero means in JDBC that there is no limit or the limit is
		// unknown.
		return 0;
	}

	@Override
	public int getMaxCatalogNameLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxCharLiteralLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxColumnNameLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxColumnsInGroupBy() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxColumnsInIndex() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxColumnsInOrderBy() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxColumnsInSelect() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxColumnsInTable() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxConnections() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxCursorNameLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxIndexLength() throws SQLException {
		return 0;
	}

	@Override
	public long getMaxLogicalLobSize() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxProcedureNameLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxRowSize() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxSchemaNameLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxStatementLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxStatements() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxTableNameLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxTablesInSelect() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxUserNameLength() throws SQLException {
		return 0;
	}

	@Override
	public String getNumericFunctions() throws SQLException {
		// An empty comma-separated list, so no numeric functions are advertised; the other
		// function lists below are empty in the same way.
		return "";
	}

	@Override
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		// Key and index queries all throw, so callers that probe keys must catch
		// SQLFeatureNotSupportedException.
		throw new SQLFeatureNotSupportedException("getPrimaryKeys");
	}

	@Override
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException("getProcedureColumns");
	}

	@Override
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException("getProcedures");
	}

	@Override
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException("getPseudoColumns");
	}

	@Override
	public int getResultSetHoldability() throws SQLException {
		return 0;
	}

	@Override
	public String getSQLKeywords() throws SQLException {
		return "";
	}

	@Override
	public int getSQLStateType() throws SQLException {
		return 0;
	}

	@Override
	public String getStringFunctions() throws SQLException {
		return "";
	}

	@Override
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException("getSuperTables");
	}

	@Override
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException("getSuperTypes");
	}

	@Override
	public String getSystemFunctions() throws SQLException {
		return "";
	}

	@Override
	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException("getTablePrivileges");
	}

	@Override
	public String getTimeDateFunctions() throws SQLException {
		return "";
	}

	/**
	 * Type information is not listed, though getColumns still reports type codes and names for
	 * each column.
	 */
	@Override
	public ResultSet getTypeInfo() throws SQLException {
		throw new SQLFeatureNotSupportedException("getTypeInfo");
	}

	@Override
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
		throw new SQLFeatureNotSupportedException("getUDTs");
	}

	@Override
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		throw new SQLFeatureNotSupportedException("getVersionColumns");
	}

	@Override
	public boolean insertsAreDetected(int type) throws SQLException {
		return false;
	}

	@Override
	public boolean isCatalogAtStart() throws SQLException {
		return false;
	}

	@Override
	public boolean locatorsUpdateCopy() throws SQLException {
		return false;
	}

	@Override
	public boolean nullPlusNonNullIsNull() throws SQLException {
		return false;
	}

	@Override
	public boolean nullsAreSortedAtEnd() throws SQLException {
		return false;
	}

	@Override
	public boolean nullsAreSortedAtStart() throws SQLException {
		return false;
	}

	@Override
	public boolean nullsAreSortedHigh() throws SQLException {
		return false;
	}

	@Override
	public boolean nullsAreSortedLow() throws SQLException {
		return false;
	}

	@Override
	public boolean othersDeletesAreVisible(int type) throws SQLException {
		return false;
	}

	@Override
	public boolean othersInsertsAreVisible(int type) throws SQLException {
		return false;
	}

	@Override
	public boolean othersUpdatesAreVisible(int type) throws SQLException {
		return false;
	}

	@Override
	public boolean ownDeletesAreVisible(int type) throws SQLException {
		return false;
	}

	@Override
	public boolean ownInsertsAreVisible(int type) throws SQLException {
		return false;
	}

	@Override
	public boolean ownUpdatesAreVisible(int type) throws SQLException {
		return false;
	}

	@Override
	public boolean storesLowerCaseIdentifiers() throws SQLException {
		return false;
	}

	@Override
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	@Override
	public boolean storesMixedCaseIdentifiers() throws SQLException {
		return false;
	}

	@Override
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	@Override
	public boolean storesUpperCaseIdentifiers() throws SQLException {
		return false;
	}

	@Override
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsANSI92FullSQL() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsBatchUpdates() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsConvert() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsConvert(int fromType, int toType) throws SQLException {
		// False for every pair of types, in line with supportsConvert().
		return false;
	}

	@Override
	public boolean supportsCoreSQLGrammar() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsCorrelatedSubqueries() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsExpressionsInOrderBy() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsExtendedSQLGrammar() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsFullOuterJoins() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsGetGeneratedKeys() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsGroupByBeyondSelect() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsGroupByUnrelated() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsIntegrityEnhancementFacility() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsLikeEscapeClause() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsLimitedOuterJoins() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsMinimumSQLGrammar() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsMultipleOpenResults() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsMultipleResultSets() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsMultipleTransactions() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsNamedParameters() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsNonNullableColumns() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsOrderByUnrelated() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsPositionedDelete() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsPositionedUpdate() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsRefCursors() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsResultSetHoldability(int holdability) throws SQLException {
		// False for every holdability value passed in.
		return false;
	}

	@Override
	public boolean supportsSavepoints() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsSelectForUpdate() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsSharding() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsStatementPooling() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsStoredProcedures() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsSubqueriesInExists() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
		// False for every level, TRANSACTION_NONE included.
		return false;
	}

	@Override
	public boolean supportsTransactions() throws SQLException {
		// Together with getDefaultTransactionIsolation returning 0, this reports no transaction
		// support at all.
		return false;
	}

	@Override
	public boolean supportsUnion() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsUnionAll() throws SQLException {
		return false;
	}

	@Override
	public boolean updatesAreDetected(int type) throws SQLException {
		return false;
	}

	@Override
	public boolean usesLocalFilePerTable() throws SQLException {
		// The answers come from jCatalog and driver constants; this class does no file access.
		return false;
	}

	@Override
	public boolean usesLocalFiles() throws SQLException {
		return false;
	}

}
