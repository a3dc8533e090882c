package com.norrirex.jdbc.ralrerix;

import com.norrirex.jdbc.AColumnEnhancer;

import java.sql.SQLException;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.schema.Column;

/**
 * Copies the RalreRix properties id, parentId and columnType onto parsed columns; the client
 * builds its report from them.
 */
public class RalreRixColumnEnhancer extends AColumnEnhancer<RalreRixColumn> {

	@Override
	public void copyProperties(RalreRixColumn src, Column dest) throws SQLException {
		if (src == null) {
			throw new SQLException(String.format("Source column null."));
		}
		if (dest == null) {
			throw new SQLException(String.format("Target column null."));
		}
		checkSet(src, dest, "id", src.getId());
		checkSet(src, dest, "parentId", src.getParentId());
		checkSet(src, dest, "columnType", src.getColType());
	}

	@Override
	public void copyProperties(Column src, Column dest) throws SQLException {
		if (src == null) {
			throw new SQLException(String.format("Source column null."));
		}
		if (dest == null) {
			throw new SQLException(String.format("Target column null."));
		}
		getCheckSet(src, dest, "id");
		getCheckSet(src, dest, "parentId");
		getCheckSet(src, dest, "columnType");
	}

	/**
	 * A computed column is no object of the project, so it gets no id; it counts as a metric.
	 */
	@Override
	public void populateProperties(Expression src, Column dest) throws SQLException {
		if (src == null) {
			throw new SQLException(String.format("Source expression is null."));
		}
		if (dest == null || dest.getColumnName() == null) {
			throw new SQLException(String.format("Target column or column name is null."));
		}
		dest.setProperty("columnType", ColumnType.metric);
	}
}
