/*
 * Fills the properties "ref", "cognosDataType", "columnType", "usage" and "level" on jsqlparser
 * Column objects. They can come from a catalog CognosColumn, be copied from another
 * already-enhanced Column, or be derived from a select expression when a subselect exposes a new
 * column. Each copy goes through the inherited checkSet/getCheckSet helpers, while getColumnUsage
 * classifies an expression by walking through signs and parentheses.
 */
package com.norrirex.jdbc.cognos;

import com.norrirex.jdbc.AColumnEnhancer;
import com.norrirex.jdbc.JdbcDataType;
import com.norrirex.jdbc.SQLUtils;

import java.sql.SQLException;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.schema.Column;

public class CognosColumnEnhancer extends AColumnEnhancer<CognosColumn> {

	/////////////////////////////////////////////////////////////////////////
	/////////////////// Public Methods ///////////////////
	/////////////////////////////////////////////////////////////////////////
	@Override
	public void copyProperties(CognosColumn src, Column dest) throws SQLException {
		// Both arguments must be non-null; a missing side is reported as an SQLException rather
		// than left to fail later inside checkSet.
		if (src == null) {
			throw new SQLException(String.format("Source cogColumn null."));
		}
		if (dest == null) {
			throw new SQLException(String.format("Target column null."));
		}
		checkSet (src, dest, "ref", src.getRef());
		checkSet (src, dest, "cognosDataType", src.getCognosDataType());
		checkSet (src, dest, "columnType", src.getColumnType());
		checkSet (src, dest, "usage", src.getColumnUsage());
		// The level is boxed to an Integer so that all five properties pass through the same
		// Object-valued checkSet call.
		checkSet (src, dest, "level", Integer.valueOf(src.getLevel()));		
	}

	@Override
	public void copyProperties(Column src, Column dest) throws SQLException {
		if (src == null) {
			throw new SQLException(String.format("Source column null."));
		}
		if (dest == null) {
			throw new SQLException(String.format("Target column null."));
		}
		// These are the same five property names that the CognosColumn overload writes, so a
		// column that refers to a catalog column carries the same set of properties.
		getCheckSet (src, dest, "ref");
		getCheckSet (src, dest, "cognosDataType");
		getCheckSet (src, dest, "columnType");
		getCheckSet (src, dest, "usage");
		getCheckSet (src, dest, "level");
	}
	
	@Override
	public void populateProperties(Expression src, Column dest) throws SQLException {
		if (src == null) {
			throw new SQLException(String.format("Source expression is null."));
		}
		if (dest == null || dest.getColumnName() == null) {
			throw new SQLException(String.format("Target column or column name is null."));
		}
		if (dest.getTable() == null || dest.getTable().getName() == null) {
			throw new SQLException(String.format("Table or table name of column '%s' is not set.", dest));
		}
		// The ref is built from the table and column names, for example table "t" and column
		// "total" give "[t].[total]". This is why the table name is checked above.
		checkSet (src, dest, "ref", String.format("[%s].[%s]", dest.getTable().getName(), dest.getColumnName()));
		// The JDBC type must already be on the target column, because the cognosDataType is
		// derived from its SQL type code.
		JdbcDataType jDataType = dest.getJdbcDataType();
		if (jDataType == null) {
			throw new SQLException(String.format("JdbcDataType of '%s' is not set.", dest));
		}
		checkSet (src, dest, "cognosDataType", CognosDataType.fromSqlType(jDataType.getType()));
		checkSet (src, dest, "usage", getColumnUsage(src));
		// Derived columns always get columnType queryItem and level -1, set directly rather than
		// through checkSet.
		dest.setProperty("columnType", ColumnType.queryItem);
		dest.setProperty("level", -1);
	}

		
	/////////////////////////////////////////////////////////////////////////
	/////////////////// Package-local Methods ///////////////////
	/////////////////////////////////////////////////////////////////////////
	static ColumnUsage getColumnUsage(Expression expr) {
		// The method recurses through wrappers; for example -(SUM(x)) goes SignedExpression, then
		// Parenthesis, then Function, and gives fact if SQLUtils.isSummary accepts it. A bare
		// Column returns whatever "usage" property it holds, which may be null if none was set.
		// Any other expression gives unknown.
		if (expr instanceof Column) {
			return (ColumnUsage) ((Column) expr).getProperty("usage");
		} else if (expr instanceof SignedExpression) {
			return getColumnUsage (((SignedExpression) expr).getExpression());
		} else if (expr instanceof Parenthesis) {
			return getColumnUsage (((Parenthesis) expr).getExpression());
		} else if (expr instanceof Function && SQLUtils.isSummary(expr)) {
			return ColumnUsage.fact;
		}
		return ColumnUsage.unknown;
	}
}
