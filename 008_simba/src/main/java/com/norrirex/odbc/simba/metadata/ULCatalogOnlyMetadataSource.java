/*
 * Builds the result of a catalogs-only metadata query. The constructor reads every catalog that
 * DatabaseMetaData.getCatalogs reports on the JDBC connection and keeps those whose name fully
 * matches the CATALOG_NAME filter pattern. It stores each kept name as a row. The inherited cursor
 * then walks these rows, and each row answers only the CATALOG_NAME tag. Filtering happens in this
 * loop rather than in the JDBC call, and a SQLException while reading becomes an ErrorException
 * that names the database.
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
 * Metadata source class for catalogs metadata.
 */
public class ULCatalogOnlyMetadataSource extends AULMetadataSource<ULCatalogOnlyMetadataSource.CatalogMetadataRow> {

    /**
     * Holds one catalog name; initializeCatalogList creates one only for each name that passed the
     * filter.
     */
    class CatalogMetadataRow implements IMetadataRow {

        String catalogName;

        CatalogMetadataRow(String catalogName) {
            if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, log)) {
                LogUtilities.logDebug(String.format("%s.<init>(%s)", this, catalogName), log);
            }
            this.catalogName = catalogName;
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
                    // Sets the whole name regardless of dataOffset and maxDataSize, then returns
                    // false.
                    output.setVarChar(catalogName);
                    if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, log)) {
                        LogUtilities.logDebug(String.format("return catalog name: %s", catalogName), log);
                    }
                    return false;
                default:
                    // Any tag other than CATALOG_NAME, such as SCHEMA_NAME, is rejected; unlike
                    // the columns source, the tag is not passed into the message.
                    throw UltraLight.createGeneralException(ULMessageKey.METADATA_COLUMN_NOT_FOUND.name());
            }
        }
    }


    public ULCatalogOnlyMetadataSource(ULDataEngine ulDataEngine,
                                       Map<MetadataSourceColumnTag, String> filterMap,
                                       String escapeChar,
                                       String identifierQuoteChar,
                                       boolean filterAsIdentifier) throws ErrorException {

        super(ulDataEngine, filterMap, escapeChar, identifierQuoteChar, filterAsIdentifier);
        if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, log)) {
            LogUtilities.logDebug(String.format("%s.<init>(%s, %s, %s, %s, %b)",
                                                this,
                                                ulDataEngine,
                                                filterMap,
                                                escapeChar,
                                                identifierQuoteChar,
                                                filterAsIdentifier),
                                  log);
        }

        // Runs last in the constructor, after super has set the engine, filterMap, escapeChar and
        // filterAsIdentifier that this method reads.
        initializeCatalogList();
    }

    /**
     * Initalizes the metadataRowList with all the catalogs found at the source
     */
    private void initializeCatalogList() throws ErrorException {

        if (LogUtilities.shouldLogLevel(LogLevel.TRACE, log)) {
            LogUtilities.logFunctionEntrance(log);
        }
        // Assigned before the scan, so the inherited cursor methods find a list even when no
        // catalog passes the filter.
        metadataRowList = new ArrayList<>();

        // SQLUtils.getPattern turns the filter string into a regex using escapeChar and
        // filterAsIdentifier; a null pattern is treated below as accepting every name.
        Pattern catalogPattern = SQLUtils.getPattern(filterMap.get(MetadataSourceColumnTag.CATALOG_NAME),
                                                     escapeChar,
                                                     filterAsIdentifier);

        // The parent connection is cast to ULConnection to reach its JDBC connection and the
        // connection info used in the error message.
        ULConnection ulConn = (ULConnection) ulDateEngine.getParentStatement().getParentConnection();

        // Try-with-resources closes the result set whether the loop finishes or throws.
        try (ResultSet rs = ulConn.getJdbcConnection().getMetaData().getCatalogs()) {
            while (rs.next()) {
                String catalogName = rs.getString("TABLE_CAT");
                // matches() requires the whole name to fit the pattern, so a pattern that fits
                // only part of a name, such as its prefix, skips the row.
                if (catalogPattern != null && !catalogPattern.matcher(catalogName).matches()) {
                    continue;
                }
                metadataRowList.add(new CatalogMetadataRow(catalogName));
            }
        } catch (SQLException e) {
            // Only SQLException is wrapped, with the Database entry from the connection info in
            // the message; other exceptions leave the constructor unwrapped.
            throw UltraLight.createErrorException(e,
                                                  UltraLight.ERROR_GENERAL,
                                                  "Failed to get catalogs only metadata for database %s, caused by %s.",
                                                  ulConn.getConnectionInfo().get("Database"),
                                                  e.getClass().getName());
        }
    }
}
