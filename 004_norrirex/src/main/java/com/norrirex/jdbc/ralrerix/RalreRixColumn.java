package com.norrirex.jdbc.ralrerix;

import com.norrirex.jdbc.JdbcColumn;
import com.norrirex.jdbc.JdbcDataType;
import com.norrirex.jdbc.JdbcTable;

import java.sql.SQLException;

/**
 * A column of a RalreRix table: an attribute form (with the id of the form and of its attribute)
 * or a metric (with its id and an empty parent id).
 */
public class RalreRixColumn extends JdbcColumn {

	private static final long serialVersionUID = 1L;

	private String id;
	private String parentId;
	private ColumnType colType;

	public RalreRixColumn() {
	}

	@SuppressWarnings("rawtypes")
	public RalreRixColumn(JdbcTable table, String name, JdbcDataType dataType, String id, String parentId,
			ColumnType colType) throws SQLException {
		super(table, name, null, dataType);
		this.id = id;
		this.parentId = parentId;
		this.colType = colType;
	}

	@Override
	public RalreRixColumn copy() throws SQLException {
		RalreRixColumn c = new RalreRixColumn(null, name, dataType.copy(), id, parentId, colType);
		c.setLabel(label);
		return c;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public ColumnType getColType() {
		return colType;
	}

	public void setColType(ColumnType colType) {
		this.colType = colType;
	}
}
