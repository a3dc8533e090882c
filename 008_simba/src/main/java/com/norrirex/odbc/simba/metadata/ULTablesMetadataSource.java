/*
 * Builds a list of table rows when the object is created, using the JDBC connection's
 * DatabaseMetaData.getTables, and then serves each row's values by column tag. The constructor
 * calls initializeTableList, which turns the catalog, schema and table filters from the inherited
 * filterMap into patterns. It requests every table unfiltered, drops rows that fail a pattern or
 * sit in the SESSION schema, and stores the rest in the inherited metadataRowList. Each stored
 * TableMetadataRow then answers getMetadata for five column tags.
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
 * Tables Metadata.
 *
 */
@SuppressWarnings("cast")
public class ULTablesMetadataSource extends AULMetadataSource<ULTablesMetadataSource.TableMetadataRow>
{
    /**
     * All fetching happens here, so a failing getTables or result-set read shows up as an
     * ErrorException from construction, not on a later row access.
     */
    public ULTablesMetadataSource(
        ULDataEngine qsDataEngine,
        Map<MetadataSourceColumnTag, String> filterMap,
        String escapeChar,
        String identifierQuoteChar,
        boolean filterAsIdentifier) throws ErrorException
    {
        super(qsDataEngine, filterMap, escapeChar, identifierQuoteChar, filterAsIdentifier);
        // The super call has already run, which matters because initializeTableList reads the
        // inherited filterMap, escapeChar, filterAsIdentifier and ulDateEngine fields.
        LogUtilities.logFunctionEntrance(log, qsDataEngine, filterMap, escapeChar, identifierQuoteChar, filterAsIdentifier);
        initializeTableList();
    }

    /**
     * One getTables row; each string is stored as the driver returned it, so any of them may be
     * null.
     */
    class TableMetadataRow implements IMetadataRow
    {
        String catalogName;
        String schemaName;
        String tableName;
        String tableType;
        String remarks;

        TableMetadataRow(String catalogName,
                String schemaName,
                String tableName,
                String tableType,
                String remarks)
        {
            LogUtilities.logFunctionEntrance(ULTablesMetadataSource.this.log, catalogName, schemaName, tableName, tableType, remarks);
            this.catalogName = catalogName;
            this.schemaName = schemaName;
            this.tableName = tableName;
            this.tableType = tableType;
            this.remarks = remarks;
        }

        /**
         * Every supported tag writes the whole stored string as a VARCHAR, ignoring offset and
         * maxSize, and the method returns false whatever the value's length.
         */
        @Override
        public boolean getMetadata(MetadataSourceColumnTag metadataSourceColumnTag, long offset, long maxSize, DataWrapper data)  throws ErrorException
        {
            if (LogUtilities.shouldLogLevel(LogLevel.TRACE, ULTablesMetadataSource.this.log))
            {
                LogUtilities.logFunctionEntrance(ULTablesMetadataSource.this.log, metadataSourceColumnTag, offset, maxSize, data);
            }

            switch (metadataSourceColumnTag)   // NOSONAR for switch case
            {

                case CATALOG_NAME:
                    data.setVarChar(catalogName);
                    if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, ULTablesMetadataSource.this.log))
                    {
                        LogUtilities.logDebug(String.format("return catalog name: %s", catalogName), ULTablesMetadataSource.this.log);
                    }
                    break;

