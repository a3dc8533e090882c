/*
 * Turns a client SELECT into the query text the backend runs, storing it in the inherited query
 * field along with the parsed PlainSelect. Parsing runs once, from the constructor. First it
 * strips array subscripts on catalog key columns and preprocesses OpenTable and RunReport calls,
 * then it parses and rewrites the query, and the referenced tables decide which path follows. A
 * query on catalog tables only is normalized, its columns get PostgreSQL metadata, its boolean
 * comparisons are adjusted, it is rewritten for HSQL, and it is printed without double quotes. Any
 * other query has its table-function calls hidden behind placeholder names during parsing, and
 * they are put back into the final text. A query that mixes catalog and user tables is rejected.
 */
package com.norrirex.server.postgresql;

import com.norrirex.jdbc.HsqlSelectRewriter;
import com.norrirex.jdbc.IColumnEnhancer;
import com.norrirex.jdbc.IExpressionRewriter;
import com.norrirex.jdbc.JdbcCatalog;
import com.norrirex.jdbc.JdbcTable;
import com.norrirex.jdbc.SQLUtils;
import com.norrirex.jdbc.SelectEnhancer;
import com.norrirex.jdbc.SelectParser;
import com.norrirex.jdbc.TableFunctionPreprocessor;
import com.norrirex.util.FunctionFinder;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.operators.relational.OldOracleJoinBinaryExpression;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.PlainSelect;

