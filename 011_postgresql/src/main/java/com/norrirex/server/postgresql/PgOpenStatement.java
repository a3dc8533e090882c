package com.norrirex.server.postgresql;

import com.norrirex.jdbc.SQLUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * OPEN cursor [ ( [ name := ] value [, ...] ) ] [FOR query]. Values given by position go to the
 * list, values given by name to the map; quoted values are kept without their quotes.
 */
class PgOpenStatement extends PgStatement {
	private final String cursorName;
	private final PgSelectStatement selectStmt;
	private final List<String> paramValueList = new ArrayList<>();
	private final LinkedHashMap<String, String> paramValueMap = new LinkedHashMap<>();

	PgOpenStatement(PgSession session, String query, String cursorName, PgSelectStatement selectStmt, String params) {
		super(session, query);
		this.cursorName = cursorName;
		this.selectStmt = selectStmt;
		if (params != null) {
			Matcher m = PARAM_VALUE_P.matcher(params);
			while (m.find()) {
				String value = SQLUtils.getCharacterValue(m.group(2).trim());
				if (m.group(1) != null)
					this.paramValueMap.put(SQLUtils.removeDoubleQuotes(m.group(1)), value);
				else
					this.paramValueList.add(value);
			}
		}
	}

	String getCursorName() {
		return cursorName;
	}

	PgSelectStatement getSelectStatement() {
		return selectStmt;
	}

	List<String> getParamValueList() {
		return paramValueList;
	}

	LinkedHashMap<String, String> getParamValueMap() {
		return paramValueMap;
	}

	@Override
	final Type getType() {
		return Type.OPEN;
	}

	/**
	 * Group 1 is the optional name before := or =>, group 2 a quoted string or any text up to the
	 * next comma.
	 */
	private static final Pattern PARAM_VALUE_P = Pattern.compile(
			"\\s*(?:((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")\\s*(?::=|=>)\\s*)?('(?:(?:'')|(?:[^']))*'|[^,]+)\\s*(?:,|$)",
			Pattern.DOTALL);
}
