package com.norrirex.jdbc;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A table of a JdbcSchema, holding its columns in their order. Only annotated members are bound
 * to XML, so columnMap and the back-links are not; afterUnmarshal rebuilds them.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "table")
@XmlType(propOrder = { "name", "type", "columns" })
public class JdbcTable<C extends JdbcColumn> implements Serializable, Comparable<JdbcTable<C>> {

	private static final long serialVersionUID = 1L;

	private JdbcSchema<C> schema;

	private String name;

	// TABLE, SYSTEM TABLE or VIEW, see JdbcCatalog.
	private String type = JdbcCatalog.TABLE;

	@XmlElementWrapper(name = "columns")
	@XmlElement(name = "column", type = JdbcColumn.class)
	private List<C> columns = new ArrayList<C>();

	// Column lookup ignores case, like the table lookup of the schema.
	private Map<String, C> columnMap = new TreeMap<String, C>(String.CASE_INSENSITIVE_ORDER);

	public JdbcTable() {
	}

	// The name is set before the schema registration, because the schema looks the table up by
	// name.
	public JdbcTable(JdbcSchema<C> schema, String name, String type) throws SQLException {
		_setName(name);
		setType(type);
		if (schema != null) {
			schema._addTable(this);
		}
		_setSchema(schema);
	}

	// The copy carries no schema; its columns are copied and belong to the copy.
	@SuppressWarnings("unchecked")
	public JdbcTable<C> copy() throws SQLException {
		JdbcTable<C> t = newInstance();
		copyTo(t);
		for (C c : columns) {
			C cc = (C) c.copy();
			t.columns.add(cc);
			t.columnMap.put(cc.getName(), cc);
			cc._setTable(t);
		}
		return t;
	}

	/**
	 * An empty table of this class for {@link #copy()}; subclasses with members of their own
	 * override it and {@link #copyTo(JdbcTable)}.
	 */
	protected JdbcTable<C> newInstance() throws SQLException {
		return new JdbcTable<C>();
	}

	protected void copyTo(JdbcTable<C> t) throws SQLException {
		t.name = name;
		t.type = type;
	}

	public JdbcSchema<C> getSchema() {
		return schema;
	}

	// Sets the reference only, without registering with or removing from any schema.
	void _setSchema(JdbcSchema<C> schema) {
		this.schema = schema;
	}

	public String getName() {
		return name;
	}

	@XmlAttribute(name = "name", required = true)
	public void setName(String name) throws SQLException {
		name = SQLUtils.trimIdentifier(name);
		if (name == null) {
			throw new SQLException("Paramter table name is null or blank.");
		}
		// A table in a schema renames itself through the schema, so its lookup stays in step.
		if (schema != null && !name.equals(this.name)) {
			schema.renameTable(this.name, name);
		}
		this.name = name;
	}

	void _setName(String name) throws SQLException {
		name = SQLUtils.trimIdentifier(name);
		if (name == null) {
			throw new SQLException("Paramter table name is null or blank.");
		}
		this.name = name;
	}

	public String getType() {
		return type;
	}

	@XmlAttribute(name = "type", required = false)
	public void setType(String type) {
		this.type = (type == null) ? JdbcCatalog.TABLE : type;
	}

	public List<C> getColumns() {
		return Collections.unmodifiableList(new ArrayList<C>(columns));
	}

	public C getColumn(String columnName) throws SQLException {
		if (columnName == null) {
			throw new SQLException("Parameter columnName is null.");
		}
		return columnMap.get(columnName);
	}

	public void addColumn(C column) throws SQLException {
		_addColumn(column);
		column._setTable(this);
	}

	@SuppressWarnings("unchecked")
	void _addColumn(JdbcColumn column) throws SQLException {
		if (column == null) {
			throw new SQLException("Parameter column is null.");
		}
		if (column.getTable() == this) {
			return;
		} else if (column.getName() == null) {
			throw new SQLException("column name is null.");
		} else if (columnMap.containsKey(column.getName())) {
			throw new SQLException(String.format("Duplicate column %s.%s.", name, column.getName()));
		}
		columns.add((C) column);
		columnMap.put(column.getName(), (C) column);
	}

	public C removeColumn(String columnName) throws SQLException {
		C c = _removeColumn(columnName);
		c._setTable(null);
		return c;
	}

	C _removeColumn(String columnName) throws SQLException {
		if (columnName == null) {
			throw new SQLException("Parameter columnName is null.");
		} else if (!columnMap.containsKey(columnName)) {
			throw new SQLException(String.format("Invalid column name %s.%s.", name, columnName));
		}
		C c = columnMap.remove(columnName);
		columns.remove(c);
		return c;
	}

	// The column keeps its place in the column order; only the lookup is re-keyed.
	void renameColumn(String oldName, String newName) throws SQLException {
		newName = SQLUtils.trimIdentifier(newName);
		if (oldName == null || !columnMap.containsKey(oldName)) {
			throw new SQLException(String.format("Invalid column name %s.%s.", name, oldName));
		} else if (newName == null) {
			throw new SQLException("Paramter column name is null or blank.");
		} else if (!oldName.equalsIgnoreCase(newName) && columnMap.containsKey(newName)) {
			throw new SQLException(String.format("Duplicate column %s.%s.", name, newName));
		}
		C c = columnMap.remove(oldName);
		columnMap.put(newName, c);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		@SuppressWarnings("unchecked")
		JdbcTable<C> other = (JdbcTable<C>) obj;
		if (schema == null ? other.schema != null : !schema.equals(other.schema)) {
			return false;
		}
		if (name == null) {
			return other.name == null;
		}
		return name.equalsIgnoreCase(other.name);
	}

	@Override
	public int hashCode() {
		int i = (schema == null) ? 0 : schema.hashCode();
		return 31 * i + ((name == null) ? 0 : name.toUpperCase().hashCode());
	}

	@Override
	public String toString() {
		return String.format("%s.\"%s\"", schema, name);
	}

	@Override
	public int compareTo(JdbcTable<C> o) {
		if (this == o) {
			return 0;
		} else if (o == null) {
			return -1;
		}
		if (name == null && o.name == null) {
			return 0;
		} else if (name != null && o.name == null) {
			return -1;
		} else if (name == null && o.name != null) {
			return 1;
		} else {
			return name.compareToIgnoreCase(o.name);
		}
	}

	void afterUnmarshal(Unmarshaller um, Object parent) {
		for (C c : columns) {
			columnMap.put(c.getName(), c);
			c._setTable(this);
		}
	}
}
