/*
 * Builds the result of a schemas-only metadata query. The constructor calls
 * DatabaseMetaData.getSchemas with the raw CATALOG_NAME filter and keeps rows whose catalog and
 * schema names fully match the filter patterns. It drops the SESSION schema and stores each
 * remaining row as a pair of catalog and schema names. The inherited cursor walks these rows, and
 * each row answers the CATALOG_NAME and SCHEMA_NAME tags. A SQLException during the scan becomes
 * an ErrorException that names the database.
 */
package com.norrirex.odbc.simba.metadata;

import com.norrirex.jdbc.SQLUtils;
import com.norrirex.odbc.simba.ULConnection;
import com.norrirex.odbc.simba.ULMessageKey;
import com.norrirex.odbc.simba.UltraLight;
import com.norrirex.odbc.simba.dataengine.ULDataEngine;
import com.simba.dsi.dataengine.utilities.DataWrapper;
import com.simba.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.simba.support.LogLevel;
import com.simba.support.LogUtilities;
import com.simba.support.exceptions.ErrorException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Metadata source class for schemas metadata.
 */
public class ULSchemaOnlyMetadataSource extends AULMetadataSource<ULSchemaOnlyMetadataSource.SchemaMetadataRow> {

    /**
     * Pairs a catalog name with a schema name, as read from one getSchemas row that passed the
     * filters.
     */
    class SchemaMetadataRow implements IMetadataRow {

        String catalogName;
        String schemaName;

        SchemaMetadataRow(String catalogName, String schemaName) {
            LogUtilities.logFunctionEntrance(log, catalogName, schemaName);
            this.catalogName = catalogName;
            this.schemaName = schemaName;
        }

        /**
         * Gets a buffer of metadata for the column and data offset specified.
         *
         * @param output the buffer that will be populated with metadata
         * @param columnTag the column of metadata that is to be retrieved
         * @param dataOffset the offset that specifies where in the data buffer the reading of data starts
         * @param maxDataSize the size of the buffer (or, the size of the data that would be retrieved)
         *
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

            switch (columnTag) {
                case CATALOG_NAME:
                    // Both names are set in full, ignoring dataOffset and maxDataSize, and the
                    // call returns false.
                    output.setVarChar(catalogName);
                    if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, log)) {
                        LogUtilities.logDebug(String.format("return catalog name: %s", catalogName), log);
                    }
                    return false;
                case SCHEMA_NAME:
                    output.setVarChar(schemaName);
                    if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, log)) {
                        LogUtilities.logDebug(String.format("return schema name: %s", schemaName), log);
                    }
                    return false;
                default:
                    // Any other tag, such as TABLE_NAME, raises METADATA_COLUMN_NOT_FOUND without
                    // naming the tag.
                    throw UltraLight.createGeneralException(ULMessageKey.METADATA_COLUMN_NOT_FOUND.name());
            }
        }
    }


    public ULSchemaOnlyMetadataSource(ULDataEngine qsDataEngine, Map<MetadataSourceColumnTag, String> filterMap,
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

        // Runs after super has stored the engine, filter map, escape character and identifier flag
        // that the scan reads.
        initializeSchemaList();
    }


    private void initializeSchemaList() throws ErrorException {
        if (LogUtilities.shouldLogLevel(LogLevel.TRACE, log)) {
            LogUtilities.logFunctionEntrance(log);
        }

        // Assigned before the scan, so the cursor methods find a list, possibly empty, rather than
        // null.
        metadataRowList = new ArrayList<>();

        Pattern catalogPattern = SQLUtils.getPattern(filterMap.get(MetadataSourceColumnTag.CATALOG_NAME),
                                                     escapeChar,
                                                     filterAsIdentifier);
        // A null pattern from SQLUtils.getPattern is treated below as accepting every name.
        Pattern schemaPattern = SQLUtils.getPattern(filterMap.get(MetadataSourceColumnTag.SCHEMA_NAME),
                                                    escapeChar,
                                                    filterAsIdentifier);
        // The cast reaches the JDBC connection and the connection info used in the error message.
        ULConnection ulConn = (ULConnection) ulDateEngine.getParentStatement().getParentConnection();

        // The schema pattern argument is null, which JDBC defines as not narrowing by schema, so
        // only the regex in the loop filters by schema.
        try (ResultSet rs = ulConn.getJdbcConnection().getMetaData().getSchemas(
                                                    filterMap.get(MetadataSourceColumnTag.CATALOG_NAME),
                                                    null)) {
            while (rs.next()) {
                // getSchemas names its catalog column TABLE_CATALOG, unlike the TABLE_CAT column
                // read from getCatalogs and getColumns.
                String catalogName = rs.getString("TABLE_CATALOG");
                if (catalogPattern != null && !catalogPattern.matcher(catalogName).matches()) {
                    continue;
                }
                String schemaName = rs.getString("TABLE_SCHEM");
                // A schema named SESSION in any letter case, such as Session, is skipped even when
                // the pattern accepts it or no pattern is set.
                if ((schemaPattern != null && !schemaPattern.matcher(schemaName).matches())
                        || "SESSION".equalsIgnoreCase(schemaName)) {
                    continue;
                }
                // Rows keep the order the driver returned them in; nothing here sorts them.
                metadataRowList.add(new SchemaMetadataRow(catalogName, schemaName));
            }
        } catch (SQLException e) {
            // Only SQLException is wrapped, with the Database entry from the connection info;
            // try-with-resources closes the result set first.
            throw UltraLight.createErrorException(e,
                                                  UltraLight.ERROR_GENERAL,
                                                  "Failed to get schema metadata for database %s, caused by %s.",
                                                  ulConn.getConnectionInfo().get("Database"),
                                                  e.getClass().getName());
        }
    }

}
