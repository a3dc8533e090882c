/*
 * Serves a fixed set of thirteen SQL types as rows of a type-info result, one row per type,
 * through a forward-only cursor. The constructor fills m_dataTypes once. moveToNextRow then
 * advances m_currentIndex, resetting it to 0 on the first call after construction or closeCursor,
 * which the m_isFetching flag tracks. getMetadata reads the column asked for from the current row;
 * some columns come from stored fields and others are derived from the SQL type code through
 * TypeUtilities. Every public method logs a RuntimeException through the class's log4j logger and
 * rethrows it.
 */
package com.norrirex.odbc.simba.metadata;

import com.norrirex.odbc.simba.ULMessageKey;
import com.norrirex.odbc.simba.UltraLight;
import com.simba.dsi.dataengine.interfaces.IMetadataSource;
import com.simba.dsi.dataengine.utilities.DSITypeUtilities;
import com.simba.dsi.dataengine.utilities.DataWrapper;
import com.simba.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.simba.dsi.dataengine.utilities.Nullable;
import com.simba.dsi.dataengine.utilities.Searchable;
import com.simba.dsi.dataengine.utilities.TypeUtilities;
import com.simba.support.ILogger;
import com.simba.support.LogLevel;
import com.simba.support.LogUtilities;
import com.simba.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Type Info Metadata.
 *
 */
public class ULTypeInfoMetadataSource implements IMetadataSource 
{
    /**
     * This static log4j logger records only runtime exceptions, while the per-instance m_logger
     * receives trace-level entry logging.
     */
    private static final Logger LOGGER = Logger.getLogger(ULTypeInfoMetadataSource.class);

    /**
     * 
     * Simple wrapper on a type info row.
     * 
     */
    private static class TypeInfo 
    {
        /**
         * The defaults describe a plain type: nullable, not case sensitive, basic-predicate
         * searchable, no literal delimiters or create parameters, and all scale and flag values 0.
         * initializeDataTypes overrides only what differs per type.
         */
        public TypeInfo(int type, String typeName, int columnSize) 
        {
            m_sqlType = type;
            m_typeName = typeName;
            m_columnSize = columnSize;
            m_literalPrefix = null;
            m_literalSuffix = null;
            m_createParams = null;
            m_nullable = Nullable.NULLABLE;
            m_caseSensitive = false;
            m_searchable = Searchable.PREDICATE_BASIC;
            m_unsignedAttr = false;
            m_fixedPrecScale = 0;
            m_autoUnique = 0;
            m_minScale = 0;
            m_maxScale = 0;
        }

        
        public String m_typeName;
        public int m_sqlType;
        public int m_columnSize;
        public String m_literalPrefix;
        public String m_literalSuffix;
        public String m_createParams;
        /**
         * getMetadata sends this enum's ordinal as the NULLABLE value, so the declaration position
         * inside Nullable is what the caller receives.
         */
        public Nullable m_nullable;
        public boolean m_caseSensitive;
        public Searchable m_searchable;
        public boolean m_unsignedAttr;
        public short m_fixedPrecScale;
        /**
         * -1 here makes AUTO_UNIQUE report NULL for a numeric type; every type defined below keeps
         * the default 0.
         */
        public short m_autoUnique;
        public short m_minScale;
        public short m_maxScale;
    }
    
    /**
     * False means the next moveToNextRow starts again at index 0 instead of incrementing.
     */
    private boolean m_isFetching = false;
    /**
     * Index into m_dataTypes for the current row. It is also 0 before the first move, so
     * getMetadata then reads the first type; an index past the end makes the list access throw
     * IndexOutOfBoundsException, which getMetadata logs and rethrows.
     */
    private int m_currentIndex = 0;

    /**
     * List of data types supported by UltraLight.
     */
    ArrayList<TypeInfo> m_dataTypes = new ArrayList<TypeInfo>();

    /**
     * A logger for this metadata source.
     */
    private ILogger m_logger;


    /**
     * Constructor.
     * 
     * @param logger a logger
     */
    public ULTypeInfoMetadataSource(final ILogger logger) 
    {
        LogUtilities.logFunctionEntrance(logger, logger);
        m_logger  = logger;
        // The list is complete before any cursor method can run, and nothing changes it
        // afterwards.
        initializeDataTypes();
    }


