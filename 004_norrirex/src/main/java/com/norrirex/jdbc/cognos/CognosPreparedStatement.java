/*
 * Runs a SELECT written against Cognos catalog tables, using a Cognos client together with a local
 * database connection. The constructor calls prepare once. prepare strips the RunReport and
 * OpenTable table functions and keeps their parameters, loads RunReport reports whose catalog
 * tables have no columns yet, then parses, validates, rewrites and column-enhances the query and
 * builds the result metadata. executeQuery works on a clone of that prepared select. Queries over
 * SESSION tables alone run locally. A relational source with no RunReport sends the whole query to
 * Cognos once. Otherwise Cognos-ready subselects are run into temp tables, RunReport caches are
 * swapped in, and the final select runs locally. A shared status field records the lifecycle for
 * prepare, executeQuery, cancel and close.
 */
package com.norrirex.jdbc.cognos;

import com.norrirex.jdbc.AJdbcPreparedStatement;
import com.norrirex.jdbc.DatabaseSink;
import com.norrirex.jdbc.HsqlSelectRewriter;
import com.norrirex.jdbc.IColumnEnhancer;
import com.norrirex.jdbc.IExecutor;
import com.norrirex.jdbc.IResultSetSink;
import com.norrirex.jdbc.ISelectRewriter;
import com.norrirex.jdbc.JdbcDataType;
import com.norrirex.jdbc.JdbcParameterMetaData;
import com.norrirex.jdbc.JdbcResultSetMetaData;
import com.norrirex.jdbc.NoopSink;
import com.norrirex.jdbc.SQLUtils;
import com.norrirex.jdbc.SelectEnhancer;
import com.norrirex.jdbc.SelectParser;
import com.norrirex.jdbc.TableFunctionPreprocessor;
import com.norrirex.jdbc.WrapperResultSet;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SubSelect;

import org.apache.log4j.Logger;

public class CognosPreparedStatement extends AJdbcPreparedStatement {
	private static final Logger LOGGER = Logger.getLogger(CognosPreparedStatement.class);
	private final CognosConnection parentConn;
	private final CognosClient cogClient;
	private final CognosCatalog cogCatalog;
	private final Connection dbConn;
	// uuid is for distinguish queries, also used to name temp tables
	private final String uuid;

	/**
	 * Original SQL text as passed in; prepare reads it, and orgPS holds the prepared tree, which
	 * executeQuery clones on each run so its table replacements never alter it.
	 */
	private final String orgSql;
	private final PlainSelect orgPS;
	// following params extracted by function preprocessor
	private final Map<Table, TreeMap<String, Set<String>>> runReportParams = new HashMap<>();
	/**
	 * OpenTable parameters from every OpenTable call, merged into one case-insensitive
	 * name-to-values map; the same name used on two tables gets the union of both value sets.
	 */
	private final TreeMap<String, Set<String>> openTableParams = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	/**
	 * Temp table names created by the multi-dimensional path of executeQuery; cleanTempTables
	 * drops them.
	 */
	private final List<String> tempTables = new ArrayList<>();
	/**
	 * Written by prepare, executeQuery, cancel and close; the sub-query loop in executeQuery reads
	 * it to stop early once cancel sets canceling.
	 */
	private IExecutor.Status status;

	/**
	 * Local statement of the latest execution; each run replaces it, and close closes the one held
	 * at that time.
	 */
	private PreparedStatement dbPStmt;

	/**
	 * Computed at the end of prepare from the enhanced select and reset to null if prepare fails;
	 * getMetaData returns it and the local result sets are wrapped with it.
	 */
	private ResultSetMetaData rsMetaData;

