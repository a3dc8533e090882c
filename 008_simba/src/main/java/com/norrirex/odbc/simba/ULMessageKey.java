/*
 * Keys for driver error messages about default property failures, bad column indexes and missing
 * metadata columns.
 */
package com.norrirex.odbc.simba;

public enum ULMessageKey {
  CONN_DEFAULT_PROP_ERR,
  DRIVER_DEFAULT_PROP_ERR,
  INVALID_COLUMN_INDEX,
  METADATA_COLUMN_NOT_FOUND,
  ;
}
