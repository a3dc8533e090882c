/*
 * Runs one SQL query through a JDBC PreparedStatement for the Simba DSI layer. The constructor
 * prepares the statement on the parent connection's JDBC connection. It also registers a single
 * ResultSetJ2O carrying the statement's column metadata, so results can be described before
 * anything runs. execute() binds the inputs of exactly one execution context by SQL type, runs the
 * query, and hands the live ResultSet to that same ResultSetJ2O, which getResults() then returns.
 * The m_executing flag is shared with cancelExecute(), which cancels only a running execute;
 * close() cancels, closes the result set entries, and then closes the statement.
 */
package com.norrirex.odbc.simba.dataengine;

import com.norrirex.jdbc.JdbcDataType;
import com.norrirex.odbc.simba.ResultSetJ2O;
import com.norrirex.odbc.simba.ULConnection;
import com.norrirex.odbc.simba.UltraLight;
import com.simba.dsi.dataengine.impl.DSISimpleResultSet;
import com.simba.dsi.dataengine.interfaces.IQueryExecutor;
import com.simba.dsi.dataengine.utilities.DataWrapper;
import com.simba.dsi.dataengine.utilities.ExecutionContext;
import com.simba.dsi.dataengine.utilities.ExecutionContextStatus;
import com.simba.dsi.dataengine.utilities.ExecutionContexts;
import com.simba.dsi.dataengine.utilities.ExecutionResult;
import com.simba.dsi.dataengine.utilities.ExecutionResultType;
import com.simba.dsi.dataengine.utilities.ExecutionResults;
import com.simba.dsi.dataengine.utilities.Nullable;
import com.simba.dsi.dataengine.utilities.ParameterInputValue;
import com.simba.dsi.dataengine.utilities.ParameterMetadata;
import com.simba.dsi.dataengine.utilities.ParameterType;
import com.simba.dsi.dataengine.utilities.TypeMetadata;
import com.simba.dsi.exceptions.BadDefaultParamException;
import com.simba.dsi.exceptions.DefaultParamException;
import com.simba.dsi.exceptions.ExecutingException;
import com.simba.dsi.exceptions.IncorrectTypeException;
import com.simba.dsi.exceptions.OperationCanceledException;
import com.simba.dsi.exceptions.ParamAlreadyPushedException;
import com.simba.dsi.exceptions.ParsingException;
import com.simba.support.ILogger;
import com.simba.support.IWarningListener;
import com.simba.support.LogLevel;
import com.simba.support.LogUtilities;
import com.simba.support.exceptions.ErrorException;

