/*
 * Holds an XML-bindable catalog of schemas for one database name, seeded with a SESSION schema
 * holding the DUAL and DATABASE system tables. Schemas sit in two collections kept in step: a
 * TreeSet that JAXB binds and a case-insensitive map for lookup and duplicate checks, which
 * afterUnmarshal rebuilds. The public add, remove and rename methods also maintain each schema's
 * catalog link; the underscore variants touch only the collections.
 */
package com.norrirex.jdbc;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Types;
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

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "database")
@XmlType(propOrder = { "name", "schemas" })
public class JdbcCatalog<C extends JdbcColumn> implements Serializable, Comparable<JdbcCatalog<C>> {

	private static final long serialVersionUID = 1L;

	public static final String SESSION_SCHEMA = "SESSION";

	public static final String DUAL_TABLE = "DUAL";

	public static final String X_COLUMN = "X";

	public static final String DATABASE_TABLE = "DATABASE";

	public static final String DATABASE_COLUMN = "DATABASE";

	public static final String TABLE = "TABLE";

	public static final String SYSTEM_TABLE = "SYSTEM TABLE";

	public static final String VIEW = "VIEW";

	private String name;

	@XmlElementWrapper(name = "schemas")
	@XmlElement(name = "schema")
	private TreeSet<JdbcSchema<C>> schemas = new TreeSet<JdbcSchema<C>>();

	// Keyed case-insensitively, so getSchema("session") finds SESSION and adding "Sales" next to
	// "SALES" is rejected as a duplicate; not bound to XML.
	private Map<String, JdbcSchema<C>> schemaMap = new TreeMap<String, JdbcSchema<C>>(String.CASE_INSENSITIVE_ORDER);

	// Declares no checked exception, so a SQLException while building the SESSION tables surfaces
	// as ExceptionInInitializerError; copy() and JAXB both go through this constructor.
	public JdbcCatalog() {
		try {
			JdbcSchema<C> schema = new JdbcSchema<C>(this, SESSION_SCHEMA);
			JdbcTable<C> table = createSystemTable();
			table.setName(DUAL_TABLE);
			table.setType(SYSTEM_TABLE);
			schema.addTable(table);
			table.addColumn(createXColumn());
			// SESSION.DATABASE lists the databases of the server, one per row of its single
			// column DATABASE, like the temporary table each connection fills.
			JdbcTable<C> dbTable = createSystemTable();
			dbTable.setName(DATABASE_TABLE);
			dbTable.setType(SYSTEM_TABLE);
			schema.addTable(dbTable);
			dbTable.addColumn(createDatabaseColumn());
		} catch (SQLException se) {
			throw new ExceptionInInitializerError(se);
		}
	}

	public JdbcCatalog(String name) throws SQLException {
		this();
		this.setName(name);
	}

