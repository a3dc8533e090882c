/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.dataengine.utilities;

import com.simba.dsi.dataengine.interfaces.IColumn;

/**
 * Description of a result column.
 */
public class ColumnMetadata implements IColumn {
	private final TypeMetadata typeMetadata;
	private String label;
	private String name;
	private String catalogName;
	private String schemaName;
	private String tableName;
	private boolean autoUnique;
	private boolean caseSensitive;
	private long columnLength;
	private Nullable nullable = Nullable.UNKNOWN;
	private Searchable searchable = Searchable.PREDICATE_NONE;
	private Updatable updatable = Updatable.READ_ONLY;

	public ColumnMetadata(TypeMetadata typeMetadata) {
		this.typeMetadata = typeMetadata;
	}

	@Override
	public TypeMetadata getTypeMetadata() {
		return typeMetadata;
	}

	@Override
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	@Override
	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	@Override
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public boolean isAutoUnique() {
		return autoUnique;
	}

	public void setAutoUnique(boolean autoUnique) {
		this.autoUnique = autoUnique;
	}

	@Override
	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	@Override
	public long getColumnLength() {
		return columnLength;
	}

	public void setColumnLength(long columnLength) {
		this.columnLength = columnLength;
	}

	@Override
	public Nullable getNullable() {
		return nullable;
	}

	public void setNullable(Nullable nullable) {
		this.nullable = nullable;
	}

	@Override
	public Searchable getSearchable() {
		return searchable;
	}

	public void setSearchable(Searchable searchable) {
		this.searchable = searchable;
	}

	@Override
	public Updatable getUpdatable() {
		return updatable;
	}

	public void setUpdatable(Updatable updatable) {
		this.updatable = updatable;
	}

	@Override
	public String toString() {
		return String.format("%s(%s)", label, typeMetadata);
	}
}