	public CognosPreparedStatement(CognosConnection parentConn, String sql) throws SQLException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s.init<>(%s, %s)", this, parentConn, sql.replaceAll("[\\t\\n\\r]", " ")));
		}

		// Checked before any field is read from the connection.
		if (parentConn.isClosed()) {
			throw new SQLException("Parent connection is closed.");
		}

		this.parentConn = parentConn;
		cogClient = this.parentConn.getCognosClient();
		cogCatalog = cogClient.getCatalog();
		dbConn = this.parentConn.getDbConnection();
		// Hyphens become underscores so the id can prefix generated table names such as uuid_alias
		// and query ids such as uuid_0.
		uuid = UUID.randomUUID().toString().toLowerCase().replace("-", "_");

		orgSql = sql;
		orgPS = prepare();
	}

	/**
	 * Runs each step in order and returns the prepared select. Any SQLException resets status and
	 * the collected parameters and metadata, then rethrows, so the constructor fails too.
	 */
	private PlainSelect prepare() throws SQLException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s.%s(%s, %s)", this, "prepare", uuid, orgSql));
		}

		try {
			status = IExecutor.Status.preparing;
			PlainSelect ps = null;

			TableFunctionPreprocessor runReportPreprocessor = new TableFunctionPreprocessor("RunReport");
			// process returns the SQL with RunReport calls removed; getFunctionParams maps each
			// affected table to its parameter name-to-values map.
			String sql = runReportPreprocessor.process(orgSql);
			runReportParams.putAll(runReportPreprocessor.getFunctionParams());
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(String.format("parepare query, id = %s, after preprocess RunReport functions, sql = %s, runReportParams = %s",
					uuid,
					sql,
					runReportParams
				));
			}
			// Each RunReport table must exist in the catalog. When its catalog entry has no
			// columns yet, the report runs once: copies of its columns are added to the catalog
			// and its rows are stored in a database table registered in the connection cache under
			// the table and its parameters.
			for (Map.Entry<Table, TreeMap<String, Set<String>>> entry : runReportParams.entrySet()) {
				Table tbl = entry.getKey();
				// validate schema and report path
				if (cogCatalog.getSchema(tbl.getSchemaName()) == null) {
					throw new SQLException(String.format("Invalid schema '%s'.", tbl.getSchemaName()));
				}

				if (cogCatalog.getSchema(tbl.getSchemaName()).getTable(tbl.getName()) == null) {
					throw new SQLException(String.format("Invalid table '%s'.", tbl));
				}

				CognosTable rptTable = (CognosTable) cogCatalog.getSchema(tbl.getSchemaName()).getTable(tbl.getName());
				if (rptTable.getColumns() == null || rptTable.getColumns().size() == 0) {
					try (
							ResultSet rst = cogClient.executeReport(uuid, this, rptTable.getReport().getSearchPath().getValue(), entry.getValue());
					) {
						// add columns for catalog
						List<CognosColumn> columns = (List<CognosColumn>) ((JdbcResultSetMetaData) rst.getMetaData()).getColumns();
						for (CognosColumn c : columns) {
							rptTable.addColumn(c.copy());
						}
						// put resultset into db
						String rptCache = uuid + "_" + tbl.getAlias().getName().replaceAll("\\s", "_");
						IResultSetSink dbSink = new DatabaseSink(dbConn,  new Table(rptCache));
						dbSink.dump(rst);
						parentConn.putCache(rptTable, entry.getValue(), rptCache);
					}
				}
			}

			TableFunctionPreprocessor openTablePreprocessor = new TableFunctionPreprocessor("OpenTable");
			sql = openTablePreprocessor.process(sql);
			Map<Table, TreeMap<String, Set<String>>> openTableParams = openTablePreprocessor.getFunctionParams();
			// OpenTable is only warned about; its parameters are still collected and later passed
			// to every Cognos query.
			if (openTableParams.size() > 0) {
				LOGGER.warn(String.format("Query %s contains deprecated function 'OpenTable', replace with 'AnswerParameters' function.", uuid));
				for (TreeMap<String, Set<String>> map : openTableParams.values()) {
					for (Map.Entry<String, Set<String>> entry : map.entrySet()) {
						// this. selects the merged field, because the local map of the same name
						// holds only this call's per-table parameters.
						Set<String> set = this.openTableParams.get(entry.getKey());
						if (set == null) {
							set = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
							this.openTableParams.put(entry.getKey(), set);
						}
						set.addAll(entry.getValue());
					}
				}
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(String.format("parepare query, id = %s, after preprocess OpenTable functions, sql = %s, openTableParams = %s",
						uuid,
						sql,
						openTableParams
				));
			}
			// parsing
			SelectParser p = new SelectParser();
			// Parsing resolves names against the catalog, and the SQL text is then re-rendered
			// from the parsed tree.
			ps = p.parse(sql, cogCatalog);
			sql = ps.toString();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(String.format("parepare query, id = %s, after parsing ps = %s", uuid, ps));
			}

			// find out whether all reports are "runReport"-ed
			for (Table tbl : SQLUtils.getRefTables(ps)) {
				// skip session tables
				if (tbl.getSchemaName().toUpperCase().equals("SESSION")) {
					continue;
				}

				// validate query type against function call
				CognosTable cogTbl = (CognosTable) cogCatalog.getSchema(tbl.getSchemaName()).getTable(tbl.getName());
				if (cogTbl.getCognosTableType().isReport()) {
					if (!runReportParams.containsKey(tbl)) {
						throw new SQLException(String.format(
								"%s is a Cognos %s, please call RunReport() function to execute it.",
								tbl.getFullyQualifiedName(),
								cogTbl.getCognosTableType()
						));
					}
				}
			}

			// collecting parameters
			jParams.addAll(SQLUtils.getJdbcParameters(ps));
			// rewrite if needed
			if (!SQLUtils.refSessionTablesOnly(ps)) {
				ISelectRewriter rewriter = new CognosSelectRewriter(cogClient);
				rewriter.rewrite(ps);
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug(String.format("parepare query, id = %s, after rewriting ps = %s", uuid, ps));
				}
			}

			SelectEnhancer<CognosColumn> selectEnhancer = new SelectEnhancer<>();
			IColumnEnhancer<CognosColumn> columnEnhancer = new CognosColumnEnhancer();
			selectEnhancer.enhance(ps, cogCatalog, columnEnhancer);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(String.format("parepare query, id = %s, after column enhancing ps = %s", uuid, ps));
			}

			rsMetaData = SQLUtils.getResultSetMetaData(ps, cogCatalog);
			status = IExecutor.Status.prepared;
			return ps;
		} catch (SQLException e) {
			status = IExecutor.Status.initialized;
			rsMetaData = null;
			runReportParams.clear();
			openTableParams.clear();
			jParams.clear();
			cleanTempTables();
			throw e;
		}
	}

	@Override
	public Connection getConnection() throws SQLException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s.%s() => %s", this, "getConnection", parentConn));
		}

		return parentConn;
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s.%s() => %s", this, "getMetaData", rsMetaData));
		}

		return rsMetaData;
	}

	@Override
	public synchronized ResultSet executeQuery() throws SQLException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s.%s()", this, "executeQuery"));
		}

		try {
			status = IExecutor.Status.executing;
			// The clone takes every replacement below, so the statement can run again with orgPS
			// unchanged.
			PlainSelect ps = SQLUtils.clone(orgPS);

			if (SQLUtils.refSessionTablesOnly(ps)) {
				ISelectRewriter rewriter = new HsqlSelectRewriter(parentConn);
				rewriter.rewrite(ps);

				dbPStmt = createHsqlPreparedStatement(ps);
				ResultSet rs = dbPStmt.executeQuery();

				// The local result set is wrapped with the metadata computed at prepare time.
				return new WrapperResultSet(rs, rsMetaData);
			} else {
				// Each branch below dumps its result into this sink, and the method returns the
				// sink's result set.
				NoopSink noopSink = new NoopSink();
				int rptSeq = 0;

				DataSourceQueryType dsQueryType = cogCatalog.getDataSourceQueryType();
				// 1. relational model
				if (runReportParams.size() == 0 && dsQueryType == DataSourceQueryType.relational) {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug(String.format("%s\tRelational model, executing one Cognos report %s.", this, uuid));
					}

					ResultSet rs = cogClient.executeQuery(
							uuid,
							this,
							ps,
							openTableParams
					);
					noopSink.dump(rs);
				}
				// 2. multi-dimensional model
				else {
					// 2.1 run all sub Cognos queries, and put results into HSQL temp table
					Map<SubSelect, Table> cogSideSelects = getCognosSideSelects(ps);
					// Deduplicates by select text, ignoring case: if subselects a and b have the
					// same text, b's table is renamed to a's, and b is dropped from the map. One
					// Cognos query then runs, and both aliases read one temp table. Which one
					// counts as first follows the HashMap iteration order.
					TreeMap<String, Table> queryTableMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
					Iterator<Map.Entry<SubSelect, Table>> it = cogSideSelects.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<SubSelect, Table> entry = it.next();
						String query = entry.getKey().getSelectBody().toString();
						Table tbl = queryTableMap.get(query);
						if (tbl == null) {
							queryTableMap.put(query, entry.getValue());
						} else {
							// use the first duplicated table/query
							entry.getValue().setName(tbl.getName());
							it.remove();
						}
					}

					for (Map.Entry<SubSelect, Table> entry : cogSideSelects.entrySet()) {
						if (status == IExecutor.Status.canceling) {
							break;
						}

						String tmpTbl = entry.getValue().getName();
						// The name is recorded before the query runs, so cleanup also covers a
						// table left by a failed dump.
						tempTables.add(tmpTbl);

						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug(String.format("%s\tMulti-dimensional model, executing sub Cognos report %s.", this, tmpTbl));
						}

						ResultSet rs = cogClient.executeQuery(
								uuid + "_" + (rptSeq++),
								this,
								(PlainSelect) entry.getKey().getSelectBody(),
								openTableParams
						);

						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug(String.format("%s\tMulti-dimensional model, dumping resultset to temporary table %s.", this, tmpTbl));
						}

						IResultSetSink dbSink = new DatabaseSink(dbConn, new Table(tmpTbl));
						dbSink.dump(rs);
					}

					// 2.2 get runReport() resultset cache
					for (Map.Entry<Table, TreeMap<String, Set<String>>> entry : runReportParams.entrySet()) {
						Table tbl = entry.getKey();
						CognosTable cogTbl = (CognosTable) cogCatalog.getSchema(tbl.getSchemaName()).getTable(tbl.getName());
						String cacheTable = ((CognosConnection) getConnection()).getCache(cogTbl, entry.getValue());
						if (cacheTable == null) {
							try (
								ResultSet rst = cogClient.executeReport(uuid, this, cogTbl.getReport().getSearchPath().getValue(), entry.getValue());
							) {
								// put resultset into db
								String rptCache = uuid + "_" + tbl.getAlias().getName().replaceAll("\\s", "_");
								IResultSetSink dbSink = new DatabaseSink(dbConn,  new Table(rptCache));
								dbSink.dump(rst);
								parentConn.putCache(cogTbl, entry.getValue(), rptCache);
								cacheTable = rptCache;
							} catch (SQLException e) {
								status = IExecutor.Status.failed;
								throw e;
							}
						}

						for (Table sqlTable : SQLUtils.getRefTables(ps)) {
							if (sqlTable.getAlias().getName().equalsIgnoreCase(tbl.getAlias().getName())) {
								sqlTable.setSchemaName(null);
								sqlTable.setName(cacheTable);
							}
						}
					}

					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug(String.format("%s\tMulti-dimensional model, final select from tables %s. SQL: %s", this, uuid, ps));
					}

					// The final select runs locally against the temp and cache tables and is read
					// through the sink with the prepared metadata.
					dbPStmt = createHsqlPreparedStatement(ps);
					ResultSet rs = dbPStmt.executeQuery();
					noopSink.dump(new WrapperResultSet(rs, rsMetaData));
				}

				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug(String.format("%s\tReturn %s", this, noopSink.getResultSet()));
				}
				status = IExecutor.Status.succeeded;
				return noopSink.getResultSet();
			}
		} catch (SQLException e) {
			// Any failure marks the run failed before rethrowing.
			status = IExecutor.Status.failed;
			throw e;
		} finally {
			notify();
		}
	}

	@Override
	public void cancel() throws SQLException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s.%s()", this, "cancel"));
		}

		// Acts only while preparing or executing. status becomes canceling so the sub-query loop
		// stops, then the Cognos client is cancelled and temp tables are dropped. status always
		// ends as cancelled, even if cleanup throws.
		if (IExecutor.Status.executing.equals(status) || IExecutor.Status.preparing.equals(status)) {
			try {
				status = IExecutor.Status.canceling;
				cogClient.cancel();
				cleanTempTables();
			} finally {
				status = IExecutor.Status.cancelled;
			}
		}
	}

	@Override
	public void close() throws SQLException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s.%s()", this, "close"));
		}

		try {
			// The closed flag makes a repeated close do nothing. The finally block marks the
			// statement closed and sets the status even if a step fails.
			if (!closed) {
				if (IExecutor.Status.executing.equals(status) || IExecutor.Status.preparing.equals(status)) {
					cancel();
				}

				cleanTempTables();

				if (dbPStmt != null) {
					dbPStmt.close();
				}
			}
		} finally {
			closed = true;
			status = IExecutor.Status.closed;
		}
	}

	/**
	 * Only the direct FROM item and the right items of the joins are visited. A Cognos-ready
	 * subselect is swapped in place for a table keeping its alias; any other subselect is searched
	 * recursively. The returned map collects the swaps from every level.
	 */
	private Map<SubSelect, Table> getCognosSideSelects(PlainSelect ps) throws SQLException {
		Map<SubSelect, Table> m = new HashMap<>();
		SubSelect ss = null;
		PlainSelect sps = null;

		if (ps.getFromItem() instanceof SubSelect) {
			ss = (SubSelect) ps.getFromItem();
			sps = (PlainSelect) ss.getSelectBody();
			if (isCognosReady(sps)) {
				Table tbl = new Table(uuid + '_' + ss.getAlias().getName().replaceAll("\\s", "_"));
				tbl.setAlias(new Alias(ss.getAlias().getName()));
				ps.setFromItem(tbl);
				m.put(ss, tbl);
			} else {
				m.putAll(getCognosSideSelects(sps));
			}
		}

		if (ps.getJoins() != null && ps.getJoins().size() > 0) {
			for (Join j : ps.getJoins()) {
				if (j.getRightItem() instanceof SubSelect) {
					ss = (SubSelect) j.getRightItem();
					sps = (PlainSelect) ss.getSelectBody();
					if (isCognosReady(sps)) {
						Table tbl = new Table(uuid + '_' + ss.getAlias().getName().replaceAll("\\s", "_"));
						tbl.setAlias(new Alias(ss.getAlias().getName()));
						j.setRightItem(tbl);
						m.put(ss, tbl);
					} else {
						m.putAll(getCognosSideSelects(sps));
					}
				}
			}
		}

		return m;
	}

	/**
	 * A select is not ready if any child table is a RunReport table, or if it contains any
	 * subselect while the source is multi-dimensional. On a relational source, nested subselects
	 * are checked recursively. Child items that are neither tables nor subselects raise an
	 * unsupported-SQL error.
	 */
	private boolean isCognosReady(PlainSelect ps) throws SQLException {
		for (FromItem fi : SQLUtils.getChildFromItems(ps)) {
			if (fi instanceof Table) {
				if (runReportParams.containsKey(fi)) {
					return false;
				}
			} else if (fi instanceof SubSelect) {
				if (cogCatalog.getDataSourceQueryType().equals(DataSourceQueryType.multidimensional)) {
					return false;
				} else if (!isCognosReady((PlainSelect) ((SubSelect) fi).getSelectBody())) {
					return false;
				}
			} else {
				throw new SQLException(SQLUtils.unsupportedSqlString(fi));
			}
		}

		return true;
	}

	private void cleanTempTables() throws SQLException {
		if (tempTables.size() == 0) {
			return;
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s.clean()\tDroping following tables from db: %s", this, tempTables));
		}

		// Drops the tables from last to first, removing each name only after its DROP succeeds, so
		// names left after a failure stay listed for a later call; IF EXISTS ignores tables
		// already gone.
		try (Statement stmt = dbConn.createStatement();) {
			for (int i = tempTables.size() - 1; i >= 0; i--) {
				stmt.execute(String.format("DROP TABLE IF EXISTS \"SESSION\".\"%s\"", tempTables.get(i)));
				tempTables.remove(i);
			}
		}

		tempTables.clear();

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s.clean()\tAll temp tables are dropped from db", this));
		}
	}

	/**
	 * Renders the select to SQL and binds the JDBC parameters found in it through the base class's
	 * bindParameters.
	 */
	private PreparedStatement createHsqlPreparedStatement(PlainSelect ps) throws SQLException {
		PreparedStatement pStmt = dbConn.prepareStatement(ps.toString());
		bindParameters(pStmt, SQLUtils.getJdbcParameters(ps));

		return pStmt;
	}

	@Override
	public String toString() {
		// The statement id shown in every log line of this class.
		return String.format("%s(uuid = %s)", this.getClass().getSimpleName(), uuid);
	}
}
