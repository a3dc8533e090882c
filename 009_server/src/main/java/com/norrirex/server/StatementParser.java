/*
 * Turns one SQL string into a statement object by stripping comments and then trying a fixed
 * sequence of case-insensitive regular expressions, where the first pattern that matches decides
 * the result. Anything left unmatched becomes an unsupported statement named by its first word.
 * SELECT text is also handed to the configured select-statement modifier, whose results replace
 * the statement's query, body and catalog flag. DECLARE and OPEN parse their trailing query
 * recursively and accept only a SELECT. parseStatements splits a script and parses each piece in
 * source order.
 */
package com.norrirex.server;

import com.norrirex.jdbc.SQLUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatementParser {
	/**
	 * Starts null and is dereferenced for every SELECT, including one nested in DECLARE or OPEN,
	 * so setSelectStatementModifier must be called before such text is parsed.
	 */
	private ISelectStatementModifier selectStmtMod = null;

	public void setSelectStatementModifier(ISelectStatementModifier selectStmtMod) {
		this.selectStmtMod = selectStmtMod;
	}

	/**
	 * Used with lookingAt, so it is matched only as a prefix; text beginning with one of these
	 * keywords is rejected before any other check, with group 1 carrying the keyword as written.
	 */
	private static final Pattern UNSUPPORTED_STMT_P = Pattern.compile(
            "^(create|alter|insert|update|delete|truncate|drop)(?:\\s.)?",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * The whole text must match; group 1 holds the optional isolation or access mode, e.g. "begin
	 * transaction read only" gives "read only", and it is null when no mode is given.
	 */
	private static final Pattern BEGIN_P = Pattern.compile(
            "^begin(?:\\s+(?:work|transaction))?(?:\\s+(serializable|repeatable\\s+read|read\\s+committed|read\\s+uncommitted|read\\s+write|read\\s+only|(?:not\\s+)?deferrable))?$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static final Pattern START_P = Pattern.compile(
            "^start(?:\\s+transaction)?(?:\\s+(serializable|repeatable\\s+read|read\\s+committed|read\\s+uncommitted|read\\s+write|read\\s+only|(?:not\\s+)?deferrable))?$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static final Pattern COMMIT_P = Pattern.compile(
            "^commit(?:\\s+(?:work|transaction))?$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * The savepoint name in group 1 is a bare word or a double-quoted identifier with "" as the
	 * escape, kept with its quotes; plain "rollback" leaves it null.
	 */
	private static final Pattern ROLLBACK_P = Pattern.compile(
            "^rollback(?:\\s+(?:work|transaction))?(?:\\s+to\\s+(?:savepoint\\s+)?((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\"))?$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static final Pattern SAVEPOINT_P = Pattern.compile(
            "^savepoint\\s+((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * Group 1 is the optional SAVEPOINT keyword, so the name is in group 2.
	 */
	private static final Pattern RELEASE_P = Pattern.compile(
            "^release\\s+(savepoint\\s+)?((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * Matches single-quoted literals and double-quoted identifiers, each allowing a doubled quote
	 * inside, so their contents can be blanked before the INTO test.
	 */
	private static final Pattern DEQUOTE_P = Pattern.compile(
            "(?:'(('')|([^']))*')|(?:\"((\"\")|([^\"]))*\")",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static final Pattern SELECT_P = Pattern.compile(
            "^select\\s",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * Needs whitespace on both sides of INTO and at least one character after "select ", so a bare
	 * "select into" does not match.
	 */
	private static final Pattern SELECT_INTO_P = Pattern.compile(
            "^select\\s.+\\sinto\\s",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * Group 1 is the property name and group 2 is everything after an optional = or TO, e.g. "set
	 * search_path to public" gives "search_path" and " public".
	 */
	private static final Pattern SET_P =
            // The <property> in a <set> command can effectively be anything
            Pattern.compile(
                    "^set\\s+(?:session\\s|local\\s+)?((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")\\s*(?:=|to)?(.*)$",
                    Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static final Pattern SHOW_P = Pattern.compile(
            "^show\\s+((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * Groups: 1 cursor name, 2 optional [NO] SCROLL, 3 parameter list allowing one level of nested
	 * parentheses, 4 hold clause, 5 the FOR keyword. The REFCURSOR form leaves group 5 null.
	 */
	private static final Pattern DECLARE_P = Pattern.compile(
            "^declare\\s+((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")\\s+((?:no\\s+)?scroll\\s+)?"
            + "(?:refcursor|cursor\\s+(?:\\(((?:[^()]*|\\([^()]*\\))*)\\))?\\s*((?:with|without)\\s+hold\\s+)?(for)\\s+)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * Groups: 1 cursor name, 2 optional [NO] SCROLL, 3 parameter list, 4 an optional FOR; the
	 * cursor's query is whatever follows the matched prefix.
	 */
	private static final Pattern OPEN_P = Pattern.compile(
            "^open\\s+((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")(?:\\s+((?:no\\s+)?scroll))?(?:\\s*\\(((?:[^()]*|\\([^()]*\\))*)\\))?\\s*(for)?",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * Group 1, a direction word, can appear only before a count in group 2. The count is at most
	 * nine digits, so it always fits an int, or it is ALL. Group 3 is the cursor name.
	 */
	private static final Pattern FETCH_P = Pattern.compile(
            "^fetch\\s+(?:(?:(\\w+)\\s+)?(\\d{1,9}|ALL)\\s+)?(?:from\\s+|in\\s+)?((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static final Pattern CLOSE_P = Pattern.compile(
            "^close\\s+((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static final Pattern DEALLOCATE_P = Pattern.compile(
            "^deallocate\\s+(?:prepare\\s+)?((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static final Pattern DISCARD_P = Pattern.compile(
            "^discard\\s+(all|plans|temp|temporary)$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    
	
	public final AStatement parseStatement(ASession session, String query) throws SQLException {
		
		// Comments are removed first, so each pattern anchored with ^ is tested against the
		// statement text itself.
		query= SQLUtils.removeComments(query);
		
		// Runs before the empty check; an empty string cannot match here, so it still reaches
		// EmptyStatement.
		Matcher m = UNSUPPORTED_STMT_P.matcher(query);
		if (m.lookingAt()) {
			return new UnsupportedStatement(session, query, m.group(1));
		}

		// Check for empty statement
		if (query.length() == 0) {
			return new EmptyStatement(session);
		}

		m = BEGIN_P.matcher(query);
		if (m.matches()) {
			return new BeginStatement(session, query, m.group(1));
		}

		m = START_P.matcher(query);
		if (m.matches()) {
			return new StartStatement(session, query, m.group(1));
		}

		m = COMMIT_P.matcher(query);
		if (m.matches()) {
			return new CommitStatement(session, query);
		}

		m = ROLLBACK_P.matcher(query);
		if (m.matches()) {
			return new RollbackStatement(session, query, m.group(1));
		}

		m = SAVEPOINT_P.matcher(query);
		if (m.matches()) {
			return new SavepointStatement(session, query, m.group(1));
		}

		m = RELEASE_P.matcher(query);
		if (m.matches()) {
			return new ReleaseStatement(session, query, m.group(2));
		}

		m = SELECT_P.matcher(query);
		// Prefix test only: any text that starts with "select" and whitespace enters this branch,
		// and the full text is then checked for INTO.
		if (m.lookingAt()) {
			// Replace quoted literals and identifiers so their contents cannot match 'into'
			String str = DEQUOTE_P.matcher(query).replaceAll("nv");
			str = str.replaceAll("\\(", " ( ").replaceAll("\\)", " ) "); // Handle the parenthese immediately after 'into'
			// For "select a into b from t" this matches and the statement is rejected. For "select
			// 'x into y' from t" the literal was replaced by nv, so it passes.
			m = SELECT_INTO_P.matcher(str);
			if (m.lookingAt()) {
				return new UnsupportedStatement(session, query, "SELECT INTO");
			}
			SelectStatement selectStmt = new SelectStatement(session, query);
			// The modifier receives the new statement first; only then are its query, body and
			// catalog flag read back, so the stored query becomes the modifier's text.
			selectStmtMod.setSelectStatement(selectStmt);
			selectStmt.setQuery(selectStmtMod.getQuery());
			selectStmt.setSelectBody(selectStmtMod.getSelectBody());
			selectStmt.setCatalogQuery(selectStmtMod.isCatalogQuery());
			return selectStmt;
		}

		m = SET_P.matcher(query);
		if (m.matches()) {
			// The name loses its double quotes, and the trimmed value is passed through
			// SQLUtils.getCharacterValue.
			return new SetStatement(session, query, SQLUtils.removeDoubleQuotes(m.group(1)), SQLUtils.getCharacterValue(m.group(2).trim()));
		}

		m = SHOW_P.matcher(query);
		if (m.matches()) {
			return new ShowStatement(session, query, SQLUtils.removeDoubleQuotes(m.group(1)));
		}

		m = DECLARE_P.matcher(query);
		// lookingAt rather than matches, because the cursor's query follows the matched prefix.
		if (m.lookingAt()) {
			String cursorName = SQLUtils.removeDoubleQuotes(m.group(1));
			// Only plain SCROLL is rejected; "no scroll" trims to a different string and passes.
			if (m.group(2) != null && m.group(2).trim().equalsIgnoreCase("scroll")) {
				return new UnsupportedStatement(session, query, "declare cursor scroll");
			}
			// A null group 5 means the REFCURSOR form with no FOR, which is treated as having no
			// query. Otherwise the query is the text after the prefix, e.g. "declare c cursor for
			// select 1" gives "select 1".
			String selectQuery = m.group(5) == null ? null : query.substring(m.group().length()).trim();
			if (selectQuery == null || selectQuery.length() == 0) {
				return new UnsupportedStatement(session, query, "query is not defined in declare cursor statement");
			}

			// The inner text goes through every check again, so it is classified exactly as a
			// standalone statement would be.
			AStatement subStmt = parseStatement(session, selectQuery);

			if (!subStmt.getType().equals(AStatement.Type.SELECT)) {
				return new UnsupportedStatement(session, query, "declare cursor for " + selectQuery.substring(0, selectQuery.indexOf(' ')));
			}
			// Group 3, the cursor's parameter list, is passed on as is and is null when absent.
			return new DeclareStatement(session, query, cursorName, (SelectStatement) subStmt, m.group(3));
		}

		m = OPEN_P.matcher(query);
		if (m.lookingAt()) {
			String cursorName = SQLUtils.removeDoubleQuotes(m.group(1));
			String selectQuery = query.substring(m.group().length()).trim();

			if (m.group(2) != null && m.group(2).trim().equalsIgnoreCase("scroll")) {
				return new UnsupportedStatement(session, query, "open cursor scorll");
			}
			// Rejected only when FOR was present and the remaining text begins with "EXECUTE ",
			// compared case-insensitively.
			if (m.group(4) != null && selectQuery.toUpperCase().startsWith("EXECUTE ")) {
				return new UnsupportedStatement(session, query, "open cursor for execute");
			}

			AStatement subStmt = parseStatement(session, selectQuery);

			if (!subStmt.getType().equals(AStatement.Type.SELECT)) {
				return new UnsupportedStatement(session, query, "declare cursor for " + selectQuery.substring(0, selectQuery.indexOf(' ')));
			}
			return new OpenStatement(session, query, cursorName, (SelectStatement) subStmt, m.group(3));
		}

		m = FETCH_P.matcher(query);
		if (m.lookingAt()) {
			String cursorName = SQLUtils.removeDoubleQuotes(m.group(3));
			// The direction defaults to forward, and only forward is accepted. For example, "fetch
			// next 5 from c" is rejected as "fetch next", while "fetch 10 from c" passes.
			String dir = m.group(1) == null ? "forward" : m.group(1).trim().toLowerCase();
			String count = m.group(2) == null ? "all" : m.group(2).trim().toLowerCase();
			if (dir != null && !dir.equals("forward")) {
				return new UnsupportedStatement(session, query, "fetch " + dir);
			}

			// ALL, or an absent count, is encoded as 0: "fetch c" and "fetch all in c" give 0, and
			// "fetch 10 from c" gives 10.
			return new FetchStatement(session, query, cursorName, count.equals("all") ? 0 : Integer.parseInt(count));
		}

		m = CLOSE_P.matcher(query);
		if (m.matches()) {
			return new CloseStatement(session, query, SQLUtils.removeDoubleQuotes(m.group(1)));
		}

		m = DEALLOCATE_P.matcher(query);
		if (m.matches()) {
			return new DeallocateStatement(session, query, SQLUtils.removeDoubleQuotes(m.group(1)));
		}

		m = DISCARD_P.matcher(query);
		if (m.matches()) {
			return new DiscardStatement(session, query, m.group(1));
		}

		// Fallback that names the statement by its first whitespace-separated token, e.g. "vacuum
		// full" gives "vacuum".
		String tmp = query.trim();
		return new UnsupportedStatement(session, query, tmp.split("\\s")[0]);
	}
	
	/**
	 * Comments are removed from the whole script before splitting and again from each piece in
	 * parseStatement. Results keep source order, and an empty piece yields an EmptyStatement.
	 */
	List<AStatement> parseStatements(ASession session, String queries) throws SQLException {
		List<AStatement> stmts = new ArrayList<>();
		queries=SQLUtils.removeComments(queries);
		for(String s : SQLUtils.splitStatements(queries)) {
			stmts.add(parseStatement(session,s));
		}
		return stmts;
	}
}
