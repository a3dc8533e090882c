package com.norrirex.jdbc;

import java.sql.SQLException;

import net.sf.jsqlparser.statement.select.PlainSelect;

/**
 * Implementations modify the given select in place rather than returning a new one.
 */
public interface ISelectRewriter {

	public void rewrite(PlainSelect ps) throws SQLException;

}
