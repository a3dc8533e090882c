/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.dataengine.utilities;

import static com.simba.dsi.dataengine.utilities.MetadataSourceColumnTag.*;

/**
 * The catalog functions, each with the columns of its result in order; the filters passed to a
 * metadata result restrict its first columns in that order.
 */
public enum MetadataSourceID {
	CATALOG_ONLY(CATALOG_NAME),
	SCHEMA_ONLY(SCHEMA_NAME),
	TABLETYPE_ONLY(TABLE_TYPE),
	TABLES(CATALOG_NAME, SCHEMA_NAME, TABLE_NAME, TABLE_TYPE, REMARKS),
	COLUMNS(CATALOG_NAME, SCHEMA_NAME, TABLE_NAME, COLUMN_NAME, DATA_TYPE, DATA_TYPE_NAME, COLUMN_SIZE, BUFFER_LENGTH, DECIMAL_DIGITS,
			NUM_PREC_RADIX, NULLABLE, REMARKS, COLUMN_DEF, SQL_DATA_TYPE, SQL_DATETIME_SUB, CHAR_OCTET_LENGTH, ORDINAL_POSITION,
			IS_NULLABLE, USER_DATA_TYPE),
	TYPE_INFO(DATA_TYPE_NAME, DATA_TYPE, COLUMN_SIZE, LITERAL_PREFIX, LITERAL_SUFFIX, CREATE_PARAM, NULLABLE, CASE_SENSITIVE,
			SEARCHABLE, UNSIGNED_ATTRIBUTE, FIXED_PREC_SCALE, AUTO_UNIQUE, LOCAL_TYPE_NAME, MINIMUM_SCALE, MAXIMUM_SCALE, SQL_DATA_TYPE,
			SQL_DATETIME_SUB, NUM_PREC_RADIX, INTERVAL_PRECISION);

	private final MetadataSourceColumnTag[] columns;

	private MetadataSourceID(MetadataSourceColumnTag... columns) {
		this.columns = columns;
	}

	public MetadataSourceColumnTag[] getColumns() {
		return columns.clone();
	}
}
