/*
 * Rewrites a parsed PostgreSQL SELECT tree in place through SQLUtils.rewriteExpression, passing
 * each expression to one rewriter object whose params list lasts for the whole body. Parameters
 * get positions, positional $n columns become JDBC parameters, casts get types mapped through
 * PgType, and two catalog functions are replaced by constants.
 */
package com.norrirex.server.postgresql;

import com.norrirex.jdbc.ASelectRewriter;
import com.norrirex.jdbc.IExpressionRewriter;
import com.norrirex.jdbc.JdbcDataType;
import com.norrirex.jdbc.SQLUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.statement.select.SelectBody;

class PgSelectRewriter extends ASelectRewriter {
	public void rewrite(SelectBody sBody) throws SQLException {
		SQLUtils.rewriteExpression(new IExpressionRewriter() {
			// Collects each parameter seen in this body; its size numbers the next unindexed
			// parameter, so numbering follows the order in which rewriteExpression visits
			// expressions.
			List<JdbcParameter> params = new ArrayList<JdbcParameter>();

			public Expression rewrite(Expression expr) throws SQLException {
				if (expr == null)
					return null;
				if (expr instanceof JdbcParameter) {
					JdbcParameter p = (JdbcParameter) expr;
					// An unnumbered ? takes the next position: with two parameters already
					// collected it gets index 3.
					if (p.getIndex() == null)
						p.setIndex(new Integer(params.size() + 1));
					if (!params.contains(p))
						params.add(p);
					return p;
				} else if (expr instanceof Column) {
					Column col = (Column) expr;
					// postgres positional parameters ($1, $2, ...)
					if (col.getColumnName().startsWith("$")) {
						JdbcParameter p = new JdbcParameter();
						// A column named $2 becomes a parameter with index 2; a lone $ is numbered
						// like an unindexed ? from the current list size.
						if (col.getColumnName().length() > 1)
							p.setIndex(Integer.parseInt(col.getColumnName().substring(1)));
						else
							p.setIndex(params.size() + 1);
						if (!params.contains(p))
							params.add(p);
						return p;
					} else
						return col;
				} else if (expr instanceof CastExpression) {
					CastExpression cast = (CastExpression) expr;
					cast.setUseCastKeyword(true);
					JdbcDataType jdt = PgType.parseJdbcDataType(cast.getType().toString());
					ColDataType cdt = new ColDataType();
					cdt.setDataType(jdt.getTypeName());
					// Arguments are the trimmed text between the first '(' and the first ')' of
					// the mapped type, so varchar(100) gives the list [100]; a type without
					// parentheses keeps no argument list.
					if (jdt.toString().indexOf('(') > -1) {
						String args = jdt.toString();
						args = args.substring(args.indexOf('(') + 1, args.indexOf(')')).trim();
						cdt.setArgumentsStringList(Arrays.asList(args.split("\\s,\\s")));
					}
					cast.setType(cdt);
					return cast;
				} else if (expr instanceof Function) {
					Function f = (Function) expr;
					// PG_GET_EXPR calls, whatever their arguments, become CAST(NULL AS
					// varchar(100)), and GENERATE_SERIES calls become the literal 1.
					if (f.getName().equalsIgnoreCase("PG_GET_EXPR")) {
						CastExpression cast = new CastExpression();
						cast.setLeftExpression(new NullValue());
						ColDataType type = new ColDataType();
						type.setDataType("varchar");
						type.setArgumentsStringList(Arrays.asList(new String[] { "100" }));
						cast.setType(type);
						return cast;
					} else if (f.getName().equalsIgnoreCase("GENERATE_SERIES"))
						return new LongValue(1);
					else
						return expr;
				} else
					return expr;
			}
		}, sBody, true);
	}
}
