/*
 * Rewrites a parsed SELECT tree in place so that bracketed, dialect-specific input can run on the
 * target engine. A first pass over every expression swaps known functions, casts and user
 * variables for target forms or looked-up values. A second pass walks tables, subqueries, joins,
 * columns and select items and strips surrounding square brackets from their names and aliases.
 * The expression pass runs first, so the bracket pass sees the rewritten nodes.
 */
package com.norrirex.server.sql;

import com.norrirex.jdbc.ASelectRewriter;
import com.norrirex.jdbc.IExpressionRewriter;
import com.norrirex.jdbc.JdbcDataType;
import com.norrirex.jdbc.SQLUtils;
import com.norrirex.jdbc.SelectParser;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.UserVariable;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Database;
import net.sf.jsqlparser.schema.Server;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.SubJoin;
import net.sf.jsqlparser.statement.select.SubSelect;

/**
 * The expressions rewriter
 * 
 *
 */
public class SqlSelectRewriter extends ASelectRewriter  {
	
	/**
	 * Input formats are picked by literal length: 8 and 17 characters are parsed with DF_8 and
	 * DF_17 and printed with DF_10 and DF_19.
	 */
	private static final SimpleDateFormat DF_8 = new SimpleDateFormat("yyyyMMdd");
	private static final SimpleDateFormat DF_10 = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat DF_17 = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
	private static final SimpleDateFormat DF_19 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public SqlSelectRewriter() {
	}
	
	@Override
	public void rewrite(SelectBody sBody) throws SQLException {
		SQLUtils.rewriteExpression(new IExpressionRewriter() {
			
			@Override
			public Expression rewrite(Expression expr) throws SQLException {
				if (expr == null) {
					return null;
				}
				else if (expr instanceof Function) {
					Function f = ((Function) expr);
					String fn = f.getName().toUpperCase();
					// An empty list stands in when the call has no argument list.
					List<Expression> params = (f.getParameters() == null) ? new ArrayList<Expression>() : f.getParameters().getExpressions();

					if ("CONVERT".equals(fn)) {
						// Rotates the first argument to the end inside the function's own list, so
						// CONVERT(VARCHAR, col) becomes CONVERT(col, VARCHAR); the node itself is
						// returned.
						params.add(params.remove(0));
						return f;
					}
					else if ("SERVERPROPERTY".equals(fn)) {
						// The whole call is replaced by the value stored in SqlServer.SERVER_PROPS
						// under the first argument's unescaped text.
						return SqlServer.SERVER_PROPS.get(((StringValue) params.get(0)).getNotExcapedValue());
					}
					else if ("DATABASEPROPERTYEX".equals(fn)) {
						// Unlike SERVERPROPERTY, the key is the second argument; the first is not
						// read.
						return SqlSession.DB_PROPS.get(((StringValue) params.get(1)).getNotExcapedValue());
					}
				}
				else if (expr instanceof CastExpression) {
					CastExpression castExpr = (CastExpression) expr;
					Expression left = castExpr.getLeftExpression();
					JdbcDataType leftDt = SQLUtils.getJdbcDataType(left);
					String asDt = castExpr.getType().getDataType().toUpperCase();
					
					// A numeric value cast to DATETIME becomes a day count added to 1900-01-01, so
					// CAST(5 AS DATETIME) turns into TIMESTAMPADD(SQL_TSI_DAY, 5, '1900-01-01').
					if ((leftDt != null) && leftDt.isNumber() && "DATETIME".equals(asDt)) {
						Function f = new Function();
						f.setName("TIMESTAMPADD");
						List<Expression> params = new ArrayList<Expression>();
						params.add(new Column("SQL_TSI_DAY"));
						params.add(left);
						params.add(new StringValue("'1900-01-01'"));
						f.setParameters(new ExpressionList(params));
						return f;
					}
					else if ((left instanceof StringValue) && (("DATE".contentEquals(asDt) || ("DATETIME".equals(asDt))))) {
						String str = ((StringValue) left).getValue();

						try {
							// Compact literals gain separators: yyyyMMdd becomes yyyy-MM-dd and
							// yyyyMMdd HH:mm:ss becomes yyyy-MM-dd HH:mm:ss; any other length,
							// such as an already dashed 10-character date, is left as is.
							switch (str.length()) {
							case 8:
								str = DF_10.format(DF_8.parse(str));
								break;
							case 17:
								str = DF_19.format(DF_17.parse(str));
								break;
							default:
								break;
							}
							((StringValue) left).setValue(str);
						}
						catch (ParseException e) {
							// Reports the text as it stood before reformatting, since str is only
							// reassigned after a parse succeeds.
							throw new SQLException(String.format("Invalid date/time literal '%s'.", str));
						}
						
						// Only DATETIME casts are retyped to timestamp; DATE casts keep their type
						// and get just the reformatted literal.
						if ("DATETIME".equals(asDt)) {
							ColDataType colDt = new ColDataType();
							colDt.setDataType("timestamp");
							castExpr.setType(colDt);
						}
						
						return expr;
					}
				}
				else if (expr instanceof UserVariable) {
					// Looked up by name in SqlServer.UV_PAIRS; an unknown name fails the whole
					// rewrite instead of passing the variable through.
					Expression value = SqlServer.UV_PAIRS.get(((UserVariable) expr).getName());
					if (value == null) {
						throw new SQLException(String.format("Invalid user variable expression %s.", expr));
					}
					return value;
				}
								
				return expr;
			}
		}, sBody, true);
		
		// Second pass: strips square brackets from every name the visitor reaches, then defers to
		// the base visitor so child nodes are still walked.
		SelectParser.Visitor visitor = new SelectParser.Visitor() {
			@Override
			public void visit(Table tbl) {
				removeBracket(tbl);
				removeBracket(tbl.getAlias());
				super.visit(tbl);
			}
			
			@Override
			public void visit(SubSelect ss) {
				removeBracket(ss.getAlias());
				super.visit(ss);
			}
			
			@Override
			public void visit(SubJoin sj) {
				removeBracket(sj.getAlias());
				removeBracket(sj.getLeft().getAlias());
				removeBracket(sj.getJoin().getRightItem().getAlias());
				super.visit(sj);
			}
			
			@Override
			public void visit(Column col) {
				// Drops the first and last character when the name opens with '[', so [Amount]
				// becomes Amount; the closing bracket is not checked.
				if (col.getColumnName().charAt(0) == '[') {
					col.setColumnName(col.getColumnName().substring(1, col.getColumnName().length() - 1));
				}
				removeBracket(col.getTable());
				super.visit(col);				
			}
			
			@Override
			public void visit(SelectExpressionItem sei) {
				if (sei != null) {
					removeBracket(sei.getAlias());
				}
				super.visit(sei);				
			}
		};

		// Set operations and plain selects have separate entry points; any other body type fails
		// the cast.
		if (sBody instanceof SetOperationList) {
			visitor.visit((SetOperationList) sBody);
		}
		else {
			visitor.visit((PlainSelect) sBody);
		}
	}
	
