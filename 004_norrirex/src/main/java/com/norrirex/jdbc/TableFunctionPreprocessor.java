package com.norrirex.jdbc;

import com.norrirex.util.FunctionFinder;

import java.io.StringReader;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.parser.CCJSqlParser;
import net.sf.jsqlparser.parser.ParseException;
import net.sf.jsqlparser.schema.Table;

/**
 * Utility class used to pre-process a SQL statements with function call support for table name 
 * */
public class TableFunctionPreprocessor {

    /** Name of the OpenTable table function */
    public static final String OpenTable = "OpenTable";
    /** Name of the RunReport table function */
    public static final String RunReport = "RunReport";

    /** The function name*/
    private final String funcName;

    /** Information about table functions derived during the pre-processing of SQL queries */
    private final Map<Table, TreeMap<String, Set<String>>> tblParams;

    /**
     * Constructor
     * @param funcName the function name
     */
    public TableFunctionPreprocessor(String funcName) {
        // A blank name is rejected so that the finder never searches for an empty function name.
        if (funcName == null || funcName.trim().length() == 0) {
            throw new NullPointerException("Parameter funcName is null or blank.");
        }
        this.funcName = funcName.trim();
        this.tblParams = new HashMap<>();
    }

    /**
     * Process a SQL query containing function calls
     * @param qry the SQL query
     * @return a SQL query with function calls replaced by table names and aliases
     * @throws SQLException if processing fails
     */
    public String process(String qry) throws SQLException {
        StringBuilder sb = new StringBuilder();
        FunctionFinder ff = new FunctionFinder(qry, funcName);
        int lastEnd = 0;
        while (ff.next()) {
            // A table function should have at least 1 argument, which is the table name.
            if (ff.getIndexedArgs().size() == 0) {
                throw new SQLException(String.format("Missing table name in function call '%s'.",
                                                     qry.substring(ff.start(), ff.end())));
            }
            String tableName = ff.getIndexedArgs().get(0);
            // The table name should be a valid SQL identifier, which can be used in an AS query directly.
            sb.append(qry.substring(lastEnd, ff.extendedStart()));
            sb.append(" " + tableName + " ");
            // ex1) <Table Name>
            // ex2) ^DA / Data Sources / Cognos Samples / Money Mart
            // ex3) Dashboard /A/Cognos Custom Samples Reports/Sales and Marketing (query)/Customer Purchases
            Table table = null;
            try {
                // The table name is parsed only to build the Table key for the parameters; the raw
                // text is what goes into the rewritten query.
                table = new CCJSqlParser(new StringReader(tableName)).Table();
            } catch (ParseException e) {
                // Some illegal SQL characters used inside the table name
                throw new SQLException(String.format("Invalid table name '%s'.", tableName), e);
            }
            // locate table alias
            Pattern pattern = Pattern.compile("((?:[^\\s^\"]+)|(?:\"(?:.*?)\"))");
            // The alias is the first token after the call, either a run of non-space characters or
            // a double-quoted string. If no token follows, group(1) throws.
            Matcher matcher = pattern.matcher(qry.subSequence(ff.extendedEnd(), qry.length()));
            matcher.find();
            String aliasName = SQLUtils.trimIdentifier(matcher.group(1));
            // A leading AS is skipped, so both "f(...) AS x" and "f(...) x" give the alias x.
            if (aliasName.equalsIgnoreCase("AS")) {
                matcher.find();
                aliasName = SQLUtils.trimIdentifier(matcher.group(1));
            }
            // ex)  "<Id>"/"<Name>" [AS]
            table.setAlias(new Alias(aliasName, true));
            TreeMap<String, Set<String>> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            // Entries are keyed by Table, so a second call that yields an equal key replaces the
            // earlier parameters.
            tblParams.put(table, params);
            // named parameters
            for (Map.Entry<String, Set<String>> e : ff.getNamedParams().entrySet()) {
                Set<String> set = params.get(e.getKey());
                if (set == null) {
                    set = new HashSet<>();
                    params.put(e.getKey(), set);
                }
                // Values for the same parameter name are merged into one set, with no regard to
                // case and with duplicates dropped.
                set.addAll(e.getValue());
            }
            lastEnd = ff.extendedEnd();
        }
        // The check uses the finder's end position, but the copy starts at lastEnd; if there were
        // no calls, lastEnd is 0 and the whole query is copied.
        if (ff.extendedEnd() < qry.length()) {
            sb.append(qry.substring(lastEnd));
        }
        return sb.toString();
    }
    
    /** @return Information about table functions derived during the pre-processing of SQL queries */
    public Map<Table, TreeMap<String, Set<String>>> getFunctionParams() {
        return tblParams;
    }
}
