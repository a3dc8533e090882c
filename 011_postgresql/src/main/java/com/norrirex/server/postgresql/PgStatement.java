package com.norrirex.server.postgresql;

import com.norrirex.jdbc.SQLUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.StringValue;

import org.apache.log4j.Logger;

/**
 * Represents the a SQL statement received by the server.
 */
public abstract class PgStatement {
    private static final Logger LOG = Logger.getLogger(PgStatement.class);
    
    /**
     * Values are upper case; callers upper-case and trim their input before checking membership.
     */
    static final HashSet<String> TRUE_VALUES = new HashSet<>(Arrays.asList("TRUE", "T", "YES", "Y", "ON", "1"));
    static final HashSet<String> FALSE_VALUES = new HashSet<>(Arrays.asList("FALSE", "F", "NO", "N", "OFF", "0"));

    // The session this statement belongs to.
    final PgSession parentSession;
    // The original query sent by client.
    String query;

    /**
     * Constructs an empty statement.
     * @param parentSession the session this statement belongs to.
     */
    PgStatement(PgSession parentSession) {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s.init<>(parentSession = %s).", this, parentSession));
        }
        this.parentSession = parentSession;
    }

    /**
     * Constructs the PgStatement.
     * @param parentSession the session this statement belongs to.
     * @param query the query sent by the client.
     */
    public PgStatement(PgSession parentSession, String query) {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s.init<>(parentSession = %s, query = %s).", this, parentSession, query));
        }
        this.parentSession = parentSession;
        this.query = query;
    }

    /**
     * Returns the query of the statement.
     * @return the query sent by the client.
     */
    String getQuery() {
        return query;
    }
    
    /**
     * @return the type of the statement.
     */
    abstract Type getType();

    @Override
    public String toString() {
        return String.format("%s{query = %s}", getType(), query);
    }
    
    // The pattern used to parse queries to PgUnsupportedStatement.
    private static final Pattern UNSUPPORTED_STMT_P = Pattern.compile("^(create|alter|insert|update|delete|truncate|drop)(?:\\s.)?", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
    private static final Pattern BEGIN_P = Pattern.compile("^begin(?:\\s+(?:work|transaction))?"
            + "(?:\\s+(serializable|repeatable\\s+read|read\\s+committed|read\\s+uncommitted|read\\s+write|read\\s+only|(?:not\\s+)?deferrable))?$" // transaction_mode
            , Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern START_P = Pattern.compile("^start(?:\\s+transaction)?"
            + "(?:\\s+(serializable|repeatable\\s+read|read\\s+committed|read\\s+uncommitted|read\\s+write|read\\s+only|(?:not\\s+)?deferrable))?$" // transaction_mode
            , Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern COMMIT_P = Pattern.compile("^commit(?:\\s+(?:work|transaction))?$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL); //COMMIT [ WORK | TRANSACTION ]
    private static final Pattern ROLLBACK_P = Pattern.compile("^rollback(?:\\s+(?:work|transaction))?"
            + "(?:\\s+to\\s+(?:savepoint\\s+)?((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\"))?$" // savepoint_name
            , Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern SAVEPOINT_P = Pattern.compile("^savepoint\\s+((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")$",
            Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
    private static final Pattern RELEASE_P = Pattern.compile("^release\\s+(savepoint\\s+)?((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")$",
            Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
    /**
     * Quoted literals and identifiers are replaced by a placeholder so that an INTO inside a
     * string, e.g. 'into x', cannot trigger the SELECT INTO check.
     */
    private static final Pattern DEQUOTE_P = Pattern.compile("(?:'(('')|([^']))*')|(?:\"((\"\")|([^\"]))*\")", 
            Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
    private static final Pattern SELECT_P = Pattern.compile("^select\\s", 
            Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
    /*
     * Simply detects if the statement is a select ... into
     *    SELECT
     *        * [ EXCEPT ( table_name [, ...] ) ]
     *        [ ALL | DISTINCT [ ON ( expression [, ...] ) ] ]
     *    expression [ [ AS ] output_name ] [, ...]
     *    [ FROM from_item [, ...] ]
     *    [ WHERE condition ]
     *    [ GROUP BY expression [, ...] ]
     *    [ HAVING condition [, ...] ]
     *    [ ORDER BY expression [ ASC | DESC | USING operator ] [, ...] ]
     *    [ LIMIT { count | ALL } ]
     *    [ OFFSET start ]
     *    [ FOR UPDATE [ OF table_name [, ...] ] ]
     *    [ FETCH { FIRST | NEXT } [ count ] { ROW | ROWS } ONLY ]
     *    [ INTO [ TEMPORARY | TEMP | UNLOGGED ] [ TABLE ] new_table ]
     */
    private static final Pattern SELECT_INTO_P = Pattern.compile("^select\\s.+\\sinto\\s", 
            Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
    /**
     * Accepts both "name = value" and "name TO value"; group 2 is the raw value after the
     * separator.
     */
    private static final Pattern SET_P = Pattern.compile("^set\\s+(?:session\\s|local\\s+)?((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")\\s*(?:=|\\sto\\s)(.*)$",
            Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
    private static final Pattern SHOW_P = Pattern.compile("^show\\s+((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")$",
            Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
    private static final Pattern DECLARE_P = Pattern.compile("^declare\\s+((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")"
            + "\\s+((?:no\\s+)?scroll\\s+)?(?:refcursor" // refcursor
            + "|cursor\\s+(?:\\(((?:[^()]*|\\([^()]*\\))*)\\))?\\s*((?:with|without)\\s+hold\\s+)?(for)\\s+)", // cursor_definition
            Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
    private static final Pattern OPEN_P = Pattern.compile("^open\\s+((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")"
            + "(?:\\s+((?:no\\s+)?scroll))?(?:\\s*\\(((?:[^()]*|\\([^()]*\\))*)\\))?" // cursor_definition
            + "\\s*(for)?", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
    /**
     * Count is limited to 9 digits so that Integer.parseInt cannot overflow; group 1 is the
     * direction.
     */
    private static final Pattern FETCH_P = Pattern.compile("^fetch\\s+(?:(?:(\\w+)\\s+)?(\\d{1,9}|ALL)\\s+)?" 
            + "(?:from\\s+|in\\s+)?((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")" // cursor_name
            , Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CLOSE_P = Pattern.compile(
            "^close\\s+((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern DEALLOCATE_P = Pattern.compile("^deallocate\\s+(?:prepare\\s+)?((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern DISCARD_P = Pattern.compile("^discard\\s+(all|plans|temp|temporary)$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    
    /**
     * Parses a query string to PgStatement.
     * @param pgSession the session of the query.
     * @param query the query to be parsed.
     * @return the parsed statement.
     * @throws SQLException if the statement is not parseable.
     */
    static final PgStatement parseStatement(PgSession pgSession, String query) throws SQLException {
        // Removes comments first.
        query = SQLUtils.removeComments(query);
        // Parses to UnsupportedStatement if the query is detected.
        Matcher m = UNSUPPORTED_STMT_P.matcher(query);
        // This check runs before the empty-query check, so an empty query still reaches
        // PgEmptyStatement only when it matches no keyword.
        if (m.lookingAt()) {
            return new PgUnsupportedStatement(pgSession, query, m.group(1));
        }
        // Parses to empty statement.
        if (query.length() == 0) {
            return new PgEmptyStatement(pgSession);
        }
        // Parses to BeginStatement.
        m = BEGIN_P.matcher(query);
        if (m.matches()) {
            return new PgBeginStatement(pgSession, query, m.group(1));
        }
        // Parses to StartStatement.
        m = START_P.matcher(query);
        if (m.matches()) {
            return new PgStartStatement(pgSession, query, m.group(1));
        }
        // Parses to CommitStatement.
        m = COMMIT_P.matcher(query);
        if (m.matches()) {
            return new PgCommitStatement(pgSession, query);
        }
        // Parses to RollbackStatement.
        m = ROLLBACK_P.matcher(query);
        if (m.matches()) {
            return new PgRollbackStatement(pgSession, query, m.group(1));
        }
        // Parses to SavepointStatement.
        m = SAVEPOINT_P.matcher(query);
        if (m.matches()) {
            return new PgSavepointStatement(pgSession, query, m.group(1));
        }
        // Parses to ReleaseStatement.
        m = RELEASE_P.matcher(query);
        if (m.matches()) {
            return new PgReleaseStatement(pgSession, query, m.group(2));
        }
        // Parses to SelectStatement.
        m = SELECT_P.matcher(query);
        if (m.lookingAt()) {
            // Parentheses are padded with spaces because SELECT_INTO_P needs whitespace on both
            // sides of INTO; without this "select(a)into t" would not match.
            String str = DEQUOTE_P.matcher(query).replaceAll("nv");
            str = str.replaceAll("\\(", " ( ").replaceAll("\\)", " ) ");
            m = SELECT_INTO_P.matcher(str);
            // SELECT ... INTO is an unsupported statement.
            if (m.lookingAt()) {
                return new PgUnsupportedStatement(pgSession, query, "SELECT INTO");
            }
            return new PgSelectStatement(pgSession, query);
        }
        // Parses to SetStatement.
        m = SET_P.matcher(query);
        if (m.matches()) {
            return new PgSetStatement(pgSession, query, SQLUtils.removeDoubleQuotes(m.group(1)), SQLUtils.getCharacterValue(m.group(2).trim()));
        }
        // Parses to ShowStatement.
        m = SHOW_P.matcher(query);
        if (m.matches()) {
            return new PgShowStatement(pgSession, query, SQLUtils.removeDoubleQuotes(m.group(1)));
        }
        // Parses to DeclareStatement if it declares a cursor with select statement, otherwise it is unsupported declare statement.
        m = DECLARE_P.matcher(query);
        if (m.lookingAt()) {
            String cursorName = SQLUtils.removeDoubleQuotes(m.group(1));
            // Plain SCROLL is refused, but NO SCROLL falls through and is accepted.
            if (m.group(2) != null && m.group(2).trim().equalsIgnoreCase("scroll")) {
                return new PgUnsupportedStatement(pgSession, query, "declare cursor scroll");
            }
            // The cursor query is whatever follows the matched prefix, up to and including the
            // trailing FOR keyword.
            String selectQuery = (m.group(5) == null ? null : query.substring(m.group().length()).trim());
            if (selectQuery == null || selectQuery.length() == 0) {
                return new PgUnsupportedStatement(pgSession, query, "query is not defined in declare cursor statement");
            }
            // Recursive parse; a nested DECLARE or OPEN is not a SELECT, so it is reported
            // unsupported.
            PgStatement subStmt = parseStatement(pgSession, selectQuery);
            // Only supports select statement.
            if (!subStmt.getType().equals(Type.SELECT)) {
                int space = selectQuery.indexOf(' ');
                return new PgUnsupportedStatement(pgSession, query, "declare cursor for " + (space < 0 ? selectQuery : selectQuery.substring(0, space)));
            }
            return new PgDeclareStatement(pgSession, query, cursorName, (PgSelectStatement) subStmt, m.group(3));
        }
        // Parses to OpenStatement with sub-query try to convert to a select statement.
        // Parses to UnsupportedStatement for other sub-queries.
        m = OPEN_P.matcher(query);
        if (m.lookingAt()) {
            String cursorName = SQLUtils.removeDoubleQuotes(m.group(1));
            // Taken from the end of the matched prefix, so the query text follows any optional
            // argument list and FOR.
            String selectQuery = query.substring(m.group().length()).trim();
            if (m.group(2) != null && m.group(2).trim().equalsIgnoreCase("scroll")) {
                return new PgUnsupportedStatement(pgSession, query, "open cursor scorll");
            }
            // Only checked when FOR was present, so "open c execute ..." still goes to the
            // recursive parse.
            if (m.group(4) != null && selectQuery.toUpperCase().startsWith("EXECUTE ")) {
                return new PgUnsupportedStatement(pgSession, query, "open cursor for execute");
            }
            PgStatement subStmt = parseStatement(pgSession, selectQuery);
            // Only supports select statement.
            if (!subStmt.getType().equals(Type.SELECT)) {
                int space = selectQuery.indexOf(' ');
                // The message says "declare cursor for" even on the OPEN path; only the first word
                // of the query is reported.
                return new PgUnsupportedStatement(pgSession, query, "declare cursor for " + (space < 0 ? selectQuery : selectQuery.substring(0, space)));
            }
            return new PgOpenStatement(pgSession, query, cursorName, (PgSelectStatement) subStmt, m.group(3));
        }
        // Handles fetch statements.
        m = FETCH_P.matcher(query);
        if (m.lookingAt()) {
            String cursorName = SQLUtils.removeDoubleQuotes(m.group(3));
            // A missing direction means forward; any other direction word, such as next or prior,
            // is reported unsupported.
            String dir = m.group(1) == null ? "forward" : m.group(1).trim().toLowerCase();
            String count = m.group(2) == null ? "all" : m.group(2).trim().toLowerCase(); 
            if (dir != null && !dir.equals("forward")) {
                return new PgUnsupportedStatement(pgSession, query, "fetch " + dir);
            }
            // A count of 0 means ALL; an explicit "fetch 0" is therefore also treated as fetching
            // everything.
            return new PgFetchStatement(pgSession, query, cursorName, count.equals("all") ? 0 : Integer.parseInt(count));
        }
        // Handles close statement.
        m = CLOSE_P.matcher(query);
        if (m.matches()) {
            return new PgCloseStatement(pgSession, query, SQLUtils.removeDoubleQuotes(m.group(1)));
        }
        // Handles deallocate statement.
        m = DEALLOCATE_P.matcher(query);
        if (m.matches()) {
            return new PgDeallocateStatement(pgSession, query, SQLUtils.removeDoubleQuotes(m.group(1)));
        }
        // Handles discard statement.
        m = DISCARD_P.matcher(query);
        if (m.matches()) {
            return new PgDiscardStatement(pgSession, query, m.group(1));
        }
        return new PgUnsupportedStatement(pgSession, query, "unknown");
    }
    
    /**
     * Parses a query containing more one query.
     * @param pgSession the session of the query.
     * @param queries the queries to be parsed.
     * @throws SQLException if the statement is not parseable.
     */
    static List<PgStatement> parseStatements(PgSession pgSession, String queries) throws SQLException {
        List<PgStatement> stmts = new ArrayList<PgStatement>();
        // Removes comments first.
        queries = SQLUtils.removeComments(queries);
        for (String s : SQLUtils.splitStatements(queries)) {
            PgStatement stmt = parseStatement(pgSession, s);
            stmts.add(stmt);
        }
        return stmts;
    }
    
    /**
     * Parse a string to boolean value, e.g. on to true, throws SQLException if the string is not boolean.
     * @param value the string to parse.
     * @return the boolean expression.
     * @throws SQLException if the expression is not a boolean.
     */
    static StringValue parseBooleanExpression(String value) throws SQLException { 
        // The value is upper-cased before lookup, so "on", "On" and "ON" all map to 'true'.
        value = value.toUpperCase().trim();
        if (TRUE_VALUES.contains(value)) {
            // The value is wrapped in quotes so that it is rendered as a SQL string literal, as
            // passed to StringValue.
            return new StringValue("'true'");
        } else if (FALSE_VALUES.contains(value)) {
            return new StringValue("'false'");
        } else {
            throw new SQLException(String.format("Cannot parse '%s' to boolean.", value));
        }
    }

    /**
     * Parse and validate a string value to boolean, e.g. on to true.
     * @param expr the expression to parse and validate.
     * @return the boolean expression.
     * @throws SQLException if the expression is not a boolean.
     */
    static Expression parseBooleanExpression(Expression expr) throws SQLException {
        // Only string literals are converted; any other expression, such as a column or function,
        // is returned unchanged and not validated.
        if (expr instanceof StringValue) {
            String value = ((StringValue)expr).getValue().toUpperCase().trim();
            if (TRUE_VALUES.contains(value)) {
                return new StringValue("'true'");
            } else if (FALSE_VALUES.contains(value)) {
                return new StringValue("'false'");
            } else {
                throw new SQLException(String.format("Cannot parse '%s' to boolean.", value));
            }
        } else {
            return expr;
        }
    }
    
    /**
     * Returns true if the statement is a transaction control statement.
     * @param pgStmt the statement.
     * @return true if the statement is a transaction control statement.
     */
    static boolean isSilentStatement(PgStatement pgStmt) {
        switch (pgStmt.getType()) {
            case BEGIN:
            case START:
            case COMMIT:
            case ROLLBACK:
            case SAVEPOINT:
            case RELEASE:
                return true;
            default:
                return false;
        }
    }

    // The types of statements.
    enum Type {
        BEGIN,
        CLOSE,
        COMMIT,
        DEALLOCATE,
        DECLARE,
        DISCARD,
        EMPTY,
        FETCH,
        OPEN,
        RELEASE,
        ROLLBACK,
        SAVEPOINT,
        SELECT,
        SET,
        SHOW,
        START,
        UNSUPPORTED;
    }
}
