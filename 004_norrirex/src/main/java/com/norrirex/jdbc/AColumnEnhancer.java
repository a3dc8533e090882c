package com.norrirex.jdbc;

import java.sql.SQLException;

import net.sf.jsqlparser.schema.Column;

/**
 * Base of the column enhancers with the helpers that set one property on a parsed column.
 */
public abstract class AColumnEnhancer<T extends JdbcColumn> implements IColumnEnhancer<T> {

	/**
	 * Sets property name of dest to value. A null value leaves the property as it is, so a source
	 * that lacks it does not clear a value set before.
	 * 
	 * @param src the column or expression the value comes from, named in errors.
	 */
	protected void checkSet(Object src, Column dest, String name, Object value) throws SQLException {
		if (dest == null) {
			throw new SQLException(String.format("Target column of property '%s' from '%s' is null.", name, src));
		}
		if (value != null) {
			dest.setProperty(name, value);
		}
	}

	/**
	 * Copies property name from src to dest, see {@link #checkSet(Object, Column, String, Object)}.
	 */
	protected void getCheckSet(Column src, Column dest, String name) throws SQLException {
		checkSet(src, dest, name, src.getProperty(name));
	}
}
