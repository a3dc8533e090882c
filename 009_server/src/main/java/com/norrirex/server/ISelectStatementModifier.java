/*
 * Contract for a helper that receives a parsed SELECT statement and then reports its query text,
 * select body and catalog flag.
 */
package com.norrirex.server;

import java.sql.SQLException;

import net.sf.jsqlparser.statement.select.SelectBody;

public interface ISelectStatementModifier {
	public void setSelectStatement(SelectStatement stmt) throws SQLException;
	public SelectBody getSelectBody();
	public String getQuery();
	public boolean isCatalogQuery();
}
