package com.norrirex.jdbc;

import java.sql.SQLException;

import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectBody;

/**
 * Implementations modify the given select in place rather than returning a new one.
 */
public interface ISelectRewriter {

	public void rewrite(PlainSelect ps) throws SQLException;

	/**
	 * Rewrites a select body: a plain select, or each select of a set operation.
	 */
	public void rewrite(SelectBody sBody) throws SQLException;

}