import java.lang.management.ManagementFactory;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class ULQueryExecutor implements IQueryExecutor {
	/**
	 * Runtime exceptions are reported to this log4j logger and then rethrown, while routine debug
	 * tracing goes to the DSI logger m_log.
	 */
	private static final Logger LOGGER = Logger.getLogger(ULQueryExecutor.class);

	private final ULDataEngine m_ulDataEngine;
	private final String m_query;
	/**
	 * Prepared once in the constructor, rebound and re-executed by each execute(), and closed in
	 * close().
	 */
	private PreparedStatement pStmt;
	private final ILogger m_log;
	/**
	 * Holds one ResultSetJ2O added by the constructor; execute() and the early-return check both
	 * read only its first entry.
	 */
	private final ExecutionResults m_results = new ExecutionResults();
	/**
	 * True only while execute() is binding parameters or running the query, which is the only time
	 * cancelExecute() calls cancel on the statement.
	 */
	private boolean m_executing = false;

	public ULQueryExecutor(ULDataEngine ulDataEngine, String query) throws ErrorException {
		m_ulDataEngine = ulDataEngine;
		m_query = query;
		m_log = m_ulDataEngine.getLog();
		if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log)) {
			LogUtilities.logDebug(String.format("%s.<init>(%s, %s).", this, ulDataEngine, query), m_log);
		}
		try {
			// The parent connection is cast to ULConnection to reach its JDBC connection.
			ULConnection ulConn = (ULConnection) m_ulDataEngine.getParentStatement().getParentConnection();
			pStmt = ulConn.getJdbcConnection().prepareStatement(m_query); // @suppress("Resource Leak") Closed in close()
			ResultSetJ2O rsJ2O = new ResultSetJ2O(m_log);
			// Metadata comes from the prepared statement so columns can be described before
			// execution; execute() later replaces it with the ResultSet's own metadata.
			rsJ2O.setMetaData(pStmt.getMetaData());
			m_results.addResultSet(rsJ2O);
		} catch (SQLException e) {
			throw UltraLight.createErrorException(e, UltraLight.ERROR_GENERAL, e.getMessage(), new Object[0]);
		}
	}

	@Override
	public void cancelExecute() throws ErrorException {
		try {
			if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log)) {
				LogUtilities.logDebug(String.format("%s.cancelExecute()", this), m_log);
			}
			// When nothing is executing this call does nothing, so cancelling an idle executor is
			// harmless.
			if (m_executing) {
				try {
					pStmt.cancel();
				} catch (SQLException e) {
					throw UltraLight.createErrorException(e, UltraLight.ERROR_GENERAL, e.getMessage(), new Object[0]);
				} finally {
					// The flag is cleared even if cancel throws, so a repeated call does not try
					// to cancel again.
					m_executing = false;
				}
			}
		} catch (RuntimeException ex) {
			LOGGER.error(String.format("ULQueryExecutor.cancelExecute() error, caused by exception '%s'.",
					ex.getClass().getName()), ex);
			throw ex;
		}
	}

	@Override
	public void clearCancel() {
		if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log)) {
			LogUtilities.logDebug(String.format("%s.clearCancel()", this), m_log);
		}
	}

	@Override
	public void clearPushedParamData() throws ErrorException {
		if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log)) {
			LogUtilities.logDebug(String.format("%s.cleanPushedParamData()", this), m_log);
		}
	}

	@Override
	public void close() {
		try {
			if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log)) {
				LogUtilities.logDebug(String.format("%s.close()", this), m_log);
			}
			try {
				// A running query is cancelled before its result set and statement are closed; a
				// cancel failure is swallowed so the rest of the cleanup still runs.
				cancelExecute();
			} catch (ErrorException e) {
				// Do nothing.
			}
			Iterator<ExecutionResult> it = m_results.getResultItr();
			while (it.hasNext()) {
				ExecutionResult execRst = it.next();
				// Only RESULT_SET entries are closed, and the cast expects each of them to be a
				// DSISimpleResultSet.
				if (execRst.getType().equals(ExecutionResultType.RESULT_SET)) {
					DSISimpleResultSet rst = (DSISimpleResultSet) ((ExecutionResult) execRst).getResult();
					rst.close();
				}
			}
			if (pStmt != null) {
				try {
					pStmt.close();
				} catch (SQLException e) {
					// Exceptions are ignored.
					LogUtilities.logWarning(String.format("Failed to close PreparedStatemet '%s'.", pStmt), m_log);
					LogUtilities.logWarning(e, m_log);
				}
			}
		} catch (RuntimeException ex) {
			LOGGER.error(String.format("ULQueryExecutor.close() error, caused by exception '%s'.",
					ex.getClass().getName()), ex);
			throw ex;
		}
	}

	@Override
	public void execute(ExecutionContexts contexts, IWarningListener warningListener) throws BadDefaultParamException,
			ParsingException, ExecutingException, ErrorException, OperationCanceledException {
		try {
			// The context summary is built only at debug level, since it walks every input; a
			// value whose getData fails is logged as its exception message, so logging never
			// aborts execution.
			if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log)) {
				StringBuilder sb = new StringBuilder();
				sb.append("Num of contexts: " + contexts.getCount());
				Iterator<ExecutionContext> it = contexts.contextIterator();
				int idx = 0;
				while (it.hasNext()) {
					ExecutionContext ctx = it.next();
					sb.append("    Context " + idx++);
					sb.append("(status: " + ctx.getStatus());
					sb.append(", types: [" + ctx.getInputs().stream()
							.map(input -> input.getMetadata().getTypeMetadata().getTypeName())
							.collect(Collectors.joining(", ")));
					sb.append("], values: [" + ctx.getInputs().stream().map(input -> {
						try {
							return input.getData().toString();
						} catch (Exception ex) {
							return ex.getMessage();
						}
					}).collect(Collectors.joining(", ")));
					sb.append("])");
				}
				LogUtilities.logDebug(String.format("%s.execute(%s, %s)    %s", this, contexts, warningListener,
						sb.toString()), m_log);
			}

			// Exactly one context is accepted. A count of zero, or a batch such as three parameter
			// sets giving a count of 3, raises an ErrorException before any binding.
			if (contexts.getCount() < 1) {
				throw UltraLight.createErrorException(UltraLight.ERROR_GENERAL, "No execution context.");
			}
			if (contexts.getCount() > 1) {
				throw UltraLight.createErrorException(UltraLight.ERROR_GENERAL,
						"More than 1 execution contexts, batch processing is not supported.");
			}

			ExecutionContext ctx = contexts.contextIterator().next();
			// A context whose status is no longer NOT_EXECUTED, such as SUCCESS from an earlier
			// run, is skipped without running the query again.
			if (!ctx.getStatus().equals(ExecutionContextStatus.NOT_EXECUTED)) {
				return;
			}

			// Always has one result when the executor is constructed.
			ExecutionResult rst = m_results.getResultItr().next();
			// If the first result is not a ResultSetJ2O, nothing is bound or executed and the
			// context status is left unchanged.
			if (!(rst.getResult() instanceof ResultSetJ2O)) {
				return;
			}

			// Set before binding so a cancel that arrives during binding or during the query
			// reaches the statement.
			m_executing = true;
			try {
				List<ParameterInputValue> values = ctx.getInputs();
				// JDBC parameter indexes start at 1 while the list starts at 0, so i reads element
				// i-1; for example, the second input binds to index 2.
				for (int i = 1; i <= values.size(); i++) {
					ParameterInputValue v = values.get(i - 1);
					ParameterMetadata oPmd = v.getMetadata();
					ParameterType io = oPmd.getParameterType();
					// Only INPUT, INPUT_OUTPUT and UNKNOWN parameters are bound; any other
					// parameter type is passed over.
					if (io.equals(ParameterType.INPUT) || io.equals(ParameterType.INPUT_OUTPUT)
							|| io.equals(ParameterType.UNKNOWN)) {
						DataWrapper d = v.getData();

						// The DSI type code is used directly as a java.sql.Types constant, both
						// for setNull and for the switch below.
						int jType = oPmd.getTypeMetadata().getType();
						if (d.isNull()) {
							// A null value is bound with its declared type before the switch, so a
							// null of a type the switch does not handle still binds without error.
							pStmt.setNull(i, jType);
						} else {
							switch (jType) {
								case java.sql.Types.BOOLEAN: {
									pStmt.setBoolean(i, d.getBoolean());
									break;
								}

								case java.sql.Types.BIGINT: {
									pStmt.setLong(i, d.getBigIntAsLong());
									break;
								}

								case java.sql.Types.SMALLINT: {
									pStmt.setShort(i, d.getSmallInt());
									break;
								}

								case java.sql.Types.INTEGER: {
									pStmt.setInt(i, d.getInteger());
									break;
								}

								case java.sql.Types.VARCHAR: {
									pStmt.setString(i, d.getVarChar());
									break;
								}

								case java.sql.Types.CHAR: {
									pStmt.setString(i, d.getChar());
									break;
								}

								// NCHAR and NVARCHAR read the same getters as CHAR and VARCHAR but
								// bind through setNString.
								case java.sql.Types.NCHAR: {
									pStmt.setNString(i, d.getChar());
									break;
								}

								case java.sql.Types.NVARCHAR: {
									pStmt.setNString(i, d.getVarChar());
									break;
								}

								// NUMERIC and DECIMAL both bind as BigDecimal.
								case java.sql.Types.NUMERIC:
								case java.sql.Types.DECIMAL: {
									pStmt.setBigDecimal(i, d.getDecimal());
									break;
								}

								case java.sql.Types.REAL: {
									pStmt.setFloat(i, d.getReal());
									break;
								}

								case java.sql.Types.DOUBLE: {
									pStmt.setDouble(i, d.getDouble());
									pStmt.setDouble(i, d.getDouble());
									break;
								}

								case java.sql.Types.DATE: {
									pStmt.setDate(i, d.getDate());
									break;
								}

								case java.sql.Types.TIME: {
									pStmt.setTime(i, d.getTime());
									break;
								}

								case java.sql.Types.TIMESTAMP: {
									pStmt.setTimestamp(i, d.getTimestamp());
									break;
								}

								// A non-null value of any other type fails with an error naming
								// its type code and type name; the finally block still clears
								// m_executing.
								default:
									throw UltraLight.createErrorException(UltraLight.ERROR_GENERAL,
											"Unexpected parameter data type %d(%s).", jType,
											JdbcDataType.typeToName(jType));
							}
						}
					}
				}
				// This ResultSet is not closed here; it goes to ResultSetJ2O, and close() closes
				// it through the result set entries.
				ResultSet rs = pStmt.executeQuery(); // @suppress("Resource Leak") Closed in close()
				// The same first result is fetched again and given the live ResultSet and its
				// metadata, replacing the metadata that was set from the statement.
				ResultSetJ2O rsJ2O = (ResultSetJ2O) m_results.getResultItr().next().getResult();
				rsJ2O.setResultSet(rs);
				rsJ2O.setMetaData(rs.getMetaData());
				// SUCCESS makes a later execute() on this same context return early at the status
				// check.
				ctx.setStatus(ExecutionContextStatus.SUCCESS);
			} catch (SQLException | ParamAlreadyPushedException | DefaultParamException
					| IncorrectTypeException e) {
				// The context is marked ERROR before the exception is wrapped as an
				// ErrorException.
				ctx.setStatus(ExecutionContextStatus.ERROR);
				throw UltraLight.createErrorException(e, UltraLight.ERROR_GENERAL, e.getMessage(), new Object[0]);
			} finally {
				// Cleared whether the query succeeds, fails with an SQLException, or throws a
				// runtime exception.
				m_executing = false;
			}
		} catch (RuntimeException ex) {
			LOGGER.error(String.format("ULQueryExecutor.execute() error, caused by exception '%s'.",
					ex.getClass().getName()), ex);
			throw ex;
		}
	}

	@Override
	public void finalizePushedParamData() throws ErrorException {
		if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log)) {
			LogUtilities.logDebug(String.format("%s.finalizePushedParamData()", this), m_log);
		}
	}

	@Override
	public ArrayList<ParameterMetadata> getMetadataForParameters() throws ErrorException {
		try {
			ArrayList<ParameterMetadata> ret = new ArrayList<>();
			ParameterMetaData jPmd = pStmt.getParameterMetaData();
			for (int i = 1; i <= jPmd.getParameterCount(); i++) {
				// The column length comes from JdbcDataType's display size, which is derived from
				// the driver's type, precision and scale.
				JdbcDataType jDt = JdbcDataType.createDataType(jPmd.getParameterType(i), jPmd.getPrecision(i),
						jPmd.getScale(i));
				TypeMetadata oDt = TypeMetadata.createTypeMetadata(jDt.getType());
				ParameterMetadata oPmd = new ParameterMetadata(i, ParameterType.INPUT, oDt.getType());
				oPmd.setColumnLength(jDt.getDisplaySize());
				oPmd.setNullable(Nullable.NULLABLE);
				ret.add(oPmd);
			}
			if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log)) {
				String str = ret.stream()
						.map(p -> String.format("(number=%d, name=%s, dataType=%s, io=%s)",
								p.getParameterNumber(), p.getName(), p.getTypeMetadata().getTypeName(),
								p.getParameterType()))
						.collect(Collectors.joining(", "));
				LogUtilities.logDebug(String.format("%s.getMetadataForParameters() => %s", this, str), m_log);
			}
			return ret;
		} catch (SQLException e) {
			throw UltraLight.createErrorException(e, UltraLight.ERROR_GENERAL, e.getMessage(), new Object[0]);
		} catch (RuntimeException ex) {
			LOGGER.error(String.format("ULQueryExecutor.getMetadataForParameters() error, caused by exception '%s'.",
					ex.getClass().getName()), ex);
			throw ex;
		}
	}

	@Override
	public int getNumParams() throws ErrorException {
		try {
			int num;
			// The count is taken from the driver on every call and is not cached.
			num = pStmt.getParameterMetaData().getParameterCount();
			if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log)) {
				LogUtilities.logDebug(String.format("%s.getNumParams() => %d", this, num), m_log);
			}
			return num;
		} catch (SQLException e) {
			throw UltraLight.createErrorException(e, UltraLight.ERROR_GENERAL, e.getMessage(), new Object[0]);
		} catch (RuntimeException ex) {
			LOGGER.error(String.format("ULQueryExecutor.getMetadataForParameters() error, caused by exception '%s'.",
					ex.getClass().getName()), ex);
			throw ex;
		}
	}

	@Override
	public ExecutionResults getResults() throws ErrorException {
		try {
			if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log)) {
				StringBuilder sb = new StringBuilder();
				Iterator<ExecutionResult> it = m_results.getResultItr();
				while (it.hasNext()) {
					ExecutionResult er = it.next();
					sb.append(String.format("(%s: %s),", er.getType(), er.getResult()));
				}
				// Removes the trailing comma, so "(RESULT_SET: x)," becomes "(RESULT_SET: x)".
				sb.delete(sb.length() - 1, sb.length());
				LogUtilities.logDebug(String.format("%s.getResults() => %s", this, sb), m_log);
			}
			return m_results;
		} catch (RuntimeException ex) {
			LOGGER.error(String.format("ULQueryExecutor.getResults() error, caused by exception '%s'.",
					ex.getClass().getName()), ex);
			throw ex;
		}
	}

	@Override
	public void pushParamData(int parameterSet, ParameterInputValue value)
			throws BadDefaultParamException, ErrorException {
		if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log)) {
			LogUtilities.logDebug(String.format("%s.pushParamData(%s, %s)", this, parameterSet, value), m_log);
		}
	}

	@Override
	public void pushMappedParamTypes(Map<Integer, TypeMetadata> setParameterMetadata) throws ErrorException {
		if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log)) {
			LogUtilities.logDebug(String.format("%s.pushMappedParamTypes(%s)", this, setParameterMetadata), m_log);
		}
	}

	/**
	 * A static counter shared by all executors; each instance takes the next value when it is
	 * created.
	 */
	private static int id = 0;
	/**
	 * The counter is combined with the JVM runtime name to tag this executor; toString appends the
	 * tag so debug lines from different executors can be told apart.
	 */
	private String pid = (id++) + "$" + ManagementFactory.getRuntimeMXBean().getName();

	@Override
	public String toString() {
		// Every debug message formats the executor through this method, so each carries the pid
		// tag.
		return super.toString() + "$" + pid;
	}
}
