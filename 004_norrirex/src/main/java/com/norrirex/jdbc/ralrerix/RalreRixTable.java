/*
 * Represents a RalreRix project table together with its table type and the project object it was
 * built from. The object can only be set through the constructor or copied by copyTo. newInstance
 * supplies an empty table, and copyTo fills it with the type and the same object reference.
 */
package com.norrirex.jdbc.ralrerix;

import com.norrirex.jdbc.JdbcSchema;
import com.norrirex.jdbc.JdbcTable;
import com.ralrerix.web.objects.WebObjectInfo;

import java.sql.SQLException;

/**
 * A table of a RalreRix project, with the object it stands for: an attribute, a folder of
 * attributes or metrics, a report or a cube.
 */
public class RalreRixTable extends JdbcTable<RalreRixColumn> {

	private static final long serialVersionUID = 1L;

	private TableType ralreRixTableType;

	/**
	 * Because the field is transient, Java serialization skips it, so a deserialized table returns
	 * null from getRalreRixObject.
	 */
	private transient WebObjectInfo ralreRixObject;

	/**
	 * Leaves the type and object null; newInstance uses this constructor.
	 */
	public RalreRixTable() {
	}

	public RalreRixTable(JdbcSchema<RalreRixColumn> schema, String name, String type, TableType ralreRixTableType,
			WebObjectInfo ralreRixObject) throws SQLException {
		super(schema, name, type);
		this.ralreRixTableType = ralreRixTableType;
		this.ralreRixObject = ralreRixObject;
	}

	@Override
	protected JdbcTable<RalreRixColumn> newInstance() throws SQLException {
		return new RalreRixTable();
	}

	@Override
	protected void copyTo(JdbcTable<RalreRixColumn> t) throws SQLException {
		// Assigns the reference rather than copying the object, so both tables share one
		// WebObjectInfo.
		super.copyTo(t);
		((RalreRixTable) t).ralreRixTableType = ralreRixTableType;
		((RalreRixTable) t).ralreRixObject = ralreRixObject;
	}

	public TableType getRalreRixTableType() {
		return ralreRixTableType;
	}

	public void setRalreRixTableType(TableType ralreRixTableType) {
		this.ralreRixTableType = ralreRixTableType;
	}

	public WebObjectInfo getRalreRixObject() {
		return ralreRixObject;
	}
}
