package com.norrirex.jdbc;

import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * @title JdbcColumn
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "column")
@XmlType(propOrder = { "name", "label", "dataTypeName", "precision", "scale" })
public class JdbcColumn implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The table */
	protected JdbcTable table;

	/** The column name */
	protected String name;

	/** The column label */
	protected String label;

	/** The data type */
	protected JdbcDataType dataType;

	public JdbcColumn() {}

	// Name and label are set before the column joins the table, so the table sees its final name.
	public JdbcColumn(final JdbcTable table, final String name, final String label, final JdbcDataType dataType) throws SQLException {
		_setName(name);
		setLabel(label);
		setDataType(dataType);
		if (table != null) {
			table._addColumn(this);
		}
		_setTable(table);
	}

	// The copy is detached from any table; the data type is copied, so precision and scale can be
	// changed on either side alone.
	public JdbcColumn copy() throws SQLException {
		JdbcColumn c = new JdbcColumn();
		c.name = name;
		c.label = label;
		c.dataType = dataType.copy();
		return c;
	}

	/**
	 * @return the table
	 */
	public JdbcTable getTable() {
		return table;
	}

	/**
	 * @param table
	 *            the table to set
	 * @throws SQLException
	 */
	void setTable(final JdbcTable table) throws SQLException {
		// Moving a column detaches it from the old table first, keeping each column in at most one
		// table.
		if (this.table == table) {
			return;
		}
		if (this.table != null) {
			// The column is removed by its current name, so a rename must update the table before
			// name changes.
			this.table._removeColumn(this.getName());
		}
		if (table != null) {
			table._addColumn(this);
		}
		this.table = table;
	}

	/**
	 * @param table
	 *            the table to set
	 */
	void _setTable(final JdbcTable table) {
		this.table = table;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Parameter name cannot be null or blank.
	 * 
	 * @param name
	 *            the name to set
	 * @throws SQLException
	 */
	@XmlAttribute(name = "name", required = true)
	public void setName(String name) throws SQLException {
		name = SQLUtils.trimIdentifier(name);
		if (name == null) {
			throw new SQLException("Paramter column name is null or blank.");
		}
		// The owning table is renamed first, so a table rejecting the new name leaves this
		// column's name unchanged.
		if ((table != null) && (this.name.equals(name) == false)) {
			this.table.renameColumn(this.name, name);
		}
		this.name = name;
		// The label follows the name only while it is unset; once set, a rename does not change
		// it.
		if (label == null) {
			label = this.name;
		}
	}

	/**
	 * @param name
	 *            the name to set
	 * @throws SQLException
	 */
	protected void _setName(String name) throws SQLException {
		name = SQLUtils.trimIdentifier(name);
		if (name == null) {
			throw new SQLException("Paramter column name is null or blank.");
		}
		this.name = name;
		if (label == null) {
			label = this.name;
		}
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * If label is null or blank, set label the same as name.
	 * 
	 * @param label
	 *            the label to set
	 */
	@XmlAttribute(name = "label", required = false)
	public void setLabel(String label) {
		label = SQLUtils.trimIdentifier(label);
		// A blank label falls back to the current name, which is null if the name has not been set
		// yet.
		this.label = (label == null) ? name : label;
	}

	/**
	 * @return the dataType
	 */
	public JdbcDataType getDataType() {
		return dataType;
	}

	/**
	 * @param dataType
	 *            the dataType to set
	 */
	public void setDataType(final JdbcDataType dataType) {
		if (dataType == null) {
			throw new NullPointerException("Parameter dataType is null.");
		}
		this.dataType = dataType;
	}

	/**
	 * @return
	 */
	public String getDataTypeName() {
		return dataType.getLocalTypeName();
	}

	/**
	 * @param dataTypeName
	 * @throws SQLException
	 */
	@XmlAttribute(name = "data-type", required = true)
	public void setDataTypeName(final String dataTypeName) throws SQLException {
		// This replaces the data type, so any precision or scale set earlier is lost; the XML
		// order sets the type before precision and scale.
		dataType = JdbcDataType.createDataType(dataTypeName);
	}

	/**
	 * @return
	 */
	public int getPrecision() {
		return dataType.getPrecision();
	}

	/**
	 * @param precision
	 * @throws SQLException
	 */
	@XmlAttribute(name = "precision", required = true)
	public void setPrecision(final int precision) throws SQLException {
		dataType.setPrecision(precision);
	}

	/**
	 * @return the scale
	 */
	public int getScale() {
		return dataType.getScale();
	}

	/**
	 * @param scale
	 *            the scale to set
	 */
	@XmlAttribute(name = "scale", required = true)
	public void setScale(final int scale) throws SQLException {
		dataType.setScale(scale);
	}

	/**
	 * Always nullable.
	 * 
	 * @return the isNullable
	 */
	public int isNullable() {
		return ResultSetMetaData.columnNullable;
	}

	/**
	 * Whether this is Auto Increment
	 * 
	 * @return the isAutoIncrement
	 */
	public boolean isAutoIncrement() {
		return false;
	}

	/**
	 * Whether this is case sensitive
	 * 
	 * @return the isCaseSensitive
	 */
	public boolean isCaseSensitive() {
		return false;
	}

	/**
	 * Whether this is Searchable
	 * 
	 * @return the isSearchable
	 */
	public boolean isSearchable() {
		return dataType.isSearchable();
	}

	/**
	 * Whether this is Writable
	 * 
	 * @return the isWritable
	 */
	public boolean isWritable() {
		return false;
	}

	/**
	 * @return
	 */
	public boolean isDefinitelyWritable() {
		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		final JdbcColumn otherColumn = (JdbcColumn) obj;
		// Columns that do not belong to a table are never equal to another column, even to one
		// with the same name.
		if ((table == null) || (otherColumn.table == null)) return false;
		if (table.equals(otherColumn.table) == false) return false;
		if (name == null) {
			if (otherColumn.name != null) {
				return false;
			}
		} else if (!name.equalsIgnoreCase(otherColumn.name)) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int i = (table == null) ? 0 : table.hashCode();
		// The name is upper-cased before hashing so that names equal ignoring case get the same
		// hash, e.g. "Id" and "ID".
		i = 31 * i + ((name == null) ? 0 : name.toUpperCase().hashCode());
		return i;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return String.format("%s.\"%s\" AS \"%s\" (%s)", table, name, label, dataType);
	}
}