    /**
     * Closing only ends the cursor, and an ErrorException from closeCursor is swallowed, so close
     * never throws a checked exception.
     */
    @Override
    public void close() 
    {
        try 
        {
            if (LogUtilities.shouldLogLevel(LogLevel.TRACE, m_logger)) 
            {
                LogUtilities.logFunctionEntrance(m_logger);
            }

            try 
            {
                closeCursor();
            } 
            catch (final ErrorException ignored) 
            {
            }
        } 
        catch (RuntimeException e)
        {
            LOGGER.error(String.format("ULTypeInfoMetadataSource.close() error, caused by exception '%s'.", e.getClass().getName()), e);
            throw e;
        }
    }

    /**
     * Only the flag is cleared and m_currentIndex keeps its value until the next moveToNextRow
     * sets it back to 0.
     */
    @Override
    public void closeCursor() throws ErrorException 
    {
        try 
        {
            if (LogUtilities.shouldLogLevel(LogLevel.TRACE, m_logger)) 
            {
                LogUtilities.logFunctionEntrance(m_logger);
            }
            
            m_isFetching = false;
        } 
        catch (RuntimeException e)
        {
            LOGGER.error(String.format("ULTypeInfoMetadataSource.closeCursor() error, caused by exception '%s'.", e.getClass().getName()), e);
            throw e;
        }
    }

