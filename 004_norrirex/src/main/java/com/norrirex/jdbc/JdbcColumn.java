/*
 * Holds the metadata of one table column: name, display label, data type and a back-reference to
 * its owning JdbcTable. JAXB binds only the annotated setters as XML attributes. Table membership
 * is kept in step with the column: the constructor registers it, setTable moves it between tables,
 * and setName renames it inside the table. Equality and hashing depend on the owning table and a
 * case-insensitive name, so a column with no table equals only itself.
 */
package com.norrirex.jdbc;

import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a column for a JdbcTable.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "column")
@XmlType(propOrder = { "name", "label", "dataTypeName", "precision", "scale" })
public class JdbcColumn implements Serializable {
	private static final long serialVersionUID = 1L;

	// Owning table, or null when the column is detached; copies always start detached.
	protected JdbcTable table;
	protected String name;
	protected String label;
	protected JdbcDataType dataType;

	public JdbcColumn() {
	}

	// The name is set before the label, so a null or blank label falls back to the name. The table
	// receives the column through _addColumn first, and the field is then set with _setTable,
	// which avoids setTable's remove-from-old-table path.
	public JdbcColumn(JdbcTable table, String name, String label, JdbcDataType dataType) throws SQLException {
		_setName(name);
		setLabel(label);

		setDataType(dataType);
		if (table != null) {
			table._addColumn(this);
		}
		_setTable(table);
	}

	// The copy has no table, and its data type is duplicated through copy(), so later precision or
	// scale changes do not reach the original.
	public JdbcColumn copy() throws SQLException {
		JdbcColumn c = new JdbcColumn();
		c.name = this.name;
		c.label = this.label;
		c.dataType = dataType.copy();
		return c;
	}

	public JdbcTable getTable() {
		return table;
	}

	// Reassigning to the current table does nothing; otherwise the column is removed by name from
	// the old table before being added to the new one.
	void setTable(JdbcTable table) throws SQLException {
		if (this.table == table) {
			return;
		} else if (this.table != null) {
			this.table._removeColumn(this.getName());
		}
		if (table != null) {
			table._addColumn(this);
		}
		this.table = table;
	}

	// Plain assignment that leaves both tables' column lists untouched; the caller must already
	// have registered the column.
	void _setTable(JdbcTable table) {
		this.table = table;
	}

	public String getName() {
		return name;
	}

	@XmlAttribute(name = "name", required = true)
	public void setName(String name) throws SQLException {
		// A null result from trimIdentifier, for a null or blank input, is rejected before any
		// state changes.
		name = SQLUtils.trimIdentifier(name);
		if (name == null) {
			throw new SQLException("Paramter column name is null or blank.");
		}
		// The table is told first, while this.name still holds the old value it looks up. The
		// comparison is case-sensitive, so changing only the case also renames the column in the
		// table.
		if (table != null && !this.name.equals(name)) {
			table.renameColumn(this.name, name);
		}

		this.name = name;
		// The label defaults to the name only when none is set yet; renaming a column that already
		// has a label keeps the old label.
		if (this.label == null) {
			this.label = this.name;
		}
	}

	// Same validation as setName but without renaming inside the table, for use before the table
	// is assigned.
	protected void _setName(String name) throws SQLException {
		name = SQLUtils.trimIdentifier(name);
		if (name == null) {
			throw new SQLException("Paramter column name is null or blank.");
		}

		this.name = name;
		if (this.label == null) {
			this.label = this.name;
		}
	}

	/**
	 * @return the label, which falls back to the name when none is specified.
	 */
	public String getLabel() {
		return label;
	}

	@XmlAttribute(name = "label", required = false)
	public void setLabel(String label) {
		label = SQLUtils.trimIdentifier(label);
		// A blank label falls back to the current name; if no name is set yet the label stays null
		// until _setName fills it.
		this.label = (label == null ? this.name : label);
	}

	/**
	 * 
	 * @return 0-based column index of this column in the table.
	 */
	public int getIndex() throws SQLException {
		// Case-insensitive linear search over the table's columns. A detached or unmatched column
		// also yields 0, which cannot be told apart from the first column.
		if (table != null && name != null) {
			List<JdbcColumn> cols = table.getColumns();
			for (int i = 0; i < cols.size(); i++) {
				if (name.equalsIgnoreCase(cols.get(i).getName())) {
					return i;
				}
			}
		}

		return 0;
	}

	public JdbcDataType getDataType() {
		return dataType;
	}

	public void setDataType(JdbcDataType dataType) {
		if (dataType == null) {
			throw new NullPointerException("Parameter dataType is null.");
		}
		this.dataType = dataType;
	}

	public String getDataTypeName() {
		return dataType.getTypeName();
	}

	@XmlAttribute(name = "data-type", required = true)
	public void setDataTypeName(String dataTypeName) throws SQLException {
		// Replaces the whole data type object, so precision or scale set before this call are
		// lost.
		dataType = JdbcDataType.createDataType(dataTypeName);
	}

	public int getPrecision() {
		return dataType.getPrecision();
	}

	@XmlAttribute(name = "precision", required = true)
	public void setPrecision(int precision) throws SQLException {
		// Precision and scale delegate to the current data type, so a data type must already be
		// present, for example from setDataTypeName.
		dataType.setPrecision(precision);
	}

	public int getScale() {
		return dataType.getScale();
	}

	@XmlAttribute(name = "scale", required = true)
	public void setScale(int scale) throws SQLException {
		dataType.setScale(scale);
	}

	// Fixed metadata values that do not depend on the data type.
	public int isNullable() {
		return ResultSetMetaData.columnNullable;
	}

	public boolean isAutoIncrement() {
		return false;
	}

	public boolean isCaseSensitive() {
		return false;
	}

	public boolean isSearchable() {
		return dataType.isSearchable();
	}

	public boolean isWritable() {
		return false;
	}

	public boolean isDefinitelyWritable() {
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (getClass() != obj.getClass()) {
			return false;
		}

		JdbcColumn otherColumn = (JdbcColumn) obj;
		// Both columns must belong to tables that are equal; two detached columns are never equal
		// unless they are the same instance.
		if (table == null || otherColumn.table == null) {
			return false;
		} else if (!table.equals(otherColumn.table)) {
			return false;
		} else {
			if (name == null) {
				if (otherColumn.name != null) {
					return false;
				}
			} else if (!name.equalsIgnoreCase(otherColumn.name)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public int hashCode() {
		int i = (table == null ? 0 : table.hashCode());
		// The name is upper-cased so the hash agrees with the case-insensitive comparison in
		// equals.
		i = 31 * i + (name == null ? 0 : name.toUpperCase().hashCode());
		return i;
	}

	@Override
	public String toString() {
		return String.format("%s.\"%s\" AS \"%s\" (%s)", table, name, label, dataType);
	}
}
