package com.norrirex.jdbc;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A schema of a JdbcCatalog, holding its tables. Only annotated members are bound to XML, so
 * tableMap and the back-links are not; afterUnmarshal rebuilds them.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "schema")
@XmlType(propOrder = { "name", "tables" })
public class JdbcSchema<C extends JdbcColumn> implements Serializable, Comparable<JdbcSchema<C>> {

	private static final long serialVersionUID = 1L;

	private JdbcCatalog<C> catalog;

	private String name;

	@XmlElementWrapper(name = "tables")
	@XmlElement(name = "table")
	private TreeSet<JdbcTable<C>> tables = new TreeSet<JdbcTable<C>>();

	// Table lookup ignores case, like the schema lookup of the catalog.
	private Map<String, JdbcTable<C>> tableMap = new TreeMap<String, JdbcTable<C>>(String.CASE_INSENSITIVE_ORDER);

	public JdbcSchema() {
	}

	// The name is set before the catalog registration, because the catalog looks the schema up
	// by name.
	public JdbcSchema(JdbcCatalog<C> catalog, String name) throws SQLException {
		_setName(name);
		if (catalog != null) {
			catalog._addSchema(this);
		}
		_setCatalog(catalog);
	}

	// The copy carries no catalog; its tables are copied and belong to the copy.
	public JdbcSchema<C> copy() throws SQLException {
		JdbcSchema<C> s = new JdbcSchema<C>();
		s.name = name;
		for (JdbcTable<C> t : tables) {
			t = t.copy();
			s.tables.add(t);
			s.tableMap.put(t.getName(), t);
			t._setSchema(s);
		}
		return s;
	}

	public JdbcCatalog<C> getCatalog() {
		return catalog;
	}

	// Sets the reference only, without registering with or removing from any catalog.
	void _setCatalog(JdbcCatalog<C> catalog) {
		this.catalog = catalog;
	}

	public String getName() {
		return name;
	}

	@XmlAttribute(name = "name", required = true)
	public void setName(String name) throws SQLException {
		name = SQLUtils.trimIdentifier(name);
		if (name == null) {
			throw new SQLException("Paramter schema name is null or blank.");
		}
		// A schema in a catalog renames itself through the catalog, so its lookup stays in step.
		if (catalog != null && !name.equals(this.name)) {
			catalog.renameSchema(this.name, name);
		}
		this.name = name;
	}

	void _setName(String name) throws SQLException {
		name = SQLUtils.trimIdentifier(name);
		if (name == null) {
			throw new SQLException("Paramter schema name is null or blank.");
		}
		this.name = name;
	}

	public List<JdbcTable<C>> getTables() {
		return Collections.unmodifiableList(new ArrayList<JdbcTable<C>>(tables));
	}

	public JdbcTable<C> getTable(String tableName) throws SQLException {
		if (tableName == null) {
			throw new SQLException("Parameter tableName is null.");
		}
		return tableMap.get(tableName);
	}

	public void addTable(JdbcTable<C> table) throws SQLException {
		_addTable(table);
		table._setSchema(this);
	}

	void _addTable(JdbcTable<C> table) throws SQLException {
		if (table == null) {
			throw new SQLException("Parameter table is null.");
		}
		if (table.getSchema() == this) {
			return;
		} else if (table.getName() == null) {
			throw new SQLException("table name is null.");
		} else if (tableMap.containsKey(table.getName())) {
			throw new SQLException(String.format("Duplicate table %s.%s.", name, table.getName()));
		}
		tables.add(table);
		tableMap.put(table.getName(), table);
	}

	public JdbcTable<C> removeTable(String tableName) throws SQLException {
		JdbcTable<C> t = _removeTable(tableName);
		t._setSchema(null);
		return t;
	}

	JdbcTable<C> _removeTable(String tableName) throws SQLException {
		if (tableName == null) {
			throw new SQLException("Parameter tableName is null.");
		} else if (!tableMap.containsKey(tableName)) {
			throw new SQLException(String.format("Invalid table name %s.%s.", name, tableName));
		}
		JdbcTable<C> t = tableMap.remove(tableName);
		tables.remove(t);
		return t;
	}

	// The table is removed and re-added so that both the set and the map are re-keyed.
	void renameTable(String oldName, String newName) throws SQLException {
		JdbcTable<C> t = removeTable(oldName);
		t._setName(newName);
		addTable(t);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		@SuppressWarnings("unchecked")
		JdbcSchema<C> other = (JdbcSchema<C>) obj;
		if (name == null) {
			return other.name == null;
		}
		return name.equalsIgnoreCase(other.name);
	}

	@Override
	public int hashCode() {
		return (name == null) ? 0 : name.toUpperCase().hashCode();
	}

	@Override
	public String toString() {
		return "\"" + name + "\"";
	}

	@Override
	public int compareTo(JdbcSchema<C> o) {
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
		for (JdbcTable<C> t : tables) {
			tableMap.put(t.getName(), t);
			t._setSchema(this);
		}
	}
}