    /**
     * String columns go through outputVarCharStringData, which honours offset and maxSize, and its
     * return value is passed back directly. Numeric columns set data, break, and reach the final
     * return false.
     */
    @Override
    public boolean getMetadata(
        MetadataSourceColumnTag metadataSourceColumnTag, 
        long offset,
        long maxSize,
        DataWrapper data) throws ErrorException 
    {
        try 
        {
            if (LogUtilities.shouldLogLevel(LogLevel.TRACE, m_logger)) 
            {
                LogUtilities.logFunctionEntrance(m_logger, metadataSourceColumnTag, offset, maxSize);
            }

            switch (metadataSourceColumnTag)
            {
                case DATA_TYPE_NAME:
                    return DSITypeUtilities.outputVarCharStringData(m_dataTypes.get(m_currentIndex).m_typeName, data, offset, maxSize);

                case DATA_TYPE:
                    data.setSmallInt(m_dataTypes.get(m_currentIndex).m_sqlType);
                    break;

                case COLUMN_SIZE:
                    data.setInteger(m_dataTypes.get(m_currentIndex).m_columnSize);
                    break;

                case LITERAL_PREFIX:
                    return DSITypeUtilities.outputVarCharStringData(m_dataTypes.get(m_currentIndex).m_literalPrefix, data, offset, maxSize);

                case LITERAL_SUFFIX:
                    return DSITypeUtilities.outputVarCharStringData(m_dataTypes.get(m_currentIndex).m_literalSuffix, data, offset, maxSize);

                case CREATE_PARAM:
                    return DSITypeUtilities.outputVarCharStringData(m_dataTypes.get(m_currentIndex).m_createParams, data, offset, maxSize);

                case NULLABLE:
                    // With the NULLABLE default on every type, each row reports the ordinal of
                    // Nullable.NULLABLE.
                    data.setSmallInt(m_dataTypes.get(m_currentIndex).m_nullable.ordinal());
                    break;

                case CASE_SENSITIVE:
                    if (m_dataTypes.get(m_currentIndex).m_caseSensitive) 
                    {
                        data.setSmallInt(1);
                    } 
                    else 
                    {
                        data.setSmallInt(0);
                    }
                    break;

                case SEARCHABLE:
                    // The Searchable enum's own int value is sent here, not its ordinal: CHAR,
                    // VARCHAR, WCHAR and WVARCHAR report SEARCHABLE and all other types
                    // PREDICATE_BASIC.
                    data.setSmallInt(m_dataTypes.get(m_currentIndex).m_searchable.getIntValue());
                    break;

                case UNSIGNED_ATTRIBUTE:
                    TypeInfo info = m_dataTypes.get(m_currentIndex);
                    // A type counts as numeric if any of the three TypeUtilities tests accepts it.
                    // CHAR or DATE therefore get NULL, while all numeric types defined here report
                    // 0, since none sets m_unsignedAttr.
                    if (!TypeUtilities.isApproximateNumericType(info.m_sqlType)
                            && !TypeUtilities.isExactNumericType(info.m_sqlType)
                            && !TypeUtilities.isIntegerType(info.m_sqlType)) 
                    {
                        // NULL for non-numeric types
                        data.setNull(Types.SMALLINT);
                    } 
                    else 
                    {
                        if (m_dataTypes.get(m_currentIndex).m_unsignedAttr) 
                        {
                            data.setSmallInt(1);
                        } 
                        else 
                        {
                            data.setSmallInt(0);
                        }
                    }
                    break;

                case FIXED_PREC_SCALE:
                    // Every type defined below keeps the default 0.
                    data.setSmallInt(m_dataTypes.get(m_currentIndex).m_fixedPrecScale);
                    break;

                case AUTO_UNIQUE:
                    info = m_dataTypes.get(m_currentIndex);
                    if (!TypeUtilities.isApproximateNumericType(info.m_sqlType)
                            && !TypeUtilities.isExactNumericType(info.m_sqlType)
                            && !TypeUtilities.isIntegerType(info.m_sqlType)) 
                    {
                        // NULL for non-numeric types
                        data.setNull(Types.SMALLINT);
                    } 
                    else 
                    {
                        // In practice numeric types report 0 and non-numeric types NULL, since no
                        // type sets -1.
                        if (-1 == m_dataTypes.get(m_currentIndex).m_autoUnique) 
                        {
                            // -1 marks the attribute as not applicable
                            data.setNull(Types.SMALLINT);
                        } 
                        else 
                        {
                            data.setSmallInt(m_dataTypes.get(m_currentIndex).m_autoUnique);
                        }
                    }
                    break;

                case LOCAL_TYPE_NAME:
                    // The local type name is the same string as DATA_TYPE_NAME.
                    return DSITypeUtilities.outputVarCharStringData(m_dataTypes.get(m_currentIndex).m_typeName, data, offset, maxSize);

                case MINIMUM_SCALE:
                    info = m_dataTypes.get(m_currentIndex);
                    // Exact numeric, integer, TIME and TIMESTAMP types report the stored minimum
                    // scale, which is 0 for all of them here. Other datetime types such as DATE
                    // get 0, and everything else, including REAL, DOUBLE and the character types,
                    // gets NULL.
                    if (TypeUtilities.isExactNumericType(info.m_sqlType)
                            || TypeUtilities.isIntegerType(info.m_sqlType)
                            || Types.TIME == info.m_sqlType
                            || Types.TIMESTAMP == info.m_sqlType) 
                    {
                        data.setSmallInt(m_dataTypes.get(m_currentIndex).m_minScale);
                    } 
                    else 
                    {
                        if (TypeUtilities.isDateTimeType(info.m_sqlType)) 
                        {
                            data.setSmallInt(0);
                        } 
                        else 
                        {
                            data.setNull(Types.SMALLINT);
                        }
                    }
                    break;

                case MAXIMUM_SCALE:
                    info = m_dataTypes.get(m_currentIndex);
                    // This follows the same three-way split as MINIMUM_SCALE: DECIMAL reports its
                    // stored 31, the other exact and integer types and TIME and TIMESTAMP report
                    // 0, DATE reports 0, and REAL, DOUBLE and the character types report NULL.
                    if (TypeUtilities.isExactNumericType(info.m_sqlType)
                            || TypeUtilities.isIntegerType(info.m_sqlType)
                            || Types.TIME == info.m_sqlType
                            || Types.TIMESTAMP == info.m_sqlType) 
                    {
                        data.setSmallInt(m_dataTypes.get(m_currentIndex).m_maxScale);
                    } 
                    else if (TypeUtilities.isDateTimeType(info.m_sqlType)) 
                    {
                        data.setSmallInt(0);
                    } 
                    else 
                    {
                        data.setNull(Types.SMALLINT);
                    }
                    break;
                    
                case SQL_DATA_TYPE:
                    int sqlType = m_dataTypes.get(m_currentIndex).m_sqlType;
                    // The verbose code is computed from the stored concise code by TypeUtilities
                    // rather than kept per type.
                    data.setSmallInt(TypeUtilities.getVerboseTypeFromConciseType(sqlType));
                    break;
                    
                case SQL_DATETIME_SUB:
                    info = m_dataTypes.get(m_currentIndex);
                    
                    // The subcode is derived from the concise type in the same way, so TypeInfo
                    // needs no field for it.
                    short datetimeSub = TypeUtilities.getIntervalCodeFromConciseType(info.m_sqlType);
                    
                    if (0 == datetimeSub)
                    {
                        // Set null if this is not a datetime or interval SQL type.
                        data.setNull(Types.SMALLINT);
                    }
                    else
                    {
                        // Set data type subcode if appropriate.
                        data.setSmallInt(datetimeSub);
                    }
                    break;
                    
                case NUM_PREC_RADIX:
                    info = m_dataTypes.get(m_currentIndex);
                    
                    // REAL and DOUBLE report radix 2, SMALLINT, INTEGER, BIGINT and DECIMAL report
                    // 10, and character and datetime types report NULL.
                    if (TypeUtilities.isApproximateNumericType(info.m_sqlType))
                    {
                        data.setInteger(2L);
                    }
                    else if (TypeUtilities.isExactNumericType(info.m_sqlType)
                            || TypeUtilities.isIntegerType(info.m_sqlType))
                    {
                        data.setInteger(10L);
                    }
                    else
                    {
                        data.setNull(Types.INTEGER);
                    }

                    break;
                    
                case INTERVAL_PRECISION:
                    // No support for interval types.
                    data.setNull(Types.SMALLINT);
                    break;
                    
                case USER_DATA_TYPE:
                    // Every type reports 0.
                    data.setSmallInt(0);
                    break;

                default:
                    // The message key is sent with the tag's name, so the error identifies which
                    // column was unsupported.
                    throw UltraLight.createGeneralException(ULMessageKey.METADATA_COLUMN_NOT_FOUND.name(), metadataSourceColumnTag.toString());
            }
        } 
        catch (RuntimeException e)
        {
            LOGGER.error(String.format("ULTypeInfoMetadataSource.getMetadata() error, caused by exception '%s'.", e.getClass().getName()), e);
            throw e;
        }
        // Only numeric-column cases reach this point; string cases have already returned.
        return false;
    }