class PgSelectStatement
    extends PgStatement
{
    /**
     * Set from the first parse. In the non-catalog path it keeps that first tree, not the
     * placeholder-based tree parsed later.
     */
    private PlainSelect resultPS;
    /**
     * True only when at least one table is referenced and all referenced tables belong to
     * pg_catalog.
     */
    private boolean selectFromCatalog;

    PgSelectStatement(PgSession parentSession, String query)
        throws SQLException
    {
        super(parentSession);

        parseQuery(query);
    }

    PlainSelect getPlainSelect()
    {
        return this.resultPS;
    }

    boolean selectFromCatalog()
    {
        return this.selectFromCatalog;
    }

    @Override
    final PgStatement.Type getType()
    {
        return PgStatement.Type.SELECT;
    }

    private void parseQuery(String orgQuery)
        throws SQLException
    {
        // Strip array subscripts from pg_index / pg_constraint key columns.
        orgQuery = removeArrayOps(orgQuery);

        String query = orgQuery;

        // The preprocessed text is used only to parse and classify the query; the non-catalog path
        // starts again from orgQuery.
        query = new TableFunctionPreprocessor("OpenTable").process(query);
        query = new TableFunctionPreprocessor("RunReport").process(query);
        PlainSelect ps = new SelectParser().parse(query);
        new PgSelectRewriter(parentSession.getJdbcConnection()).rewrite(ps);
        this.resultPS = ps;

        // Referenced tables are resolved against the catalog, with the connection's current schema
        // as the default.
        this.selectFromCatalog = checkSelectFromCatalog(parentSession.getJdbcCatalog(), parentSession.getJdbcConnection().getSchema(), ps);
        if (this.selectFromCatalog)
        {
            new SelectParser().normalize(this.resultPS, parentSession.getJdbcCatalog());

            SelectEnhancer<PgColumn> selectEnhancer = new SelectEnhancer<>();
            IColumnEnhancer<PgColumn> columnEnhancer = new PgColumnEnhancer();
            // PgColumnEnhancer is passed in so that PostgreSQL column properties land on the
            // columns of ps, the same tree later printed as the query.
            selectEnhancer.enhance(ps, parentSession.getJdbcCatalog(), columnEnhancer);

            SQLUtils.rewriteExpression(new IExpressionRewriter()
                                       {
                                           @Override
                                           public Expression rewrite(Expression expr)
                                               throws SQLException
                                           {
                                               if (expr == null)
                                               {
                                                   return null;
                                               }
                                               else if (expr instanceof OldOracleJoinBinaryExpression)
                                               {
                                                   OldOracleJoinBinaryExpression oojbe = (OldOracleJoinBinaryExpression)expr;
                                                   // When one side of a comparison is BOOLEAN, the
                                                   // other side goes through parseBooleanExpression.
                                                   // The right side is checked only when the left side
                                                   // is not boolean.
                                                   if (SQLUtils.getJdbcDataType(oojbe.getLeftExpression()).getType() == Types.BOOLEAN)
                                                   {
                                                       oojbe.setRightExpression(parseBooleanExpression(oojbe.getRightExpression()));
                                                   }
                                                   else if (SQLUtils.getJdbcDataType(oojbe.getRightExpression()).getType() == Types.BOOLEAN)
                                                   {
                                                       oojbe.setLeftExpression(parseBooleanExpression(oojbe.getLeftExpression()));
                                                   }
                                                   return oojbe;
                                               }
                                               else
                                               {
                                                   return expr;
                                               }
                                           }
                                       }
                                       , ps, true);

            new HsqlSelectRewriter(parentSession.getJdbcConnection()).rewrite(ps);

            // The final text is printed from the rewritten tree, not taken from the client's
            // query.
            query = ps.toString();
            query = REGEX_REPLACE_DQUOTE.matcher(query).replaceAll(""); // Remove case sensitive names.

            this.query = query;
        }
        else // Not a select against catalog tables: handle query that has OpenTable(...) or RunReport(...).
        {
            query = orgQuery;
            // Shared by both replacement passes, so the placeholders of OpenTable and RunReport
            // are all restored after printing.
            Map<String, String> tblFunctionMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            query = replaceTableFunctions(query, "OpenTable", tblFunctionMap);
            query = replaceTableFunctions(query, "RunReport", tblFunctionMap);

            ps = new SelectParser().parse(query);
            new PgSelectRewriter(parentSession.getJdbcConnection()).rewrite(ps);
            query = ps.toString();

            for (Map.Entry<String, String> e : tblFunctionMap.entrySet())
            {
                // Each placeholder is searched for wrapped in double quotes, and its first
                // occurrence is replaced by the saved call text.
                query = query.replaceFirst("\"" + e.getKey() + "\"", e.getValue());
            }

            this.query = query;
        }
    }

    /**
     * Literal, case-insensitive patterns for the subscripted key columns in pg_index and
     * pg_constraint queries.
     */
    private static final Pattern REGEX_REPLACE_INDKEY = Pattern.compile(Pattern.quote("indkey[ia.attnum-1]"), Pattern.CASE_INSENSITIVE);
    private static final Pattern REGEX_REPLACE_CONKEY = Pattern.compile(Pattern.quote("conkey[i]"), Pattern.CASE_INSENSITIVE);
    private static final Pattern REGEX_REPLACE_CONFKEY = Pattern.compile(Pattern.quote("confkey[i]"), Pattern.CASE_INSENSITIVE);
    private static final Pattern REGEX_REPLACE_DQUOTE = Pattern.compile("\"");

    /**
     * Copies the query token by token from Parser. Only tokens that do not start with a single
     * quote are rewritten, and only when the raw text mentions pg_index or pg_constraint. For
     * example, i.indkey[ia.attnum-1] becomes i.indkey.
     */
    static String removeArrayOps(String query)
        throws SQLException
    {
        boolean refPgIndexTable = query.indexOf("pg_index") != -1;
        boolean refPgConstraintTable = query.indexOf("pg_constraint") != -1;

        StringBuilder sb = new StringBuilder();

        Parser parser = new Parser();
        parser.query = query;
        while (parser.hasMore())
        {
            String en = query.substring(parser.start, parser.end);

            if (en.length() != 0 && (en.charAt(0) == '\'' || en.charAt(0) == '\''))
            {
                sb.append(en);
                continue;
            }

            if (refPgIndexTable)
            {
                en = REGEX_REPLACE_INDKEY.matcher(en).replaceAll("indkey");
            }

            if (refPgConstraintTable)
            {
                en = REGEX_REPLACE_CONKEY.matcher(en).replaceAll("conkey");
                en = REGEX_REPLACE_CONFKEY.matcher(en).replaceAll("confkey");
            }

            sb.append(en);
        }

        return sb.toString();
    }

    static String replaceTableFunctions(String query, String functionName, Map<String, String> tblFunctionMap)
        throws SQLException
    {
        StringBuilder sb = new StringBuilder();

        FunctionFinder ff = new FunctionFinder(query, functionName);
        int lastEnd = 0;
        while (ff.next())
        {
            // The placeholder is T plus the last group of a random UUID, which is 12 hex digits,
            // for example T3f9a0c1b2d4e.
            String tid = UUID.randomUUID().toString();
            tid = tid.substring(tid.lastIndexOf('-') + 1);
            tid = 'T' + tid;

            // The saved text spans start to end, but the text removed spans extendedStart to
            // extendedEnd. Anything in the extended span outside the call is therefore not
            // restored.
            tblFunctionMap.put(tid, query.substring(ff.start(), ff.end()));

            sb.append(query.substring(lastEnd, ff.extendedStart()));
            // The surrounding spaces keep the placeholder from joining neighbouring tokens.
            sb.append(' ').append(tid).append(' ');
            lastEnd = ff.extendedEnd();
        }

        sb.append(query.substring(lastEnd));

        return sb.toString();
    }

    /**
     * Sorts each referenced table by whether its resolved schema name equals pg_catalog, ignoring
     * case. A query with no tables returns false.
     */
    private static boolean checkSelectFromCatalog(JdbcCatalog<PgColumn> pgCatalog, String defaultSch, PlainSelect ps)
        throws SQLException
    {
        boolean hasCatalogTable = false;
        boolean hasUserTable = false;

        for (Table tbl : SQLUtils.getRefTables(ps))
        {
            JdbcTable<?> jTbl = SQLUtils.getTable(pgCatalog, defaultSch, tbl);

            if (PgServer.pg_catalog.equalsIgnoreCase(jTbl.getSchema().getName()))
            {
                hasCatalogTable = true;
            }
            else
            {
                hasUserTable = true;
            }
        }

        if (hasCatalogTable && hasUserTable)
        {
            throw new SQLException("Cannot select from both catalog tables (pg_catalog.*) and user tables.");
        }

        return hasCatalogTable;
    }

    ///////////////////////////////////////////////////////////////////////////
    private static class Parser
    {
        /**
         * The fields form a cursor over query. Each hasMore call sets start and end to the next
         * token and moves pos to end. A token is a single-quoted literal, a double-quoted
         * identifier, or a run of text up to the next quote or the end.
         */
        private String query;
        private int start = -1, end = -1, pos = 0;

        private boolean hasMore()
            throws SQLException
        {
            if (this.pos > (this.query.length() - 1))
            {
                return false;
            }

            start = this.pos;
            char c = this.query.charAt(pos);
            if (c == '\'') // Skip a string constant.
            {
                do
                {
                    pos++;
                    if (pos == query.length())
                    {
                        // An unclosed literal throws, and the message shows the text from the
                        // opening quote onward.
                        throw new SQLException(String.format("Missing close single quote character, %s.", this.query.substring(start, query.length())));
                    }

                    c = query.charAt(pos);

                    if (c == '\'')
                    {
                        // A doubled quote is an escaped quote, so both characters are consumed and
                        // the scan goes on. For example, 'it''s' is one token of seven characters.
                        if (pos < (query.length() - 1) && query.charAt(pos + 1) == '\'')
                        {
                            pos++;
                        }
                        else
                        {
                            break;
                        }
                    }
                }
                while (true);

                pos++;
                end = pos;

                return true;
            }

            if (c == '"')
            {
                do
                {
                    pos++;
                    if (pos == query.length())
                    {
                        throw new SQLException(String.format("Missing close double quote character, %s.", this.query.substring(start, query.length())));
                    }

                    c = query.charAt(pos);

                    if (c == '"')
                    {
                        if (pos < (query.length() - 1) && query.charAt(pos + 1) == '"')
                        {
                            pos++;
                        }
                        else
                        {
                            break;
                        }
                    }
                }
                while (true);

                pos++;
                end = pos;

                return true;
            }

            // A plain run covers at least one character and stops before the next quote of either
            // kind, which then starts the next token.
            do
            {
                pos++;
                if (pos == query.length())
                {
                    end = pos;
                    break;
                }

                c = query.charAt(pos);

                if (c == '"' || c == '\'')
                {
                    end = pos;
                    break;
                }
            }
            while (true);

            return true;
        }
    }
}
