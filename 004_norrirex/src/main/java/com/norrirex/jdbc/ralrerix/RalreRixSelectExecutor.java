/*
 * Prepares and runs a single SELECT over RalreRix data by staging that data in the database behind
 * dbConn. prepare() expands RunReport table functions, and runs any report whose columns are
 * unknown to learn its metadata and dump its rows into a table named by the id. It then parses,
 * validates, enhances and rewrites the query and fixes the result metadata. executeQuery() then
 * takes one of three paths: a one-row dummy result for TOP or LIMIT 1, a direct run on dbConn for
 * session-only queries, or dumping RalreRix-side subqueries and report results into tables,
 * pointing the query at them and running it on dbConn. status tracks the lifecycle so that
 * cancel() and close() know whether to interrupt the client and drop temporary tables.
 */
package com.norrirex.jdbc.ralrerix;

import com.norrirex.jdbc.AJdbcPreparedStatement;
import com.norrirex.jdbc.CsvResultSet;
import com.norrirex.jdbc.DatabaseSink;
import com.norrirex.jdbc.HsqlSelectRewriter;
import com.norrirex.jdbc.IColumnEnhancer;
import com.norrirex.jdbc.IExecutor;
import com.norrirex.jdbc.IResultSetSink;
import com.norrirex.jdbc.ISelectExecutor;
import com.norrirex.jdbc.ISelectRewriter;
import com.norrirex.jdbc.J2JResultSet;
import com.norrirex.jdbc.JdbcResultSetMetaData;
import com.norrirex.jdbc.NoopSink;
import com.norrirex.jdbc.SQLUtils;
import com.norrirex.jdbc.SelectEnhancer;
import com.norrirex.jdbc.SelectParser;
import com.norrirex.jdbc.TableFunctionPreprocessor;
import com.norrirex.jdbc.WrapperResultSet;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SubSelect;

import org.apache.log4j.Logger;

/**
 * Runs one SELECT for a RalreRixPreparedStatement: RalreRix-side subqueries and
 * RunReport calls are dumped into database tables, then the rewritten query runs on dbConn. One
 * instance serves one prepare().
 */
class RalreRixSelectExecutor implements ISelectExecutor {
    private static final Logger LOGGER = Logger.getLogger(RalreRixSelectExecutor.class);

    private final RalreRixPreparedStatement parentStmt;
    private final RalreRixClient mstrClient;
    private final RalreRixCatalog mstrCatalog;
    private final Connection dbConn;
    /**
     * Lifecycle state, written by prepare and executeQuery and read by cancel() and close() to
     * decide whether work is in flight.
     */
    private Status status;
    private String id;
    /**
     * Non-null while prepare runs and after it succeeds; a failed prepare sets it back to null,
     * which lets the same instance be prepared again.
     */
    private String sql;
    /**
     * Parsed select, mutated in place by the enhancers and rewriters and again by executeQuery
     * when it swaps subqueries and report tables for staging tables.
     */
    private PlainSelect ps;
    private ResultSetMetaData rsMetaData;
    /**
     * For each report table called through RunReport, holds the parameter map that is passed to
     * executeReport for that table.
     */
    private final Map<Table,TreeMap<String,Set<String>>> runReportParams = new HashMap<>();
    /**
     * Names of tables created in dbConn for RalreRix-side subqueries; cleanTempTables drops them
     * and empties the list.
     */
    private List<String> tempTables = new ArrayList<>();
    // the ? parameters of the sql, in their order
    private final List<JdbcParameter> parameters = new ArrayList<>();

    RalreRixSelectExecutor(RalreRixPreparedStatement parentStmt) throws SQLException{
        if(LOGGER.isTraceEnabled()){
            LOGGER.trace(String.format("%s.<init>(%s)", this, parentStmt));
        }

        this.parentStmt=parentStmt;
        // The client, catalog and dbConn are read from the owning connection once, here, so that
        // connection must already hold its client when the executor is built.
        this.mstrClient=((RalreRixConnection)this.parentStmt.getConnection()).getMicrStrategyClient();
        this.mstrCatalog=this.mstrClient.getCatalog();
        this.dbConn=((RalreRixConnection)this.parentStmt.getConnection()).getDbConnection();
        this.status=Status.initialized;
    }