                case SCHEMA_NAME:
                    data.setVarChar(schemaName);
                    if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, ULTablesMetadataSource.this.log))
                    {
                        LogUtilities.logDebug(String.format("return schema name: %s", schemaName), ULTablesMetadataSource.this.log);
                    }
                    break;

                case TABLE_NAME:
                    data.setVarChar(tableName);
                    if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, ULTablesMetadataSource.this.log))
                    {
                        LogUtilities.logDebug(String.format("return table name: %s", tableName), ULTablesMetadataSource.this.log);
                    }
                    break;

                case TABLE_TYPE:
                    data.setVarChar(tableType);
                    if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, ULTablesMetadataSource.this.log))
                    {
                        LogUtilities.logDebug(String.format("return table type: %s", tableType), ULTablesMetadataSource.this.log);
                    }
                    break;

                case REMARKS:
                    data.setVarChar(remarks);
                    if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, ULTablesMetadataSource.this.log))
                    {
                        LogUtilities.logDebug(String.format("return remarks: %s", remarks), ULTablesMetadataSource.this.log);
                    }
                    break;

                // Any tag other than these five, such as a type-info column, ends in a general
                // error.
                default:
                    throw UltraLight.createGeneralException(ULMessageKey.METADATA_COLUMN_NOT_FOUND.name());
            }

            return false;
        }
    }

    private void initializeTableList() throws ErrorException
    {
        if (LogUtilities.shouldLogLevel(LogLevel.TRACE, ULTablesMetadataSource.this.log))
        {
            LogUtilities.logFunctionEntrance(log);
        }

        // A fresh list is built on every call, so rows are never appended to an older list.
        metadataRowList = new ArrayList<>();

        // Each filter may yield a null pattern, and the checks below treat null as matching every
        // value in that column.
        Pattern catalogPattern = SQLUtils.getPattern(filterMap.get(MetadataSourceColumnTag.CATALOG_NAME), escapeChar, filterAsIdentifier);
        Pattern schemaPattern = SQLUtils.getPattern(filterMap.get(MetadataSourceColumnTag.SCHEMA_NAME), escapeChar, filterAsIdentifier);
        Pattern tablePattern = SQLUtils.getPattern(filterMap.get(MetadataSourceColumnTag.TABLE_NAME), escapeChar, filterAsIdentifier);

        // The connection is reached through the data engine's parent statement, then cast to
        // ULConnection to get the underlying JDBC connection.
        ULConnection ulConn = ((ULConnection)ulDateEngine.getParentStatement().getParentConnection());
        // All arguments are null, so the driver is not asked to narrow anything and all filtering
        // happens in this loop; try-with-resources closes the result set even when a SQLException
        // ends the loop.
        try (ResultSet rs = ulConn.getJdbcConnection().getMetaData().getTables(null, null, null, null))
        {
            while(rs.next())
            {
                String catalogName = rs.getString("TABLE_CAT");
                // The checks run in the order catalog, schema, table, so later columns are never
                // read for a row that an earlier pattern rejects.
                if (catalogPattern != null && !catalogPattern.matcher(catalogName).matches())
                {
                    continue;
                }

                String schemaName = rs.getString("TABLE_SCHEM");
                if (schemaPattern != null && !schemaPattern.matcher(schemaName).matches())
                {
                    continue;
                }
                // Skip the SESSION schema.
                if ("SESSION".equalsIgnoreCase(schemaName))
                {
                    // The test ignores case, so a schema named session or Session is dropped as
                    // well, even when the schema pattern accepted it.
                    continue;
                }


                String tableName = rs.getString("TABLE_NAME");
                if (tablePattern != null && !tablePattern.matcher(tableName).matches())
                {
                    continue;
                }

                // Type and remarks are copied without filtering, and filterMap entries for any
                // other tag are not consulted here.
                String tableType = rs.getString("TABLE_TYPE");
                String remarks = rs.getString("REMARKS");
                metadataRowList.add(new ULTablesMetadataSource.TableMetadataRow(catalogName, schemaName, tableName, tableType, remarks));
            }
            
        } 
        catch (SQLException e)
        {
            // The SQLException is wrapped with the connection's Database setting and the
            // exception's class name, and passed on as the cause.
            throw UltraLight.createErrorException(e,UltraLight.ERROR_GENERAL,
                "Failed to get tables metadata for database %s, caused by %s.", ulConn.getConnectionInfo().get("Database"), e.getClass().getName());
        }

    }// end [init Table Metadata]
}