    @Override
    public boolean hasMoreRows() throws ErrorException 
    {
        try 
        {
            if (LogUtilities.shouldLogLevel(LogLevel.TRACE, m_logger)) 
            {
                LogUtilities.logFunctionEntrance(m_logger);
            }

            // This looks one row ahead of the current index and ignores m_isFetching. With 13
            // types, index 11 gives 12 < 13, so true, while index 12 gives false; before the first
            // move, index 0 gives true.
            return ((m_currentIndex + 1) < m_dataTypes.size());
        } 
        catch (RuntimeException e)
        {
            LOGGER.error(String.format("ULTypeInfoMetadataSource.hasMoreRows() error, caused by exception '%s'.", e.getClass().getName()), e);
            throw e;
        }
    }

    @Override
    public boolean moveToNextRow() 
    {
        try 
        {
            if (LogUtilities.shouldLogLevel(LogLevel.TRACE, m_logger)) 
            {
                LogUtilities.logFunctionEntrance(m_logger);
            }
            // The first call after construction or closeCursor lands on row 0, and later calls
            // step forward. With 13 types, thirteen calls return true and the fourteenth returns
            // false, leaving the index at 13.
            if (m_isFetching) 
            {
                m_currentIndex++;
            } 
            else 
            {
                m_isFetching = true;
                m_currentIndex = 0;
            }
            return (m_currentIndex < m_dataTypes.size());
        } 
        catch (RuntimeException e)
        {
            LOGGER.error(String.format("ULTypeInfoMetadataSource.moveToNextRow() error, caused by exception '%s'.", e.getClass().getName()), e);
            throw e;
        }
    }
    /**
     * Define data types supported by UltraLight.
     */
    private void initializeDataTypes() 
    {
        if (LogUtilities.shouldLogLevel(LogLevel.TRACE, m_logger)) 
        {
            LogUtilities.logFunctionEntrance(m_logger);
        }

        // Rows are returned in the order they are added here.
        TypeInfo typeInfo = null;

        typeInfo = new TypeInfo(Types.SMALLINT, "SMALLINT", 5);
        m_dataTypes.add(typeInfo);

        typeInfo = new TypeInfo(Types.INTEGER, "INTEGER", 10);
        m_dataTypes.add(typeInfo);

        typeInfo = new TypeInfo(Types.BIGINT, "BIGINT", 19);
        m_dataTypes.add(typeInfo);

        typeInfo = new TypeInfo(Types.REAL, "REAL", 7);
        m_dataTypes.add(typeInfo);

        typeInfo = new TypeInfo(Types.DOUBLE, "DOUBLE", 15);
        m_dataTypes.add(typeInfo);

        // DECIMAL takes precision and scale when created; its maximum scale of 31 is what
        // MAXIMUM_SCALE reports, alongside a column size of 38.
        typeInfo = new TypeInfo(Types.DECIMAL, "DECIMAL", 38);
        typeInfo.m_createParams = "precision,scale";
        typeInfo.m_maxScale = 31;
        m_dataTypes.add(typeInfo);

        // Character types take a length, quote literals with single quotes, and are fully
        // searchable instead of basic-predicate only.
        typeInfo = new TypeInfo(Types.CHAR, "CHAR", 8000);
        typeInfo.m_literalPrefix = "'";
        typeInfo.m_literalSuffix = "'";
        typeInfo.m_searchable = (Searchable.SEARCHABLE);
        typeInfo.m_createParams = "length";
        m_dataTypes.add(typeInfo);

        typeInfo = new TypeInfo(Types.VARCHAR, "VARCHAR", 8000);
        typeInfo.m_literalPrefix = "'";
        typeInfo.m_literalSuffix = "'";
        typeInfo.m_searchable = (Searchable.SEARCHABLE);
        typeInfo.m_createParams = "length";
        m_dataTypes.add(typeInfo);

        // ODBC SQL_WCHAR
        typeInfo = new TypeInfo(-8, "WCHAR", 4000);
        // The wide types are set up like CHAR and VARCHAR except for the smaller column size of
        // 4000.
        typeInfo.m_literalPrefix = "'";
        typeInfo.m_literalSuffix = "'";
        typeInfo.m_searchable = (Searchable.SEARCHABLE);
        typeInfo.m_createParams = "length";
        m_dataTypes.add(typeInfo);

        // ODBC SQL_WVARCHAR
        typeInfo = new TypeInfo(-9, "WVARCHAR", 4000);
        typeInfo.m_literalPrefix = "'";
        typeInfo.m_literalSuffix = "'";
        typeInfo.m_searchable = (Searchable.SEARCHABLE);
        typeInfo.m_createParams = "length";
        m_dataTypes.add(typeInfo);

        // Datetime literals are quoted, but these types keep basic-predicate searchability and
        // take no create parameters.
        typeInfo = new TypeInfo(Types.DATE, "DATE", 10);
        typeInfo.m_literalPrefix = "'";
        typeInfo.m_literalSuffix = "'";
        m_dataTypes.add(typeInfo);

        typeInfo = new TypeInfo(Types.TIME, "TIME", 8);
        typeInfo.m_literalPrefix = "'";
        typeInfo.m_literalSuffix = "'";
        m_dataTypes.add(typeInfo);

        // TIMESTAMP keeps minimum and maximum scale 0, which MINIMUM_SCALE and MAXIMUM_SCALE
        // report through its explicit TIME/TIMESTAMP branch.
        typeInfo = new TypeInfo(Types.TIMESTAMP, "TIMESTAMP", 19);
        typeInfo.m_literalPrefix = "'";
        typeInfo.m_literalSuffix = "'";
        m_dataTypes.add(typeInfo);
    }
}