	/**
	 * Strips brackets from each part of a qualified table name, moving out from name and schema to
	 * database, server and instance, and stops at the first missing link. For example
	 * [dbo].[Orders] becomes dbo.Orders.
	 */
	private static void removeBracket(Table tbl) {
		if (tbl == null) {
			return;
		}
		
		if (tbl.getName() != null) {
			if (tbl.getName().charAt(0) == '[') {
				tbl.setName(tbl.getName().substring(1, tbl.getName().length() - 1));
			}  
		}
		
		if (tbl.getSchemaName() != null) {
			if (tbl.getSchemaName().charAt(0) == '[') {
				tbl.setSchemaName(tbl.getSchemaName().substring(1, tbl.getSchemaName().length() - 1));
			} 
		}
		
		Database db = tbl.getDatabase();
		if (db == null) {
			return;
		}

		if (db.getDatabaseName() != null ) {
			if (db.getDatabaseName().charAt(0) == '[') {
				db.setDatabaseName(db.getDatabaseName().substring(1, db.getDatabaseName().length() - 1));
			}
		}

		Server svr = db.getServer();
		if (svr == null) {
			return;
		}
		
		if (svr.getServerName() != null) {
			if (svr.getServerName().charAt(0) == '[') {
				svr.setServerName(svr.getServerName().substring(1, svr.getServerName().length() - 1));
			}
		}
		
		if (svr.getInstanceName() != null) {
			if (svr.getInstanceName().charAt(0) == '[') {
				svr.setInstanceName(svr.getInstanceName().substring(1, svr.getInstanceName().length() - 1));
			}
		}
	}
	
	/**
	 * Same first-and-last-character rule as for tables, applied to an alias name; a null alias or
	 * name is skipped.
	 */
	private static void removeBracket(Alias alias) {
		if (alias == null) {
			return;
		}
		if (alias.getName() != null) {
			if (alias.getName().charAt(0) == '[') {
				alias.setName(alias.getName().substring(1, alias.getName().length() - 1));
			}  
		}
	}
}
