package com.norrirex.jdbc;

import java.sql.SQLException;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.schema.Column;

/**
 * Carries the back-end properties of catalog columns (type ids, references...) onto the parsed
 * columns of a select, see {@link Column#getProperty(String)}.
 */
public interface IColumnEnhancer<T extends JdbcColumn> {

	/**
	 * Copies the properties of a catalog column onto a parsed column.
	 */
	void copyProperties(T src, Column dest) throws SQLException;

	/**
	 * Copies the properties of one parsed column onto another, for a column of a sub-select.
	 */
	void copyProperties(Column src, Column dest) throws SQLException;

	/**
	 * Derives the properties of a computed column from its expression.
	 */
	void populateProperties(Expression src, Column dest) throws SQLException;
}