	// Builds a fresh catalog, which has its own SESSION tables, then adds each schema's copy() to
	// both collections and points it at the new catalog, without the duplicate checks of
	// _addSchema.
	public JdbcCatalog<C> copy() throws SQLException {
		JdbcCatalog<C> c = new JdbcCatalog<C>();
		c.name = name;
		for (JdbcSchema<C> s : schemas) {
			s = s.copy();
			c.schemas.add(s);
			c.schemaMap.put(s.getName(), s);
			s._setCatalog(c);
		}
		return c;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	@XmlAttribute(name = "name", required = true)
	public void setName(String name) throws SQLException {
		// Rejects a name that SQLUtils.trimIdentifier turns into null; the message speaks of null
		// or blank input.
		name = SQLUtils.trimIdentifier(name);
		if (name == null) {
			throw new SQLException("Paramter catalog name is null or blank.");
		}
		this.name = name;
	}

	/**
	 * @return the schemas
	 */
	public List<JdbcSchema<C>> getSchemas() {
		// Returns a snapshot in the set's order; later adds or removes do not change the returned
		// list, and it cannot be modified.
		return Collections.unmodifiableList(new ArrayList<JdbcSchema<C>>(schemas));
	}

	/**
	 * @param schema
	 * @throws SQLException
	 */
	public void addSchema(JdbcSchema<C> schema) throws SQLException {
		// Registers first, then sets the back-link, so a rejected schema keeps its old catalog.
		_addSchema(schema);
		schema._setCatalog(this);
	}

	/**
	 * @param schema
	 * @throws SQLException
	 */
	void _addSchema(JdbcSchema<C> schema) throws SQLException {
		if (schema == null) {
			throw new SQLException("Parameter schema is null.");
		}
		// A schema already linked to this catalog is skipped, so adding it twice is harmless; null
		// names and names already present in any case throw.
		if (schema.getCatalog() == this) {
			return;
		} else if (schema.getName() == null) {
			throw new SQLException("schema name is null.");
		} else if (schemaMap.containsKey(schema.getName()) == true) {
			throw new SQLException(String.format("Duplicate schema %s.", schema.getName()));
		}
		schemas.add(schema);
		schemaMap.put(schema.getName(), schema);
	}

	/**
	 * @param schemaName
	 * @return
	 * @throws SQLException
	 */
	public JdbcSchema<C> getSchema(String schemaName) throws SQLException {
		// Returns null, not an exception, when no schema has that name.
		if (schemaName == null) {
			throw new SQLException("Parameter schemaMame is null.");
		}
		return schemaMap.get(schemaName);
	}

	/**
	 * @param schemaName
	 * @return
	 * @throws SQLException
	 */
	public JdbcSchema<C> removeSchema(String schemaName) throws SQLException {
		JdbcSchema<C> s = _removeSchema(schemaName);
		s._setCatalog(null);
		return s;
	}

	/**
	 * @param schemaName
	 * @return
	 * @throws SQLException
	 */
	JdbcSchema<C> _removeSchema(String schemaName) throws SQLException {
		if (schemaName == null) {
			throw new SQLException("Parameter schemaMame is null.");
		} else if (schemaMap.containsKey(schemaName) == false) {
			throw new SQLException(String.format("Invalid schema name %s.", schemaName));
		}
		JdbcSchema<C> s = schemaMap.remove(schemaName);
		schemas.remove(s);
		return s;
	}

	/**
	 * @param oldName
	 * @param newName
	 * @throws SQLException
	 */
	void renameSchema(String oldName, String newName) throws SQLException {
		// Remove and re-add so the map key and the set position follow the new name; if the rename
		// or re-add throws, the schema stays out of this catalog.
		JdbcSchema<C> sch = removeSchema(oldName);
		sch._setName(newName);
		addSchema(sch);
	}

	/**
	 * @return
	 * @throws SQLException
	 */
	protected JdbcTable<C> createSystemTable() throws SQLException {
		return new JdbcTable<C>();
	}

	/**
	 * @return
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	protected C createXColumn() throws SQLException {
		// The cast to C is unchecked: this always builds a plain JdbcColumn.
		C jColumn = (C) new JdbcColumn();
		jColumn.setName(X_COLUMN);
		jColumn.setLabel(X_COLUMN);
		jColumn.setDataType(JdbcDataType.createDataType(Types.BIGINT));
		return jColumn;
	}

	/**
	 * @return the column of table SESSION.DATABASE, a VARCHAR(255) named DATABASE.
	 * @throws SQLException
	 */
	protected C createDatabaseColumn() throws SQLException {
		// Made from the X column, so a subclass that overrides createXColumn gets its own column
		// class here too.
		C jColumn = createXColumn();
		jColumn.setName(DATABASE_COLUMN);
		jColumn.setLabel(DATABASE_COLUMN);
		jColumn.setDataType(JdbcDataType.createDataType(Types.VARCHAR, 255));
		return jColumn;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Catalogs are equal by name ignoring case, e.g. "Sales" equals "SALES"; schemas are not
		// compared.
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		@SuppressWarnings("unchecked")
		JdbcCatalog<C> otherCatalog = (JdbcCatalog<C>) obj;
		if (name == null) {
			if (otherCatalog.name != null) {
				return false;
			}
		} else if (!name.equalsIgnoreCase(otherCatalog.name)) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Upper-casing before hashing puts names that differ only in case on the same hash,
		// matching equals.
		final int i = (name == null) ? 0 : name.toUpperCase().hashCode();
		return i;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "\"" + name + "\"";
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(JdbcCatalog<C> o) {
		// A null argument and a null name both sort last: a named catalog precedes an unnamed one,
		// and names otherwise compare ignoring case.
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

	void beforeUnmarshal(Unmarshaller um, Object parent) {
	}

	// JAXB callback: only the schemas set is filled from XML, so the lookup map and each schema's
	// catalog link are rebuilt here.
	void afterUnmarshal(Unmarshaller um, Object parent) {
		for (JdbcSchema<C> sch : schemas) {
			schemaMap.put(sch.getName(), sch);
			sch._setCatalog(this);
		}
	}
}
