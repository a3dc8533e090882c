/*
 * Builds a read-only Simba column description from the current row of a JDBC column-metadata
 * result set. The row is read by the standard getColumns labels such as DATA_TYPE, COLUMN_SIZE and
 * NULLABLE. The caller must position the cursor on a row first, because one call covers one
 * column.
 */
package com.norrirex.odbc.simba;

import com.simba.dsi.dataengine.utilities.ColumnMetadata;
import com.simba.dsi.dataengine.utilities.Nullable;
import com.simba.dsi.dataengine.utilities.Searchable;
import com.simba.dsi.dataengine.utilities.TypeMetadata;
import com.simba.dsi.dataengine.utilities.TypeUtilities;
import com.simba.dsi.dataengine.utilities.Updatable;
import com.simba.dsi.exceptions.NumericOverflowException;
import com.simba.support.exceptions.ErrorException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class J2OUtils
{
    public static ColumnMetadata toColumnMetadata( ResultSet rs ) throws SQLException, NumericOverflowException, ErrorException
    {
        int type = rs.getInt( "DATA_TYPE" );
        // JDBC NCHAR (-15) is mapped to the ODBC wide character type (-8)
        if (type == -15) {
            type = -8;
        }

        TypeMetadata oDataType = com.simba.dsi.dataengine.utilities.TypeMetadata.createTypeMetadata(type);
        // Casting to short wraps large sizes; a COLUMN_SIZE of 70000 becomes 4464. A NULL
        // COLUMN_SIZE or DECIMAL_DIGITS reads as 0 through getInt.
        oDataType.setPrecision((short) rs.getInt("COLUMN_SIZE"));
        oDataType.setScale((short) rs.getInt("DECIMAL_DIGITS"));
        ColumnMetadata oColumn = new ColumnMetadata(oDataType);
        // Label and name both come from COLUMN_NAME, so the two are always equal.
        oColumn.setLabel(rs.getString("COLUMN_NAME"));
        oColumn.setName(rs.getString("COLUMN_NAME"));
        oColumn.setTableName(rs.getString("TABLE_NAME"));
        oColumn.setSchemaName(rs.getString("TABLE_SCHEM"));
        oColumn.setCatalogName(rs.getString("TABLE_CAT"));
        oColumn.setUpdatable(Updatable.READ_ONLY);

        // SQL type codes: character and date/time types, then numeric types
        switch (oDataType.getType()) {
            case -15:
            case -9:
            case 1:
            case 12:
            case 91:
            case 92:
            case 93:
                oColumn.setSearchable(Searchable.SEARCHABLE);
                break;
            case -5:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                oColumn.setSearchable(Searchable.PREDICATE_BASIC);
                break;
            default:
                oColumn.setSearchable(Searchable.PREDICATE_NONE);
                break;
        }

        int nullable = rs.getInt("NULLABLE");

        // 1 (columnNullable) maps to NULLABLE and 0 (columnNoNulls) to NO_NULLS. Any other value,
        // such as 2 for unknown, maps to UNKNOWN.
        oColumn.setNullable(nullable == ResultSetMetaData.columnNullable ? Nullable.NULLABLE : nullable == ResultSetMetaData.columnNoNulls ? Nullable.NO_NULLS : Nullable.UNKNOWN);
        // Only character and binary types report a length, which is their precision; every other
        // type reports 0.
        oColumn.setColumnLength(TypeUtilities.isCharacterOrBinaryType(oDataType.getType()) ? oDataType.getPrecision() : 0);
        // A null or "NO" IS_AUTOINCREMENT gives false; "yes" in any case gives true.
        oColumn.setAutoUnique("YES".equalsIgnoreCase(rs.getString("IS_AUTOINCREMENT")));
        oColumn.setCaseSensitive(false);

        return oColumn;
    }
}
