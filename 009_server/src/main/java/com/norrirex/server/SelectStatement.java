/*
 * Holds a SELECT statement's select body and a catalog-query flag, beside the session and query
 * passed to the superclass. StatementParser fills both through the setters after construction,
 * copying values from its select-statement modifier.
 */
package com.norrirex.server;

import java.sql.SQLException;

import net.sf.jsqlparser.statement.select.SelectBody;

/**
 * Represents a SQL SELECT statement.
 */
public class SelectStatement extends AStatement {
	private SelectBody sBody;
	private boolean catalogQuery;

    SelectStatement(ASession session, String query) throws SQLException {
		super(session, query);
	}

	public SelectBody getSelectBody() {
		return sBody;
	}

	public void setSelectBody(SelectBody sBody) {
		this.sBody = sBody;
	}

	public boolean isCatalogQuery() {
		return catalogQuery;
	}

	public void setCatalogQuery(boolean catalogQuery) {
		this.catalogQuery = catalogQuery;
	}

	@Override
	public final Type getType() {
		return Type.SELECT;
	}
}
