package com.norrirex.util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Finds the calls of one function, such as the table functions RunReport and OpenTable, in SQL
 * text, skipping string literals and quoted identifiers.
 * <p>
 * Each call found by {@link #next()} spans {@link #start()} to {@link #end()}, from the function
 * name to the closing parenthesis. The extended span {@link #extendedStart()} to
 * {@link #extendedEnd()} also takes in ODBC escape braces and parentheses that enclose nothing but
 * the call, e.g. <code>{ RunReport(...) }</code> or <code>(RunReport(...))</code>.
 * <p>
 * The arguments are split at the top-level commas: <code>name = value</code> (or
 * <code>name =&gt; value</code>) is a named parameter, anything else an indexed argument, kept as
 * its trimmed text. A value in single quotes is unquoted; a parameter named more than once gathers
 * all its values.
 */
public class FunctionFinder {

	private final String query;

	private final String functionName;

	// where the search for the next call goes on
	private int pos = 0;

	private int start = -1;
	private int end = -1;
	private int extendedStart = 0;
	private int extendedEnd = 0;

	private final List<String> indexedArgs = new ArrayList<>();

	private final Map<String, Set<String>> namedParams = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public FunctionFinder(String query, String functionName) {
		if (query == null)
			throw new NullPointerException("Parameter query is null.");
		if (functionName == null || functionName.trim().length() == 0)
			throw new NullPointerException("Parameter functionName is null or blank.");
		this.query = query;
		this.functionName = functionName.trim();
	}

	/**
	 * Moves to the next call of the function.
	 * 
	 * @return false when there is none; the positions of the last call found stay.
	 * @throws SQLException when the call's parentheses or quotes are not closed.
	 */
	public boolean next() throws SQLException {
		int n = query.length();
		int i = pos;
		while (i < n) {
			char ch = query.charAt(i);
			if (ch == '\'' || ch == '"') {
				i = skipQuoted(i);
			} else if (ch == '-' && i + 1 < n && query.charAt(i + 1) == '-') {
				int eol = query.indexOf('\n', i);
				i = (eol == -1) ? n : eol + 1;
			} else if (isNameAt(i)) {
				int j = i + functionName.length();
				while (j < n && Character.isWhitespace(query.charAt(j)))
					j++;
				if (j < n && query.charAt(j) == '(') {
					int close = findClose(j);
					start = i;
					end = close + 1;
					parseArgs(query.substring(j + 1, close));
					extend();
					pos = end;
					return true;
				}
				i = j;
			} else {
				i++;
			}
		}
		pos = n;
		return false;
	}

	public int start() {
		return start;
	}

	public int end() {
		return end;
	}

	public int extendedStart() {
		return extendedStart;
	}

	public int extendedEnd() {
		return extendedEnd;
	}

	/**
	 * @return the indexed arguments of the current call, in their order.
	 */
	public List<String> getIndexedArgs() {
		return indexedArgs;
	}

	/**
	 * @return the named parameters of the current call; names are matched ignoring case.
	 */
	public Map<String, Set<String>> getNamedParams() {
		return namedParams;
	}

	// The function name stands at i as a whole word.
	private boolean isNameAt(int i) {
		if (!query.regionMatches(true, i, functionName, 0, functionName.length()))
			return false;
		if (i > 0 && isIdentifierChar(query.charAt(i - 1)))
			return false;
		int after = i + functionName.length();
		return after >= query.length() || !isIdentifierChar(query.charAt(after));
	}

	private static boolean isIdentifierChar(char ch) {
		return Character.isLetterOrDigit(ch) || ch == '_' || ch == '$' || ch == '.';
	}

	// Index after the quoted text starting at i; a doubled quote stands for the quote itself.
	private int skipQuoted(int i) throws SQLException {
		char q = query.charAt(i);
		int j = i + 1;
		while (j < query.length()) {
			if (query.charAt(j) == q) {
				if (j + 1 < query.length() && query.charAt(j + 1) == q) {
					j += 2;
					continue;
				}
				return j + 1;
			}
			j++;
		}
		throw new SQLException(String.format("Unclosed quote at position %d in '%s'.", i, query));
	}

	// Index of the parenthesis closing the one at open.
	private int findClose(int open) throws SQLException {
		int depth = 0;
		int i = open;
		while (i < query.length()) {
			char ch = query.charAt(i);
			if (ch == '\'' || ch == '"') {
				i = skipQuoted(i);
				continue;
			}
			if (ch == '(') {
				depth++;
			} else if (ch == ')') {
				if (--depth == 0)
					return i;
			}
			i++;
		}
		throw new SQLException(String.format("Unclosed parenthesis at position %d in '%s'.", open, query));
	}

	private void parseArgs(String args) throws SQLException {
		indexedArgs.clear();
		namedParams.clear();
		List<String> parts = new ArrayList<>();
		int depth = 0;
		int from = 0;
		int i = 0;
		while (i < args.length()) {
			char ch = args.charAt(i);
			if (ch == '\'' || ch == '"') {
				char q = ch;
				i++;
				while (i < args.length() && !(args.charAt(i) == q && (i + 1 >= args.length() || args.charAt(i + 1) != q)))
					i += (args.charAt(i) == q) ? 2 : 1;
				i++;
				continue;
			}
			if (ch == '(') {
				depth++;
			} else if (ch == ')') {
				depth--;
			} else if (ch == ',' && depth == 0) {
				parts.add(args.substring(from, i));
				from = i + 1;
			}
			i++;
		}
		if (args.trim().length() > 0 || !parts.isEmpty())
			parts.add(args.substring(from));
		for (String part : parts) {
			String p = part.trim();
			int eq = findAssignment(p);
			if (eq > 0) {
				String name = p.substring(0, eq).trim();
				int valueStart = (eq + 1 < p.length() && p.charAt(eq + 1) == '>') ? eq + 2 : eq + 1;
				String value = unquote(p.substring(valueStart).trim());
				name = name.startsWith("\"") ? unquote(name) : name;
				Set<String> set = namedParams.get(name);
				if (set == null) {
					set = new HashSet<>();
					namedParams.put(name, set);
				}
				set.add(value);
			} else {
				indexedArgs.add(p);
			}
		}
	}

	// Position of the = after a leading parameter name, or -1.
	private static int findAssignment(String p) {
		int i = 0;
		if (p.startsWith("\"")) {
			i = p.indexOf('"', 1);
			if (i == -1)
				return -1;
			i++;
		} else {
			while (i < p.length() && (Character.isLetterOrDigit(p.charAt(i)) || p.charAt(i) == '_'))
				i++;
			if (i == 0)
				return -1;
		}
		while (i < p.length() && Character.isWhitespace(p.charAt(i)))
			i++;
		return (i < p.length() && p.charAt(i) == '=') ? i : -1;
	}

	private static String unquote(String s) {
		if (s.length() >= 2) {
			char q = s.charAt(0);
			if ((q == '\'' || q == '"') && s.charAt(s.length() - 1) == q)
				return s.substring(1, s.length() - 1).replace("" + q + q, "" + q);
		}
		return s;
	}

	// Widens the call's span over braces and parentheses that hold nothing else.
	private void extend() {
		int s = start;
		int e = end;
		while (true) {
			int l = s - 1;
			while (l >= 0 && Character.isWhitespace(query.charAt(l)))
				l--;
			int r = e;
			while (r < query.length() && Character.isWhitespace(query.charAt(r)))
				r++;
			if (l >= 0 && r < query.length() 
					&& ((query.charAt(l) == '{' && query.charAt(r) == '}') || (query.charAt(l) == '(' && query.charAt(r) == ')'))) {
				s = l;
				e = r + 1;
			} else {
				break;
			}
		}
		extendedStart = s;
		extendedEnd = e;
	}
}