    @Override
    public synchronized void prepare(String id, String sql) throws SQLException{
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug(String.format("%s.prepare(%s, %s)", this, id, sql));
        }

        // Only the sql field guards against reuse.
        if(this.sql!=null){ throw new SQLException("Prepare method is already invoked and cannot be re-used for different sql. Please instantiate another instance."); }
        try{
            this.status=Status.preparing;
            this.id=id;
            this.sql=sql;
            this.ps=null;
            this.rsMetaData=null;
            this.runReportParams.clear();
            this.tempTables.clear();
            // Preprocess RunReport functions;
            TableFunctionPreprocessor runReportPreprocessor = new TableFunctionPreprocessor("RunReport");
            // process returns the sql after the preprocessor has handled the RunReport calls, and
            // getFunctionParams gives the arguments it collected for each table.
            sql=runReportPreprocessor.process(sql);
            this.runReportParams.putAll(runReportPreprocessor.getFunctionParams());
            if(LOGGER.isDebugEnabled()){
                LOGGER.debug(String.format("parepare query, id = %s, after preprocess RunReport functions, sql = %s, runReprotParams = %s", id, sql, this.runReportParams));
            }
            // Check RunReport results;
            for(Entry<Table,TreeMap<String,Set<String>>> entry:this.runReportParams.entrySet()){
                // The key is resolved through the catalog first, so that the schema and table
                // names used for the lookup match the catalog's own entry.
                Table tbl=SQLUtils.getTable(this.mstrCatalog, entry.getKey().getFullyQualifiedName());
                RalreRixTable rptTable=(RalreRixTable)this.mstrCatalog.getSchema(tbl.getSchemaName()).getTable(tbl.getName());
                // A report table with no columns has no metadata yet. Running it once at prepare
                // time fills in the columns and dumps the rows into a table named by id. That
                // table is cached on the connection so executeQuery can reuse it for the same
                // parameters.
                if(rptTable.getColumns()==null||rptTable.getColumns().size()==0){
                    // prepare time, execute report to get metadata;
                    this.status=Status.preparing;
                    try{
                        try(ResultSet rst=this.mstrClient.executeReport(this.id, this.parentStmt, rptTable.getRalreRixObject().getID(), entry.getValue())){
                            @SuppressWarnings("unchecked")
                            List<RalreRixColumn> columns=(List<RalreRixColumn>)((JdbcResultSetMetaData)rst.getMetaData()).getColumns();
                            for(RalreRixColumn c:columns){ rptTable.addColumn(c.copy()); }
                            IResultSetSink dbSink=new DatabaseSink(this.dbConn, new Table(this.id));
                            dbSink.dump(rst);
                            ((RalreRixConnection)this.parentStmt.getConnection()).putCache(rptTable, entry.getValue(), this.id);
                            this.status=Status.succeeded;
                        }
                    }catch(SQLException e){
                        this.status=Status.failed;
                        throw e;
                    }
                }
            }

            // Parse sql;
            SelectParser parser=new SelectParser();
            this.ps=parser.parse(sql, this.mstrCatalog);
            sql=this.ps.toString();
            if(LOGGER.isDebugEnabled()){
                LOGGER.debug(String.format("parepare query, id = %s, after parsing ps = %s", id, this.ps));
            }
            // collecting parameters;
            this.parameters.addAll(SQLUtils.getJdbcParameters(this.ps));
            // check if all referenced report tables appear in RunReport functions;
            for(Table tbl:SQLUtils.getRefTables(this.ps)){
                // Tables in the SESSION schema live in the database rather than the catalog, so
                // they skip the catalog checks.
                if(tbl.getSchemaName().toUpperCase().equals("SESSION")){ continue; }
                RalreRixTable mstrTbl=(RalreRixTable)this.mstrCatalog.getSchema(tbl.getSchemaName()).getTable(tbl.getName());
                // A report referenced without RunReport has no parameters to run with, so prepare
                // fails early.
                if(mstrTbl.getRalreRixTableType().equals(TableType.report)&&!this.runReportParams.containsKey(tbl)){
                    throw new SQLException(String.format("%s is a RalreRix report, please call RunReport() function to execute it.", tbl.getFullyQualifiedName()));
                }
            }
            // check if mixing cubes and tables;
            List<Table> cubeTables=new ArrayList<Table>();
            List<Table> otherTables=new ArrayList<Table>();
            for(Table tbl:SQLUtils.getRefTables(this.ps)){
                if(tbl.getSchemaName().toUpperCase().equals("SESSION")){ continue; }
                RalreRixTable mstrTbl=(RalreRixTable)this.mstrCatalog.getSchema(tbl.getSchemaName()).getTable(tbl.getName());
                if(mstrTbl.getRalreRixTableType().equals(TableType.cube)){ cubeTables.add(tbl); }else{ otherTables.add(tbl); };
            }
            // A cube may only be queried alone. For example, one cube by itself passes (1 cube, 1
            // reference). One cube joined with one table gives 2 references and fails, and so do
            // two cubes.
            if(cubeTables.size()>0 && cubeTables.size()+otherTables.size()>1){
                Table tbl=cubeTables.get(0);
                RalreRixTable mstrTbl=(RalreRixTable)this.mstrCatalog.getSchema(tbl.getSchemaName()).getTable(tbl.getName());
                throw new SQLException(String.format("%s is a RalreRix cube, cannot be mixed with tables.", mstrTbl));
            }

            SelectEnhancer<RalreRixColumn> selectEnhancer=new SelectEnhancer<>();
            IColumnEnhancer<RalreRixColumn> columnEnhancer=new RalreRixColumnEnhancer();
            // 1st column enhancing;
            selectEnhancer.enhance(this.ps, this.mstrCatalog, columnEnhancer);
            if(LOGGER.isDebugEnabled()){
                LOGGER.debug(String.format("parepare query, id = %s, after first column enhancing ps = %s", id, this.ps));
            }
            // rewrite ps;
            ISelectRewriter rewriter=new RalreRixSelectRewriter(this.mstrClient);
            rewriter.rewrite(this.ps);
            if(LOGGER.isDebugEnabled()){
                LOGGER.debug(String.format("parepare query, id = %s, after rewriting ps = %s", id, this.ps));
            }
            // 2nd column enhancing after rewriting;
            selectEnhancer.enhance(this.ps, this.mstrCatalog, columnEnhancer);
            if(LOGGER.isDebugEnabled()){
                LOGGER.debug(String.format("parepare query, id = %s, after second column enhancing ps = %s", id, this.ps));
            }
            // rsMetaData is set last, so a non-null value marks a completed prepare; getMetaData
            // and executeQuery both test it.
            this.rsMetaData=SQLUtils.getResultSetMetaData(this.ps, this.mstrCatalog);
            this.status=Status.prepared;
        }catch(SQLException e){
            // On failure all state is reset and any recorded temp tables are dropped. With sql
            // null again, prepare may be retried.
            this.status=Status.initialized;
            // reset fields;
            this.id=null;
            this.sql=null;
            this.ps=null;
            this.rsMetaData=null;
            this.runReportParams.clear();
            this.parameters.clear();
            this.cleanTempTables();
            this.tempTables.clear();
            throw e;
        }
    }

    /**
     * The ? parameters of the prepared sql, in their order.
     */
    List<JdbcParameter> getParameters(){
        // Returns the live list, not a copy, so callers also see it cleared when a prepare fails.
        return this.parameters;
    }

    @Override
    public synchronized ResultSetMetaData getMetaData() throws SQLException{
        if(LOGGER.isTraceEnabled()){
            LOGGER.trace(String.format("%s.getMetaData().", this));
        }
        if(this.rsMetaData==null){ throw new SQLException("prepare() method is not called yet."); }
        return this.rsMetaData;
    }

    @Override
    public synchronized ResultSet executeQuery() throws SQLException{
        if(LOGGER.isTraceEnabled()){
            LOGGER.trace(String.format("%s.executeQuery()", this));
        }
        if(this.rsMetaData==null){ throw new SQLException("prepare() method is not called yet."); }

        try{
            this.status=Status.executing;
            // Detect SELECT TOP 1 ...;
            long topN=0;
            if(this.ps.getTop()!=null){
                topN=this.ps.getTop().getRowCount();
            }else if(this.ps.getLimit()!=null){
                topN=this.ps.getLimit().getRowCount();
            }
            // For a single-row query, one fabricated row is returned without contacting RalreRix
            // or the database. Each column gets a fixed value by JDBC type, joined by tabs; for
            // example, INTEGER, VARCHAR, DATE gives 1, abc and 1900-01-01. Any other type throws.
            if(topN==1){
                StringBuilder sb=new StringBuilder();
                for(int i=1; i<=this.rsMetaData.getColumnCount(); i++){
                    switch(this.rsMetaData.getColumnType(i)){
                    case Types.BIGINT:
                    case Types.INTEGER:
                    case Types.SMALLINT:
                        sb.append("1");
                        break;
                    case Types.DECIMAL:
                    case Types.NUMERIC:
                    case Types.DOUBLE:
                    case Types.FLOAT:
                    case Types.REAL:
                        sb.append("1.0");
                        break;
                    case Types.CHAR:
                    case Types.NCHAR:
                    case Types.NVARCHAR:
                    case Types.VARCHAR:
                        sb.append("abc");
                        break;
                    case Types.DATE:
                        sb.append("1900-01-01");
                        break;
                    case Types.TIME:
                        sb.append("00:00:00");
                        break;
                    case Types.TIMESTAMP:
                        sb.append("1900-01-01 00:00:00");
                        break;
                    default: throw new SQLException(String.format("Unsupported data type: name %s, type %d.", this.rsMetaData.getColumnTypeName(i), this.rsMetaData.getColumnType(i)));
                    }
                    sb.append('\t');
                }
                // Removes the tab appended after the last column.
                sb.deleteCharAt(sb.length()-1);
                if(LOGGER.isDebugEnabled()){
                    LOGGER.debug(String.format("%s\tSELECT TOP 1 ..., return dummy data: %s.", this, sb.toString()));
                }
                // The row is read back as tab-separated text and paired with the prepared
                // metadata.
                ResultSet rs = new CsvResultSet(this.parentStmt, this.rsMetaData, new StringReader(sb.toString()), '\t', "\n", '\"', false);
                if(LOGGER.isTraceEnabled()){
                    LOGGER.trace(String.format("%s\tReturn %s", this, rs));
                }
                return rs;
            }

            // execute select from session tables;
            if(SQLUtils.refSessionTablesOnly(this.ps)){
                ISelectRewriter rewriter=new HsqlSelectRewriter(this.parentStmt.getConnection());
                rewriter.rewrite(this.ps);
                PreparedStatement dbStmt=this.dbConn.prepareStatement(this.ps.toString());
                AJdbcPreparedStatement.bindParameters(dbStmt, SQLUtils.getJdbcParameters(this.ps));
                ResultSet rs=dbStmt.executeQuery();
                return new WrapperResultSet(rs, this.rsMetaData);
            }
            // create NoopSink for later;
            NoopSink noopSink=new NoopSink();
            // execute RalreRix reports for tempory tables;
            int rptSeq=0;
            // The list is rebuilt on each execution; cleanTempTables drops whatever is recorded
            // here.
            this.tempTables.clear();
            // 1. dedup RalreRix-side queries;
            Map<SubSelect,Table> mstrSideSelects=getRalreRixSideSelects(this.ps);
            // Keys compare case-insensitively, so two subqueries whose body text matches share one
            // staging table. For example, with aliases a and b over the same body, the first one
            // met is kept (say id_a), and the other entry is removed and its table renamed to
            // id_a, so only one report runs.
            TreeMap<String,Table> queryTableMap=new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            Iterator<Entry<SubSelect,Table>> it=mstrSideSelects.entrySet().iterator();
            while(it.hasNext()){
                Entry<SubSelect,Table> entry=it.next();
                String query=entry.getKey().getSelectBody().toString();
                Table tbl=queryTableMap.get(query);
                if(tbl==null){
                    queryTableMap.put(query, entry.getValue());
                }else{
                    it.remove();
                    entry.getValue().setName(tbl.getName());
                }
            }
            // 2. execute dedupped queries;
            for(Entry<SubSelect,Table> entry:mstrSideSelects.entrySet()){
                // cancel() sets canceling, which stops any further report from starting.
                if(this.status==Status.canceling){ break; }
                String tmpTbl=entry.getValue().getName();
                // The name is recorded before the report runs, so a failed dump still leaves it
                // listed for cleanup.
                this.tempTables.add(tmpTbl);
                if(LOGGER.isDebugEnabled()){
                    LOGGER.debug(String.format("%s\tExecuting RalreRix report for temporary table %s.", this, tmpTbl));
                }
                // Each report gets a distinct id made from the query id, _R and a running
                // sequence; with id q these are q_R0, q_R1 and so on.
                ResultSet rs=this.mstrClient.executeQuery(this.id+"_R"+(rptSeq++), this.parentStmt, (PlainSelect)entry.getKey().getSelectBody(), new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
                if(LOGGER.isDebugEnabled()){
                    LOGGER.debug(String.format("%s\tDumping resultset to temporary table %s.", this, tmpTbl));
                }
                IResultSetSink dbSink=new DatabaseSink(this.dbConn, new Table(tmpTbl));
                dbSink.dump(rs);
            }
            // execute RalreRix reports for main queries;
            for(Entry<Table,TreeMap<String,Set<String>>> entry:this.runReportParams.entrySet()){
                Table tbl=entry.getKey();
                RalreRixTable mstrTbl=(RalreRixTable)this.mstrCatalog.getSchema(tbl.getSchemaName()).getTable(tbl.getName());
                String cacheTable=((RalreRixConnection)this.parentStmt.getConnection()).getCache(mstrTbl, entry.getValue());
                if(cacheTable==null){
                    try{
                        try(ResultSet rst=this.mstrClient.executeReport(this.id, this.parentStmt, mstrTbl.getRalreRixObject().getID(), entry.getValue())){
                            IResultSetSink dbSink=new DatabaseSink(this.dbConn, new Table(this.id));
                            dbSink.dump(rst);
                            ((RalreRixConnection)this.parentStmt.getConnection()).putCache(mstrTbl, entry.getValue(), this.id);
                            cacheTable=this.id;
                        }
                    }catch(SQLException e){
                        this.status=Status.failed;
                        throw e;
                    }
                }
                // The first table returned by getRefTables is pointed at the cache table, with its
                // schema removed.
                Table sqlTable=SQLUtils.getRefTables(this.ps).get(0);
                sqlTable.setSchemaName(null);
                sqlTable.setName(cacheTable);
            }
            // set final select sql;
            if(LOGGER.isDebugEnabled()){
                LOGGER.debug(String.format("%s\tFinal select from tables for query %s. SQL: %s", this, this.id, this.ps));
            }
            // rewrite select;
            ISelectRewriter rewriter=new HsqlSelectRewriter((RalreRixConnection)this.parentStmt.getConnection());
            rewriter.rewrite(this.ps);
            // execute select sql, with the values of its parameters;
            PreparedStatement dbStmt=this.dbConn.prepareStatement(this.ps.toString());
            AJdbcPreparedStatement.bindParameters(dbStmt, SQLUtils.getJdbcParameters(this.ps));
            // The result set passes through NoopSink, and the one it exposes, carrying rsMetaData,
            // is what the caller receives.
            ResultSet rs=new J2JResultSet(this.parentStmt, dbStmt.executeQuery());
            noopSink.dump(new WrapperResultSet(rs, this.rsMetaData));
            if(LOGGER.isTraceEnabled()){
                LOGGER.trace(String.format("%s\tReturn %s", this, noopSink.getResultSet()));
            }
            this.status=Status.succeeded;
            return noopSink.getResultSet();
        }catch(SQLException e){
            this.status=Status.failed;
            throw e;
        }finally{
            // Wakes one thread waiting on this executor's monitor, whether the query succeeded or
            // failed.
            this.notify();
        }
    }

    @Override
    public void cancel() throws SQLException{
        if(LOGGER.isTraceEnabled()){
            LOGGER.trace(String.format("%s.cancel()", this));
        }

        // Only in-flight work is cancelled; in any other state cancel does nothing. The method is
        // not synchronized, so it can run while executeQuery holds the lock. status ends as
        // cancelled even if the client cancel or the cleanup throws.
        if(Status.executing.equals(this.status)||Status.preparing.equals(this.status)){
            try{
                this.status=Status.canceling;
                this.mstrClient.cancel();
                this.cleanTempTables();
            }finally{
                this.status=Status.cancelled;
            }
        }
    }

    @Override
    public void close() throws SQLException{
        if(LOGGER.isTraceEnabled()){
            LOGGER.trace(String.format("%s.close()", this));
        }

        try{
            // Running work is cancelled first and then the remaining temp tables are dropped;
            // status becomes closed either way.
            if(this.status==Status.executing||Status.preparing.equals(this.status)){ this.cancel(); }
            this.cleanTempTables();
        }finally{
            this.status=Status.closed;
        }
    }

    @Override
    public Status getStatus(){
        if(LOGGER.isTraceEnabled()){
            LOGGER.trace(String.format("%s.getStatus() => %s.", this, this.status));
        }
        return this.status;
    }

    private void cleanTempTables() throws SQLException{
        // With nothing recorded, no statement is created.
        if(this.tempTables.size()==0){ return; }        
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug(String.format("%s.clean()\tDroping following tables from db: %s", this, this.tempTables));
        }
        Statement stmt=this.dbConn.createStatement();
        // Tables are dropped from the end of the list, and each name is removed right after its
        // drop. If a drop throws, the names not yet dropped, including the current one, stay
        // listed.
        for(int i=this.tempTables.size()-1; i>=0; i--){
            // Quoted names keep their case, and IF EXISTS tolerates a table that was never
            // created.
            stmt.execute(String.format("DROP TABLE IF EXISTS \"SESSION\".\"%s\"", this.tempTables.get(i)));
            this.tempTables.remove(i);
        }
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug(String.format("%s.clean()\tAll temp tables are dropped from db", this));
        }
    }

    /**
     * Replaces each FROM or JOIN subquery that RalreRix can run alone with a table named
     * id_alias, whitespace turned to "_", keeping the alias. Subqueries that cannot run alone are
     * searched recursively. Join right items must be subqueries, or the cast fails.
     */
    private Map<SubSelect,Table> getRalreRixSideSelects(PlainSelect ps) throws SQLException{
        Map<SubSelect,Table> m=new HashMap<SubSelect,Table>();
        SubSelect ss;
        PlainSelect sps;
        if(ps.getFromItem() instanceof SubSelect){
            ss=(SubSelect)ps.getFromItem();
            sps=(PlainSelect)ss.getSelectBody();
            if(isRalreRixReady(sps)){
                // For example, id q1 with alias my sub gives table q1_my_sub carrying alias my
                // sub.
                Table tbl=new Table(this.id+'_'+ss.getAlias().getName().replaceAll("\\s", "_"));
                tbl.setAlias(new Alias(ss.getAlias().getName()));
                ps.setFromItem(tbl);
                m.put(ss, tbl);
            }else{
                // A subquery that cannot run alone is not replaced itself; its own FROM and JOIN
                // subqueries are searched instead.
                m.putAll(getRalreRixSideSelects(sps));
            }
        }
        if(ps.getJoins()!=null&&ps.getJoins().size()>0){
            for(Join j:ps.getJoins()){
                ss=(SubSelect)j.getRightItem();
                sps=(PlainSelect)ss.getSelectBody();
                if(isRalreRixReady(sps)){
                    Table tbl=new Table(this.id+'_'+ss.getAlias().getName().replaceAll("\\s", "_"));
                    tbl.setAlias(new Alias(ss.getAlias().getName()));
                    j.setRightItem(tbl);
                    m.put(ss, tbl);
                }else{
                    m.putAll(getRalreRixSideSelects(sps));
                }
            }
        }
        return m;
    }

    private boolean isRalreRixReady(PlainSelect ps) throws SQLException{
        // A select can run on RalreRix alone only if every child FROM item is a table that is not
        // a RunReport report. Any subquery or RunReport table makes it false, and any other kind
        // of item throws. With no child items, the result is true.
        for(FromItem fi:SQLUtils.getChildFromItems(ps)){
            if(fi instanceof Table){
                if(this.runReportParams.containsKey(fi)){ return false; }
            }else if(fi instanceof SubSelect){
                return false;
            }else{
                throw new SQLException(SQLUtils.unsupportedSqlString(fi));
            }
        }
        return true;
    }


}
