/*
 * Rewrites the expressions of a parsed PlainSelect so HSQLDB accepts them. When a connection is
 * present, environment variables are first replaced through the base class. Then an anonymous
 * expression rewriter is passed to SQLUtils.rewriteExpression, which applies it to the select's
 * expressions, and each visited node is either returned as is, changed in place, or swapped for a
 * new node. Parameterless CURRENT_* functions, EXTRACT fields, NCHAR types, LIKE escapes and JDBC
 * parameters are adjusted, and an EXTRACT field with no mapping fails the whole rewrite with an
 * SQLException.
 */
package com.norrirex.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;

import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExtractExpression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.Keyword;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.statement.select.PlainSelect;

/**
 * Rewrites the expressions of a select into HSQLDB compatible ones.
 */
public class HsqlSelectRewriter extends ASelectRewriter implements ISelectRewriter {
	/**
	 * EXTRACT field names passed through unchanged; the lookup uses the upper-cased field name, so
	 * "year" matches as well.
	 */
	private final static HashSet<String> EXTRACT_SIMPLE_TIME_PARTS = new HashSet<>(Arrays.asList("YEAR", "QUARTER", "MONTH", "DAY", "HOUR",
			"MINUTE", "SECOND", "WEEK_OF_YEAR", "DAY_OF_YEAR", "DAY_OF_MONTH", "DAY_OF_WEEK", "TIMEZONE_HOUR", "TIMEZONE_MINUTE",
			"SECONDS_SINCE_MIDNIGHT", "DAY_NAME", "MONTH_NAME"));

	/**
	 * Used only for environment variable replacement; null means that step is skipped.
	 */
	private final Connection jConn;

	public HsqlSelectRewriter(Connection jConn) {
		this.jConn = jConn;
	}

	/**
	 * A rewriter without a connection, for callers that replace the environment variables
	 * themselves (SQLUtils.replaceEnvVariables).
	 */
	public HsqlSelectRewriter() {
		this(null);
	}

	@Override
	public void rewrite(PlainSelect ps) throws SQLException {
		if (jConn != null)
			super.replaceEnvVariables(jConn, ps);

		SQLUtils.rewriteExpression(new IExpressionRewriter() {
			@Override
			public Expression rewrite(Expression expr) throws SQLException {
				if (expr == null) {
					return null;
				}

				if (expr instanceof Function) {
					Function f = ((Function) expr);
					String fn = f.getName().toUpperCase();
					// Only zero-argument calls qualify: CURRENT_DATE() becomes a bare Keyword node
					// holding the upper-cased name, while the same name with arguments is left as
					// a function.
					if (f.getParameters() == null || f.getParameters().getExpressions().size() == 0) {
						if (fn.equalsIgnoreCase("CURRENT_DATE") || fn.equalsIgnoreCase("CURRENT_TIME") || fn.equalsIgnoreCase("CURRENT_TIMESTAMP")) {
							return new Keyword(fn);
						}
					} else if (fn.equalsIgnoreCase("CONVERT") && f.getParameters() != null && f.getParameters().getExpressions().size() > 1) {
						// The second CONVERT argument, the target type, is read as a Column node
						// and renamed in place, so the caller's tree is mutated rather than
						// copied.
						Column c = (Column) f.getParameters().getExpressions().get(1);
						if (c.getColumnName().equalsIgnoreCase("SQL_NCHAR")) {
							c.setColumnName("SQL_NVARCHAR");
						}
					}
					return f;
				} else if (expr instanceof ExtractExpression) {
					ExtractExpression extract = (ExtractExpression) expr;
					String name = extract.getName().toUpperCase();
					if (EXTRACT_SIMPLE_TIME_PARTS.contains(name)) {
						return extract;
					} else if ("CENTURY".equals(name)) {
						extract.setName("YEAR");
						Division div = new Division();
						div.setLeftExpression(extract);
						div.setRightExpression(new DoubleValue("100.0"));
						Function ceil = new Function();
						ceil.setName("CEIL");
						ceil.setParameters(new ExpressionList(Arrays.<Expression>asList(div)));
						return ceil;
					} else if ("DECADE".equals(name)) {
						extract.setName("YEAR");
						Division div = new Division();
						div.setLeftExpression(extract);
						div.setRightExpression(new DoubleValue("10.0"));
						Function floor = new Function();
						floor.setName("FLOOR");
						floor.setParameters(new ExpressionList(Arrays.<Expression>asList(div)));
						return floor;
					} else if ("WEEK".equals(name)) {
						extract.setName("WEEK_OF_YEAR");
						return extract;
					} else if ("DOY".equals(name)) {
						extract.setName("DAY_OF_YEAR");
						return extract;
					} else if ("DOW".equals(name)) {
						extract.setName("DAY_OF_WEEK");
						return extract;
					} else {
						// Any other field, for example EPOCH, aborts the rewrite with an
						// SQLException built from the expression.
						throw new SQLException(SQLUtils.unsupportedSqlString(extract));
					}
				} else if (expr instanceof CastExpression) {
					CastExpression castExpr = (CastExpression) expr;
					// Only the type name is changed; the same ColDataType object is kept, so any
					// length arguments on it stay attached.
					if (castExpr.getType().getDataType().equalsIgnoreCase("NCHAR")) {
						ColDataType cdt = castExpr.getType();
						cdt.setDataType("NVARCHAR");
						castExpr.setType(cdt);
					}
					return castExpr;
				} else if (expr instanceof LikeExpression) {
					LikeExpression likeExpr = (LikeExpression) expr;
					// A null, empty or whitespace-only escape counts as missing; an explicit
					// escape such as '!' is left untouched.
					if (likeExpr.getEscape() == null || likeExpr.getEscape().trim().length() == 0) {
						// default to backslash as escape character
						likeExpr.setEscape("\\");
					}

					return likeExpr;
				} else if (expr instanceof JdbcParameter) {
					JdbcParameter jParam = (JdbcParameter) expr;
					// Each ? placeholder is wrapped as CAST(? AS type), with the type derived from
					// the parameter's own data type by SQLUtils.convertToSqlDataType.
					ColDataType type = SQLUtils.convertToSqlDataType(jParam.getDataType());
					CastExpression cast = new CastExpression();
					cast.setLeftExpression(jParam);
					cast.setType(type);
					return cast;
				}

				// Node kinds not handled above pass through unchanged.
				return expr;
			}
		}, ps, true);
	}
}
