/*
 * Classifies one PostgreSQL statement by matching its comment-stripped text against regular
 * expressions in a fixed order, and builds the matching statement object, falling back to
 * UnsupportedStatement. Data-changing keywords are rejected first. SELECT statements are checked
 * for SELECT INTO, then passed to the configured modifier. DECLARE and OPEN recurse into
 * parseStatement for their body and accept only a SELECT. The modifier must be set before any
 * SELECT is parsed.
 */
package com.norrirex.server;

import com.norrirex.jdbc.SQLUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatementParser {

	private ISelectStatementModifier selectStmtMod = null;

	public void setSelectStatementModifier(ISelectStatementModifier selectStmtMod) {
		this.selectStmtMod = selectStmtMod;
	}

	/**
	 * Used with lookingAt, so only the start must match; group 1 holds the keyword, e.g. "DROP
	 * TABLE t" gives "DROP".
	 */
	private static final Pattern UNSUPPORTED_STMT_P = Pattern.compile(
			"^(create|alter|insert|update|delete|truncate|drop)(?:\\s.)?",
			Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	/**
	 * Group 1 holds at most one transaction mode, e.g. "begin work read only" gives "read only".
	 */
	private static final Pattern BEGIN_P = Pattern.compile(
			"^begin(?:\\s+(?:work|transaction))?(?:\\s+(serializable|repeatable\\s+read|read\\s+committed|read\\s+uncommitted|read\\s+write|read\\s+only|(?:not\\s+)?deferrable))?$",
					Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	private static final Pattern START_P = Pattern.compile(
			"^start(?:\\s+transaction)?(?:\\s+(serializable|repeatable\\s+read|read\\s+committed|read\\s+uncommitted|read\\s+write|read\\s+only|(?:not\\s+)?deferrable))?$",
			Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	private static final Pattern COMMIT_P = Pattern.compile("^commit(?:\\s+(?:work|transaction))?$",
			Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	/**
	 * Group 1 is the savepoint name, either a word or a double-quoted identifier in which ""
	 * stands for a quote.
	 */
	private static final Pattern ROLLBACK_P = Pattern.compile(
			"^rollback(?:\\s+(?:work|transaction))?(?:\\s+to\\s+(?:savepoint\\s+)?((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\"))?$",
			Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	private static final Pattern SAVEPOINT_P = Pattern.compile(
			"^savepoint\\s+((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")$",
			Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	private static final Pattern RELEASE_P = Pattern.compile(
			"^release\\s+(savepoint\\s+)?((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")$",
			Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	/**
	 * Matches single-quoted literals and double-quoted identifiers, with doubled quotes counted as
	 * part of the quoted text.
	 */
	private static final Pattern DEQUOTE_P = Pattern.compile(
			"(?:'(('')|([^']))*')|(?:\"((\"\")|([^\"]))*\")",
			Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	private static final Pattern SELECT_P = Pattern.compile("^select\\s", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	/**
	 * "into" must have whitespace on both sides and come after at least one character following
	 * "select".
	 */
	private static final Pattern SELECT_INTO_P = Pattern.compile("^select\\s.+\\sinto\\s",
			Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	/**
	 * Group 1 is the parameter name and group 2 is whatever follows an optional "=" or "to". For
	 * example, "set search_path to public" gives "search_path" and " public".
	 */
	private static final Pattern SET_P = Pattern.compile(
			"^set\\s+(?:session\\s|local\\s+)?((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")\\s*(?:=|to)?(.*)$",
			Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	private static final Pattern SHOW_P = Pattern.compile("^show\\s+((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")$",
			Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	/**
	 * Groups are: 1 the name, 2 the scroll option, 3 the parenthesised arguments, 4 the hold
	 * option, 5 "for". The refcursor form leaves group 5 null.
	 */
	private static final Pattern DECLARE_P = Pattern.compile("^declare\\s+"
			+ "((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")\\s+"
			+ "((?:no\\s+)?scroll\\s+)?"
			+ "(?:refcursor|cursor\\s+"
			+ "(?:\\(((?:[^()]*|\\([^()]*\\))*)\\))?\\s*"
			+ "((?:with|without)\\s+hold\\s+)?"
			+ "(for)\\s+)",
			Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	/**
	 * Groups are: 1 the name, 2 the scroll option, 3 the parenthesised arguments, 4 "for".
	 */
	private static final Pattern OPEN_P = Pattern.compile("^open\\s+"
			+ "((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")"
			+ "(?:\\s+((?:no\\s+)?scroll))?"
			+ "(?:\\s*\\(((?:[^()]*|\\([^()]*\\))*)\\))?"
			+ "\\s*(for)?",
			Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	/**
	 * Group 1 is the direction, group 2 the count (up to 9 digits or ALL), and group 3 the cursor.
	 * For example, "fetch forward 5 in c" gives forward, 5, c.
	 */
	private static final Pattern FETCH_P = Pattern.compile("^fetch\\s+"
			+ "(?:(?:(\\w+)\\s+)?"
			+ "(\\d{1,9}|ALL)\\s+)?"
			+ "(?:from\\s+|in\\s+)?"
			+ "((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")",
			Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	private static final Pattern CLOSE_P = Pattern.compile(
			"^close\\s+((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")$",
			Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	private static final Pattern DEALLOCATE_P = Pattern.compile(
			"^deallocate\\s+(?:prepare\\s+)?((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")$",
			Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	private static final Pattern DISCARD_P = Pattern.compile("^discard\\s+(all|plans|temp|temporary)$",
			Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

	public final AStatement parseStatement(ASession session, String query) throws SQLException {

		// Comments are stripped first so that every pattern sees the keyword at the very start.
		query = SQLUtils.removeComments(query);

		Matcher m = UNSUPPORTED_STMT_P.matcher(query);
		// The write-statement check runs before the empty check and before all other patterns.
		if (m.lookingAt()) {
			return new UnsupportedStatement(session, query, m.group(1));
		}
		// A query that is empty after comment removal becomes an EmptyStatement.
		if (query.length() == 0) {
			return new EmptyStatement(session);
		}
		// TRANSACTION statements

		// handle BEGIN
		m = BEGIN_P.matcher(query);
		if (m.matches()) {
			return new BeginStatement(session, query, m.group(1));
		}

		// handle START
		m = START_P.matcher(query);
		if (m.matches()) {
			return new StartStatement(session, query, m.group(1));
		}

		// handle COMMIT
		m = COMMIT_P.matcher(query);
		if (m.matches()) {
			return new CommitStatement(session, query);
		}

		// handle ROLLBACK
		m = ROLLBACK_P.matcher(query);
		if (m.matches()) {
			return new RollbackStatement(session, query, m.group(1));
		}

		// handle SAVEPOINT
		m = SAVEPOINT_P.matcher(query);
		if (m.matches()) {
			return new SavepointStatement(session, query, m.group(1));
		}

		// handle RELEASE
		m = RELEASE_P.matcher(query);
		if (m.matches()) {
			// Group 2 is used because group 1 captures the optional "savepoint" keyword.
			return new ReleaseStatement(session, query, m.group(2));
		}

		// handle SELECT
		m = SELECT_P.matcher(query);
		// "select" must be followed by whitespace to count as a SELECT.
		if (m.lookingAt()) {
			// de-quote the query so that quoted strings and identifiers won't interfere
			String str = DEQUOTE_P.matcher(query).replaceAll("nv");
			// In order to search for patterns we must make sure to find pattern like
			// "... *)into..." and "...into(..." , so let's add spaces around any
			// parenthesis. Like:
			// "select count(*)into cc from ..."
			// "select a,(b)into cc from ..."
			str = str.replaceAll("\\(", " ( ").replaceAll("\\)", " ) ");
			m = SELECT_INTO_P.matcher(str);
			if (m.lookingAt()) {
				return new UnsupportedStatement(session, query, "SELECT INTO");
			}
			SelectStatement selectStmt = new SelectStatement(session, query);
			// Every accepted SELECT passes through here, including bodies nested in DECLARE and
			// OPEN, since those recurse into this method.
			this.selectStmtMod.modify(selectStmt);
			return selectStmt;
		}

		// handle SET
		m = SET_P.matcher(query);
		if (m.matches()) {
			// The name loses its double quotes; the value is trimmed, then converted by
			// getCharacterValue.
			return new SetStatement(session, query, SQLUtils.removeDoubleQuotes(m.group(1)),
					SQLUtils.getCharacterValue(m.group(2).trim()));
		}

		// handle SHOW
		m = SHOW_P.matcher(query);
		if (m.matches()) {
			return new ShowStatement(session, query, SQLUtils.removeDoubleQuotes(m.group(1)));
		}

		// cursor statements

		// handle DECLARE
		m = DECLARE_P.matcher(query);
		if (m.lookingAt()) {
			String cursorName = SQLUtils.removeDoubleQuotes(m.group(1));
			// "no scroll" is accepted; only a bare "scroll" is rejected.
			if (m.group(2) != null && m.group(2).trim().equalsIgnoreCase("scroll")) {
				return new UnsupportedStatement(session, query, "declare cursor scroll");
			}
			// The body is everything after the matched prefix, e.g. "declare c cursor for select
			// 1" gives "select 1". The refcursor form has no body.
			String selectQuery = m.group(5) ==  null ? null : query.substring(m.group().length()).trim();
			if(selectQuery == null || selectQuery.length() == 0) {
				return new UnsupportedStatement(session, query, "query is not defined in declare cursor statement");
			}
			// The body is classified again from scratch, comment removal included.
			AStatement subStmt = parseStatement(session, selectQuery);
			if (!subStmt.getType().equals(AStatement.Type.SELECT)) {
				return new UnsupportedStatement(session, query,
						"declare cursor for " + selectQuery.substring(0, selectQuery.indexOf(' ')));
			}
			// Group 3, the cursor's argument list, is passed through unparsed.
			return new DeclareStatement(session, query, cursorName, (SelectStatement) subStmt, m.group(3));
		}

		// handle OPEN
		m = OPEN_P.matcher(query);
		if (m.lookingAt()) {
			String cursorName = SQLUtils.removeDoubleQuotes(m.group(1));
			// The rest after the prefix is the body, e.g. "open c for select 1" gives "select 1".
			String selectQuery = query.substring(m.group().length()).trim();

			if (m.group(2) != null && m.group(2).trim().equalsIgnoreCase("scroll")) {
				return new UnsupportedStatement(session, query, "open cursor scorll");
			}
			// OPEN ... FOR EXECUTE is rejected before the body is parsed.
			if (m.group(4) != null && selectQuery.toUpperCase().startsWith("EXECUTE ")) {
				return new UnsupportedStatement(session, query, "open cursor for execute");
			}
			AStatement subStmt = parseStatement(session, selectQuery);
			if (!subStmt.getType().equals(AStatement.Type.SELECT)) {
				return new UnsupportedStatement(session, query,
						"declare cursor for " + selectQuery.substring(0, selectQuery.indexOf(' ')));
			}
			return new OpenStatement(session, query, cursorName, (SelectStatement) subStmt, m.group(3));
		}

		// handle FETCH
		m = FETCH_P.matcher(query);
		if (m.lookingAt()) {
			String cursorName = SQLUtils.removeDoubleQuotes(m.group(3));
			// A missing direction means forward and a missing count means all; only forward is
			// accepted.
			String dir = m.group(1) == null ? "forward" : m.group(1).trim().toLowerCase();
			String count = m.group(2) == null ? "all" : m.group(2).trim().toLowerCase();
			if (dir != null && (!dir.equals("forward"))) {
				return new UnsupportedStatement(session, query, "fetch " + dir);
			}
			// ALL maps to 0. A numeric count has at most 9 digits, so parseInt cannot overflow:
			// "fetch 20 in c" gives 20.
			return new FetchStatement(session, query, cursorName, count.equals("all") ? 0 : Integer.parseInt(count));
		}

		// handle CLOSE
		m = CLOSE_P.matcher(query);
		if (m.matches()) {
			return new CloseStatement(session, query, SQLUtils.removeDoubleQuotes(m.group(1)));
		}

		// handle DEALLOCATE
		m = DEALLOCATE_P.matcher(query);
		if (m.matches()) {
			return new DeallocateStatement(session, query, SQLUtils.removeDoubleQuotes(m.group(1)));
		}

		// handle DISCARD
		m = DISCARD_P.matcher(query);
		if (m.matches()) {
			return new DiscardStatement(session, query, m.group(1));
		}

		// reach this point if we get unsupported statement
		String tmp = query.trim();
		// The fallback reports the first whitespace-separated word, e.g. "vacuum full" gives
		// "vacuum".
		return new UnsupportedStatement(session, query, tmp.split("\\s")[0]);

	}

	/**
	 * Comments are removed from the whole text before it is split, and each piece is stripped
	 * again inside parseStatement. The result keeps the input order.
	 */
	List<AStatement> parseStatements(ASession session, String queries) throws SQLException {
		List<AStatement> stmts = new ArrayList<>();
		queries = SQLUtils.removeComments(queries);
		for (String s : SQLUtils.splitStatements(queries)) {
			stmts.add(parseStatement(session, s));
		}
		return stmts;
	}

}
