package com.norrirex.jdbc;

import java.sql.SQLException;

import net.sf.jsqlparser.expression.Expression;

/**
 * This is a callback used to transform one expression node at a time while a select is walked.
 */
public interface IExpressionRewriter {
	/**
	 * Invoked for every expression in the select statement.
	 * Returns the same expression if no modification is required.
	 * 
	 * @param e
	 */
	public Expression rewrite(Expression e) throws SQLException;
}
