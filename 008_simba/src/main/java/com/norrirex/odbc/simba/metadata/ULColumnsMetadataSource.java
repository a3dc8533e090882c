/*
 * Builds the result of a columns metadata query. The constructor calls DatabaseMetaData.getColumns
 * with the raw CATALOG_NAME filter. It then checks each returned row against catalog, schema,
 * table and column name patterns and skips the SESSION schema. Rows that pass are converted to
 * ColumnMetadata together with their ordinal position. The inherited cursor walks these rows, and
 * each row maps a requested tag to a value from its ColumnMetadata, a fixed constant or SQL NULL.
 * A SQLException or NumericOverflowException during the scan becomes an ErrorException that names
 * the database.
 */
package com.norrirex.odbc.simba.metadata;

import com.norrirex.jdbc.SQLUtils;
import com.norrirex.odbc.simba.J2OUtils;
import com.norrirex.odbc.simba.ULConnection;
import com.norrirex.odbc.simba.ULMessageKey;
import com.norrirex.odbc.simba.UltraLight;
import com.norrirex.odbc.simba.dataengine.ULDataEngine;
import com.simba.dsi.dataengine.utilities.ColumnMetadata;
import com.simba.dsi.dataengine.utilities.DSITypeUtilities;
import com.simba.dsi.dataengine.utilities.DataWrapper;
import com.simba.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.simba.dsi.dataengine.utilities.Nullable;
import com.simba.dsi.dataengine.utilities.TypeUtilities;
import com.simba.dsi.exceptions.NumericOverflowException;
import com.simba.support.LogLevel;
import com.simba.support.LogUtilities;
import com.simba.support.exceptions.ErrorException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Metadata source class for columns metadata.
 */
public class ULColumnsMetadataSource extends AULMetadataSource<ULColumnsMetadataSource.ColumnMetadataRow> {

    /**
     * One column row: column carries the names, type and nullability, and ordinal is the
     * ORDINAL_POSITION read from the result set.
     */
    class ColumnMetadataRow implements IMetadataRow {

        ColumnMetadata column;
        int ordinal;

        /**
         * Leaves column null and ordinal 0; initializeColumnList uses only the two-argument
         * constructor.
         */
        ColumnMetadataRow() {
        }

        ColumnMetadataRow(ColumnMetadata column, int ordinal) throws ErrorException {
            if (LogUtilities.shouldLogLevel(LogLevel.TRACE, log)) {
                LogUtilities.logFunctionEntrance(log,
                                                 column,
                                                 ordinal);
            }
            this.column = column;
            this.ordinal = ordinal;
        }

