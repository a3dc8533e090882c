/*
 * Prepares a client SELECT by deciding whether it reads catalog tables or user tables and by
 * rewriting its text for the matching connection. modify first normalizes the raw text, then
 * parses a copy with the table functions preprocessed, rewrites it and classifies its tables with
 * getFromSource. A catalog query is rewritten further by HsqlSelectRewriter and stored without
 * double quotes. Otherwise, the normalized text is parsed again with OpenTable and RunReport calls
 * swapped for placeholder ids by replaceTableFunctions, then rewritten, and the original calls are
 * put back.
 */
package com.norrirex.server.sql;

import com.norrirex.jdbc.HsqlSelectRewriter;
import com.norrirex.jdbc.SQLUtils;
import com.norrirex.jdbc.SelectParser;
import com.norrirex.jdbc.TableFunctionPreprocessor;
import com.norrirex.server.ISelectStatementModifier;
import com.norrirex.server.SelectStatement;
import com.norrirex.util.FunctionFinder;

import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SetOperationList;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

class SqlSelectStatementModifier implements ISelectStatementModifier {
    private static final Logger LOGGER = LogManager.getLogger(SqlSelectStatementModifier.class);
    private static final Pattern REGEX_REPLACE_DQUOTE = Pattern.compile("\"");
    /**
     * The pattern is case-sensitive, so only lowercase type names followed by a lowercase max,
     * such as nvarchar(max), are matched.
     */
    private static final Pattern REGEX_REPLACE_MAX = Pattern.compile("\\b(char|nchar|varchar|nvarchar)\\s*\\(\\s*(max)\\s*\\)");
    /**
     * Matches an N-prefixed string literal, including any doubled quotes inside it.
     */
    private static final Pattern REGEX_REMOVE_N = Pattern.compile("N'([^']|'')*'");
    /**
     * Indexes into the flag pair returned by getFromSource.
     */
    private static final int CAT_REF_FLAG = 0;
    private static final int USER_REF_FLAG = 1;

