/*
 * Rewrites a parsed PlainSelect in place for HSQL. An anonymous expression rewriter adjusts
 * functions and casts, and SQLUtils.rewriteExpression applies it to join conditions, select items,
 * WHERE, GROUP BY, HAVING and ORDER BY; subselects in FROM and in joins are handled by recursive
 * calls to rewrite. Other expression types pass through unchanged.
 */
package com.norrirex.jdbc;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SubSelect;

/**
 * Class represents a re-writer that converts the select statement into HSQL
 * format. For e.g. functions without arguments get empty parens, except
 * current_date, current_time and current_timestamp, which get none.
 * 
 * @title HsqlSelectRewriter
 */
public class HsqlSelectRewriter implements ISelectRewriter {

	/* (non-Javadoc)
	 * @see com.norrirex.jdbc.ISelectRewriter#rewrite(net.sf.jsqlparser.statement.select.PlainSelect)
	 */
	@Override
	public void rewrite(PlainSelect ps) throws SQLException {
		IExpressionRewriter rewriter = new IExpressionRewriter() {
			@Override
			public Expression rewrite(Expression expr) throws SQLException {
				// Null input is returned as null, so absent clauses stay absent.
				if (expr == null) {
					return null;
				} else if (expr instanceof Function) {
					Function f = (Function) expr;
					String fn = f.getName().toUpperCase();
					// A missing list and an empty list both count as no arguments.
					if (f.getParameters() == null || f.getParameters().getExpressions().size() == 0) {
						if (fn.equalsIgnoreCase("CURRENT_DATE") || fn.equalsIgnoreCase("CURRENT_TIME") || fn.equalsIgnoreCase("CURRENT_TIMESTAMP")) {
							f.setParameters(null);
						} else {
							f.setParameters(new ExpressionList(new ArrayList<Expression>()));
						}
					} else if (fn.equalsIgnoreCase("CONVERT")) {
						// Only the second argument, read as a column holding the type name, is
						// changed, e.g. CONVERT(x, SQL_NCHAR) becomes CONVERT(x, SQL_NVARCHAR).
						if (f.getParameters() != null && f.getParameters().getExpressions().size() > 1) {
							Column c = (Column) f.getParameters().getExpressions().get(1);
							if (c.getColumnName().equalsIgnoreCase("SQL_NCHAR")) c.setColumnName("SQL_NVARCHAR");//map NCHAR to NVARCHAR
						}
					}
					return f;
				} else if (expr instanceof CastExpression) {
					CastExpression castExpr = (CastExpression) expr;
					// Only the type name changes, so CAST(x AS NCHAR) is written as CAST(x AS
					// NVARCHAR).
					if (castExpr.getType().getDataType().equalsIgnoreCase("NCHAR")) {
						ColDataType cdt = castExpr.getType();
						cdt.setDataType("NVARCHAR");//map NCHAR to NVARCHAR
						castExpr.setType(cdt);
					}
					return castExpr;
				} else {
					return expr;
				}
			}
		};
		FromItem fi = ps.getFromItem();
		if (fi instanceof SubSelect) {
			// The recursive call builds its own rewriter and walks the subselect's clauses the
			// same way.
			rewrite((PlainSelect) ((SubSelect) fi).getSelectBody());
		}
		if (ps.getJoins() != null && ps.getJoins().size() > 0) {
			for (Join j : ps.getJoins()) {
				fi = j.getRightItem();
				if (fi instanceof SubSelect) {
					rewrite((PlainSelect) ((SubSelect) fi).getSelectBody());
				}
				// Each ON condition goes through the same rewriter as the outer query.
				j.setOnExpression(SQLUtils.rewriteExpression(rewriter, j.getOnExpression()));
			}
		}
		// Only expression items are rewritten; other select items such as * are left as they are.
		for (SelectItem si : ps.getSelectItems()) {
			if (si instanceof SelectExpressionItem) {
				SelectExpressionItem sei = (SelectExpressionItem) si;
				sei.setExpression(SQLUtils.rewriteExpression(rewriter, sei.getExpression()));
			}
		}
		ps.setWhere(SQLUtils.rewriteExpression(rewriter, ps.getWhere()));
		if (ps.getGroupByColumnReferences() != null) {
			List<Expression> l = ps.getGroupByColumnReferences();
			// Set by index because rewriting may return a different Expression object to store.
			for (int i = 0; i < l.size(); i++) {
				l.set(i, SQLUtils.rewriteExpression(rewriter, l.get(i)));
			}
		}
		ps.setHaving(SQLUtils.rewriteExpression(rewriter, ps.getHaving()));
		if (ps.getOrderByElements() != null) {
			for (OrderByElement obe : ps.getOrderByElements()) {
				obe.setExpression(SQLUtils.rewriteExpression(rewriter, obe.getExpression()));
			}
		}
	}
}