        /**
         * Gets a buffer of metadata for the column and data offset specified.
         *
         * @param output the buffer that will be populated with metadata
         * @param columnTag the column of metadata that is to be retrieved
         * @param dataOffset the offset that specifies where in the data buffer the reading of data starts
         * @param maxDataSize the size of the buffer (or, the size of the data that would be retrieved)
         * @throws ErrorException
         *   - If an error occurred while retrieving the data, or an invalid column was requested.
         */
        @Override
        public boolean getMetadata(MetadataSourceColumnTag columnTag, long dataOffset, long maxDataSize, DataWrapper output) throws ErrorException {
            if (LogUtilities.shouldLogLevel(LogLevel.TRACE, log)) {
                LogUtilities.logFunctionEntrance(log,
                                                 columnTag,
                                                 dataOffset,
                                                 maxDataSize,
                                                 output);
            }

            // String tags go through DSITypeUtilities.outputVarCharStringData with dataOffset and
            // maxDataSize and return its result, while numeric tags set the whole value and return
            // false.
            switch (columnTag) {
                case CATALOG_NAME:
                    return DSITypeUtilities.outputVarCharStringData(column.getCatalogName(), output, dataOffset, maxDataSize);
                case SCHEMA_NAME:
                    return DSITypeUtilities.outputVarCharStringData(column.getSchemaName(), output, dataOffset, maxDataSize);
                case TABLE_NAME:
                    return DSITypeUtilities.outputVarCharStringData(column.getTableName(), output, dataOffset, maxDataSize);
                case COLUMN_NAME:
                    return DSITypeUtilities.outputVarCharStringData(column.getName(), output, dataOffset, maxDataSize);
                case DATA_TYPE:
                    output.setSmallInt(column.getTypeMetadata().getType());
                    return false;
                case DATA_TYPE_NAME:
                    return DSITypeUtilities.outputVarCharStringData(column.getTypeMetadata().getTypeName(), output, dataOffset, maxDataSize);
                case COLUMN_SIZE:
                    // TypeUtilities.getColumnSize derives this from the type metadata together
                    // with the stored column length, while BUFFER_LENGTH below reports that length
                    // as is.
                    output.setInteger(TypeUtilities.getColumnSize(column.getTypeMetadata(), column.getColumnLength()));
                    return false;
                case BUFFER_LENGTH:
                    output.setInteger(column.getColumnLength());
                    return false;
                case DECIMAL_DIGITS:
                    output.setSmallInt(column.getTypeMetadata().getScale());
                    return false;
                case NUM_PREC_RADIX:
                    // Always reported as radix 10, whatever the column type.
                    output.setSmallInt(10);
                    return false;
                case NULLABLE:
                    // The code sent is the position of the value within the Nullable enum, with no
                    // separate lookup.
                    output.setSmallInt(column.getNullable().ordinal());
                    return false;
                case REMARKS:
                    // Remarks and column default are always written as null, whatever the database
                    // reported.
                    return DSITypeUtilities.outputVarCharStringData(null, output, dataOffset, maxDataSize);
                case COLUMN_DEF:
                    return DSITypeUtilities.outputVarCharStringData(null, output, dataOffset, maxDataSize);
                case SQL_DATA_TYPE: {
                        int sqlType = column.getTypeMetadata().getType();
                        // TypeUtilities maps the concise type stored in the type metadata to its
                        // verbose form.
                        output.setSmallInt(TypeUtilities.getVerboseTypeFromConciseType(sqlType));
                        return false;
                    }
                case SQL_DATETIME_SUB: {
                        int sqlType = column.getTypeMetadata().getType();
                        short datetimeSub = TypeUtilities.getIntervalCodeFromConciseType(sqlType);
                        // A zero code from getIntervalCodeFromConciseType is written as a SMALLINT
                        // NULL rather than 0; any other code is written as is.
                        if (0 == datetimeSub) {
                            output.setNull(Types.SMALLINT);
                        } else {
                            output.setSmallInt(datetimeSub);
                        }
                        return false;
                    }
                case CHAR_OCTET_LENGTH: {
                        int sqlType = column.getTypeMetadata().getType();
                        // Only character and binary types report an octet length, which is the
                        // stored column length; every other type gets an INTEGER NULL.
                        if (TypeUtilities.isCharacterOrBinaryType(sqlType)) {
                            output.setInteger(column.getColumnLength());
                        } else {
                            output.setNull(Types.INTEGER);
                        }
                        return false;
                    }
                case ORDINAL_POSITION:
                    output.setInteger(ordinal);
                    return false;
                case IS_NULLABLE: {
                        String s;
                        // NULLABLE maps to YES, NO_NULLS maps to NO, and any other Nullable value
                        // maps to an empty string.
                        if (column.getNullable() == Nullable.NULLABLE) {
                            s = "YES";
                        } else if (column.getNullable() == Nullable.NO_NULLS) {
                            s = "NO";
                        } else {
                            s = "";
                        }
                        return DSITypeUtilities.outputVarCharStringData(s, output, dataOffset, maxDataSize);
                    }
                case USER_DATA_TYPE: {
                    output.setSmallInt(0);
                    return false;
                }
                case IS_AUTOINCREMENT: {
                    // Both the autoincrement flag and the generated-column flag are always the
                    // empty string.
                    return DSITypeUtilities.outputVarCharStringData("", output, dataOffset, maxDataSize);
                }
                case IS_GENERATEDCOLUMN: {
                    return DSITypeUtilities.outputVarCharStringData("", output, dataOffset, maxDataSize);
                }
                default:
                    // Unknown tags raise METADATA_COLUMN_NOT_FOUND, with the tag name as the
                    // message argument.
                    throw UltraLight.createGeneralException(ULMessageKey.METADATA_COLUMN_NOT_FOUND.name(), columnTag.toString());
            }
        }
    }