    public void modify(SelectStatement selectStmt) throws SQLException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(String.format("%s: modify(%s)", this, selectStmt));
        }
        String orgQuery = selectStmt.getQuery();
        SelectBody sBody = null;
        StringBuilder sb = new StringBuilder(orgQuery.length() + 128);
        Matcher matcher = REGEX_REPLACE_MAX.matcher(orgQuery);
        int lastEnd = 0;
        while (matcher.find()) {
            sb.append(orgQuery.substring(lastEnd, matcher.start()));
            // nchar and nvarchar get 4000, varchar gets 8000 and char gets 255, so varchar( max )
            // becomes varchar( 8000 ) with its spacing kept.
            int length = 255;
            String type = matcher.group().toUpperCase();
            if (type.startsWith("NCHAR") || type.startsWith("NVARCHAR")) {
                length = 4000;
            } else if (type.startsWith("VARCHAR")) {
                length = 8000;
            } else {
                length = 255;
            }
            sb.append(matcher.group().replace("max", String.valueOf(length)));
            lastEnd = matcher.end();
        }
        sb.append(orgQuery.substring(lastEnd));
        matcher = REGEX_REMOVE_N.matcher(sb.toString());
        // Overwriting the N with a space keeps the text length unchanged, so offsets found in the
        // snapshot stay valid in sb; N'abc' becomes  'abc'.
        while (matcher.find()) {
            sb.setCharAt(matcher.start(), ' ');
        }
        orgQuery = sb.toString();

        // replace table functions first to convert the query to a standard select query
        String tmpQuery = orgQuery;
        // This parse serves to classify the query and, for a catalog query, to build its final
        // text.
        tmpQuery = new TableFunctionPreprocessor("OpenTable").process(tmpQuery);
        tmpQuery = new TableFunctionPreprocessor("RunReport").process(tmpQuery);
        sBody = new SelectParser().parse(tmpQuery);

        SQLUtils.replaceEnvVariables(sBody, selectStmt.getSession().getJdbcConnection());
        sBody = new SqlSelectRewriter().rewrite(sBody);
        sBody.accept(new SelectParser.Visitor() {
            @Override
            public void visit(Table tbl) {
                // INFORMATION_SCHEMA is renamed to SQL_INFORMATION; getFromSource accepts either
                // name, and sys is left unchanged.
                if (SqlServer.INFORMATION_SCHEMA.equalsIgnoreCase(tbl.getSchemaName())) {
                    tbl.setSchemaName(SqlServer.SQL_INFORMATION);
                }
            }
        });
        // Throws when catalog and user tables are mixed, before the statement's query has been
        // changed.
        selectStmt.setCatalogQuery(SqlSelectStatementModifier.getFromSource(sBody)[CAT_REF_FLAG]);

        // a catalog query runs against the metadata connection
        if (selectStmt.isCatalogQuery()) {
            sBody = new HsqlSelectRewriter().rewrite(sBody);
            String mQuery = sBody.toString();
            // All double quotes are removed, so quoted identifiers reach the metadata connection
            // unquoted.
            mQuery = REGEX_REPLACE_DQUOTE.matcher(mQuery).replaceAll("");
            selectStmt.setQuery(mQuery);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(String.format("%s run against metadata connecdtion, mQuery = %s", this, mQuery));
            }
        } else {
            // Starts again from the normalized text, so the table functions end up in the final
            // query as written rather than as preprocessed.
            String jQuery = orgQuery;

            // replace table functions by their ID, then put them back after the query is rewritten by SqlSelectRewriter
            Map<String, String> tblFunctionMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            jQuery = replaceTableFunctions(jQuery, "OpenTable", tblFunctionMap);
            jQuery = replaceTableFunctions(jQuery, "RunReport", tblFunctionMap);
            sBody = new SelectParser().parse(jQuery);
            SQLUtils.replaceEnvVariables(sBody, selectStmt.getSession().getJdbcConnection());
            sBody = new SqlSelectRewriter().rewrite(sBody);
            jQuery = sBody.toString();

            // replace the table IDs to table functions
            for (Map.Entry<String, String> e : tblFunctionMap.entrySet()) {
                // Each placeholder is expected in double quotes in the printed query, and only its
                // first occurrence is swapped back to the saved call text.
                jQuery = jQuery.replaceFirst('"' + e.getKey() + '"', e.getValue());
            }
            selectStmt.setQuery(jQuery);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(String.format("%s run against BI server connection, jQuery = %s", this, jQuery));
            }
        }
    }

    /**
     * Cuts each functionName call out over its extended range and puts a space-padded id in its
     * place; the map receives the id paired with the narrower start-to-end text. An id is T
     * followed by the 12 hex digits of a random UUID's last group, so it begins with a letter.
     */
    static String replaceTableFunctions(String query, String functionName, Map<String, String> tblFunctionMap) throws SQLException {
        StringBuilder sb = new StringBuilder();
        FunctionFinder ff = new FunctionFinder(query, functionName);
        int lastEnd = 0;

        while (ff.next()) {
            String tid = UUID.randomUUID().toString();
            tid = tid.substring(tid.lastIndexOf('-') + 1);
            tid = 'T' + tid;
            tblFunctionMap.put(tid, query.substring(ff.start(), ff.end()));
            sb.append(query.substring(lastEnd, ff.extendedStart())).append(' ').append(tid).append(' ');
            lastEnd = ff.extendedEnd();
        }
        sb.append(query.substring(lastEnd));
        return sb.toString();
    }

    /**
     * Returns the catalog and user flags: a table in sys, INFORMATION_SCHEMA or SQL_INFORMATION
     * sets the first, and any other table, including one with no schema, sets the second. Set
     * operations OR together their branches, so sys.tables UNION dbo.t sets both and throws, while
     * a select without tables sets neither and counts as a user query.
     */
    private static boolean[] getFromSource(SelectBody sBody) throws SQLException {
        boolean[] ret = new boolean[2];

        if (sBody instanceof SetOperationList) {
            for (SelectBody subSBody : ((SetOperationList) sBody).getSelects()) {
                boolean[] sub = getFromSource(subSBody);
                ret[CAT_REF_FLAG] |= sub[CAT_REF_FLAG];
                ret[USER_REF_FLAG] |= sub[USER_REF_FLAG];
            }
        } else {
            PlainSelect ps = (PlainSelect) sBody;
            for (Table tbl : SQLUtils.getRefTables(ps)) {
                final String schName = tbl.getSchemaName();
                if (SqlServer.sys.equalsIgnoreCase(schName) || SqlServer.INFORMATION_SCHEMA.equalsIgnoreCase(schName) || SqlServer.SQL_INFORMATION.equalsIgnoreCase(schName)) {
                    ret[CAT_REF_FLAG] = true;
                } else {
                    ret[USER_REF_FLAG] = true;
                }
            }
        }
        if (ret[CAT_REF_FLAG] && ret[USER_REF_FLAG]) {
            throw new SQLException(String.format("Cannot select from both catalog tables (%s.* or %s.*) and user tables.", SqlServer.sys, SqlServer.INFORMATION_SCHEMA));
        }
        return ret;
    }
}
