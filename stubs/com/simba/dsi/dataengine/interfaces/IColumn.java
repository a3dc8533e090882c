/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.dataengine.interfaces;

import com.simba.dsi.dataengine.utilities.Nullable;
import com.simba.dsi.dataengine.utilities.Searchable;
import com.simba.dsi.dataengine.utilities.TypeMetadata;
import com.simba.dsi.dataengine.utilities.Updatable;

/**
 * A column of a result.
 */
public interface IColumn {
	TypeMetadata getTypeMetadata();

	String getLabel();

	String getName();

	String getCatalogName();

	String getSchemaName();

	String getTableName();

	boolean isAutoUnique();

	boolean isCaseSensitive();

	long getColumnLength();

	Nullable getNullable();

	Searchable getSearchable();

	Updatable getUpdatable();
}