    /**
     * super stores the engine before initializeColumnList runs, so the scan can reach the parent
     * connection.
     */
    public ULColumnsMetadataSource(ULDataEngine qsDataEngine, Map<MetadataSourceColumnTag, String> filterMap,
                                   String escapeChar,
                                   String identifierQuoteChar,
                                   boolean filterAsIdentifier) throws ErrorException {

        super(qsDataEngine, filterMap, escapeChar, identifierQuoteChar, filterAsIdentifier);
        if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, log)) {
            LogUtilities.logDebug(String.format("%s.<init>(%s, %s, %s, %s, %b)",
                                                this,
                                                qsDataEngine,
                                                filterMap,
                                                escapeChar,
                                                identifierQuoteChar,
                                                filterAsIdentifier),
                                  log);
        }

        initializeColumnList();
    }

    private void initializeColumnList() throws ErrorException {
        if (LogUtilities.shouldLogLevel(LogLevel.TRACE, log)) {
            LogUtilities.logFunctionEntrance(log);
        }

        // Assigned before the scan, so the cursor methods see an empty list rather than null when
        // nothing matches.
        metadataRowList = new ArrayList<>();

        // SQLUtils.getPattern turns each filter string into a regex; a null pattern is treated in
        // the loop as matching every value.
        Pattern catalogPattern = SQLUtils.getPattern(filterMap.get(MetadataSourceColumnTag.CATALOG_NAME),
                                                     escapeChar,
                                                     filterAsIdentifier);
        Pattern schemaPattern = SQLUtils.getPattern(filterMap.get(MetadataSourceColumnTag.SCHEMA_NAME),
                                                     escapeChar,
                                                     filterAsIdentifier);
        Pattern tablePattern = SQLUtils.getPattern(filterMap.get(MetadataSourceColumnTag.TABLE_NAME),
                                                    escapeChar,
                                                    filterAsIdentifier);
        Pattern columnPattern = SQLUtils.getPattern(filterMap.get(MetadataSourceColumnTag.COLUMN_NAME),
                                                    escapeChar,
                                                    filterAsIdentifier);

        ULConnection ulConn = (ULConnection) ulDateEngine.getParentStatement().getParentConnection();

        // Only the raw catalog filter is passed to the driver; the schema, table and column
        // arguments are null, so the regex checks in the loop below do the narrowing by those
        // names.
        try (ResultSet rs = ulConn.getJdbcConnection().getMetaData().getColumns(
                                                filterMap.get(MetadataSourceColumnTag.CATALOG_NAME),
                                                null,
                                                null,
                                                null)) {
            while (rs.next()) {
                String catalogName = rs.getString("TABLE_CAT");
                // Checks run in the order catalog, schema, table, column, and a row that fails one
                // is skipped before its later columns are read.
                if (catalogPattern != null && !catalogPattern.matcher(catalogName).matches()) {
                    continue;
                }
                String schemaName = rs.getString("TABLE_SCHEM");
                // Rows in a schema named SESSION in any letter case, such as session, are dropped
                // even when the schema pattern accepts them.
                if ((schemaPattern != null && !schemaPattern.matcher(schemaName).matches())
                    || "SESSION".equalsIgnoreCase(schemaName)) {
                    continue;
                }
                String tableName = rs.getString("TABLE_NAME");
                if (tablePattern != null && !tablePattern.matcher(tableName).matches()) {
                    continue;
                }
                String columnName = rs.getString("COLUMN_NAME");
                if (columnPattern != null && !columnPattern.matcher(columnName).matches()) {
                    continue;
                }
                // J2OUtils.toColumnMetadata converts the current result-set row, and the ordinal
                // comes from ORDINAL_POSITION, so positions keep the table's numbering. For
                // example, if a table has columns at positions 1 to 3 and the column filter keeps
                // only the third, the row gets ordinal 3.
                metadataRowList.add(new ColumnMetadataRow(J2OUtils.toColumnMetadata(rs), rs.getInt("ORDINAL_POSITION")));
            }
        } catch (SQLException | NumericOverflowException e) {
            // Both SQLException and NumericOverflowException are wrapped into an ErrorException
            // with the Database entry from the connection info; other exceptions pass through.
            throw UltraLight.createErrorException(e,
                                                  UltraLight.ERROR_GENERAL,
                                                  "Failed to get column metadata for database %s, caused by %s.",
                                                  ulConn.getConnectionInfo().get("Database"),
                                                  e.getClass().getName());
        }
    }
}
