package com.norrirex.server;

import com.norrirex.jdbc.JdbcDataType;
import com.norrirex.jdbc.SQLUtils;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A DECLARE cursor statement wrapping a SELECT, with its declared parameters kept in declaration
 * order.
 */
public class DeclareStatement
    extends AStatement
{
    private final String cursorName;
    private final SelectStatement selectStmt;
    private final LinkedHashMap<String, JdbcDataType> paramMap = new LinkedHashMap<>();

    DeclareStatement(ASession parentSession, String query, String cursorName, SelectStatement selectStmt, String params)
        throws SQLException
    {
        super(parentSession, query);
        this.cursorName = cursorName;
        this.selectStmt = selectStmt;

        if (params != null)
        {
            // Each match is a name followed by a type, for example "p1 varchar(10)" gives name p1
            // and type "varchar(10)".
            Matcher m = PARAM_DEF_P.matcher(params);
            while (m.find())
            {
                // Quoted names are stored without their double quotes, so lookups use the bare
                // name.
                String paramName = SQLUtils.removeDoubleQuotes(m.group(1));
                JdbcDataType jDt = JdbcDataType.parse(m.group(2).trim());
                // A repeated name keeps its first position in the map but takes the later type.
                this.paramMap.put(paramName, jDt);
            }
        }
    }

    public String getCursorName()
    {
        return this.cursorName;
    }

    public SelectStatement getSelectStatement()
    {
        return this.selectStmt;
    }

    public LinkedHashMap<String, JdbcDataType> getParameters()
    {
        return this.paramMap;
    }

    @Override
    public final Type getType()
    {
        return Type.DECLARE;
    }

    /**
     * Group 1 is a plain word or a double-quoted name in which "" escapes a quote; group 2 is a
     * letters-only type name with an optional single integer length in parentheses.
     */
    private static final Pattern PARAM_DEF_P = Pattern.compile("((?:\\w+)|\"(?:(?:\"\")|(?:[^\"]))*\")\\s+([a-zA-Z]+\\s*(?:\\(\\s*\\d+\\s*\\))?)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
}
