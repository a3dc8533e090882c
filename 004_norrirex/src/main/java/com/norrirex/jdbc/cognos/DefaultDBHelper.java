/*
 * Turns a type name with an optional "precision,scale" argument string into the text form of a
 * JdbcDataType. A name is looked up case-insensitively in a fixed table, the arguments are parsed,
 * and the type is built. The two protected hooks, for lookup and construction, let subclasses
 * change either step, while the final entry methods keep the parsing fixed.
 */
package com.norrirex.jdbc.cognos;

import com.norrirex.jdbc.JdbcDataType;

import java.sql.SQLException;
import java.util.TreeMap;

class DefaultDBHelper extends DatabaseHelper {

    /**
     * Built once when the class loads and shared by every instance, as the default lookup table
     * for getTypeByName.
     */
    static final TreeMap<String, Integer> DEFALT_TYPE_NAME_MAP = initDefaultTypeNameMap();

    private static TreeMap<String, Integer> initDefaultTypeNameMap() {
        try {
            // The case-insensitive comparator makes "varchar" and "VarChar" find the same entry as
            // "VARCHAR".
            TreeMap<String, Integer> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            m.put("SMALLINT", JdbcDataType.nameToType("SMALLINT"));
            m.put("INTEGER", JdbcDataType.nameToType("INTEGER"));
            m.put("BIGINT", JdbcDataType.nameToType("BIGINT"));
            m.put("REAL", JdbcDataType.nameToType("REAL"));
            // Some keys are aliases of other types: DOUBLE maps to FLOAT, WCHAR/WVARCHAR to
            // NCHAR/NVARCHAR, and NLONGVARCHAR to WLONGVARCHAR.
            m.put("DOUBLE", JdbcDataType.nameToType("FLOAT"));
            m.put("FLOAT", JdbcDataType.nameToType("FLOAT"));
            m.put("DECIMAL", JdbcDataType.nameToType("DECIMAL"));
            m.put("NUMERIC", JdbcDataType.nameToType("NUMERIC"));
            m.put("CHAR", JdbcDataType.nameToType("CHAR"));
            m.put("VARCHAR", JdbcDataType.nameToType("VARCHAR"));
            m.put("NCHAR", JdbcDataType.nameToType("NCHAR"));
            m.put("NVARCHAR", JdbcDataType.nameToType("NVARCHAR"));
            m.put("WCHAR", JdbcDataType.nameToType("NCHAR"));
            m.put("WVARCHAR", JdbcDataType.nameToType("NVARCHAR"));
            m.put("TEXT", JdbcDataType.nameToType("TEXT"));
            m.put("NTEXT", JdbcDataType.nameToType("NTEXT"));
            m.put("WTEXT", JdbcDataType.nameToType("WTEXT"));
            m.put("LONGVARCHAR", JdbcDataType.nameToType("LONGVARCHAR"));
            m.put("NLONGVARCHAR", JdbcDataType.nameToType("WLONGVARCHAR"));
            m.put("WLONGVARCHAR", JdbcDataType.nameToType("WLONGVARCHAR"));
            m.put("DATE", JdbcDataType.nameToType("DATE"));
            m.put("TIME", JdbcDataType.nameToType("TIME"));
            m.put("TIMESTAMP", JdbcDataType.nameToType("TIMESTAMP"));
            return m;
        } catch (SQLException ex) {
            // A failed name resolution stops the class from loading instead of leaving a partly
            // filled table.
            throw new ExceptionInInitializerError(ex);
        }
    }

    @Override
    final String getTypeByTypeName(String typeName, String args) throws SQLException {
        // The lookup goes through the overridable hook, so a subclass table or rule applies here
        // too.
        Integer type = getTypeByName(typeName);
        if (type == null) {
            throw new SQLException(String.format("Invalid data type name %s.", typeName));
        }
        int precision = 0;
        int scale = 0;
        // Null args means precision 0 and scale 0. "10, 2" gives 10 and 2, and parts after the
        // second are ignored. A non-numeric part throws NumberFormatException, not SQLException.
        if (args != null) {
            String[] parts = args.split(",");
            if (parts.length > 0) {
                precision = Integer.parseInt(parts[0].trim());
                if (parts.length > 1) {
                    scale = Integer.parseInt(parts[1].trim());
                }
            } else {
                // Reached only when split yields no parts, as for args ",". An empty args string
                // yields one empty part, so parseInt throws instead.
                throw new SQLException(String.format("Invalid SQL type %s(%s)", typeName, args));
            }
        }
        return getType(type, precision, scale).toString();
    }

    @Override
    final String getTypeBySqlTypeName(String sqlTypeName, String args) throws SQLException {
        if (sqlTypeName != null && sqlTypeName.toUpperCase().startsWith("SQL_") && sqlTypeName.length() >= 4) {
            // For example "sql_decimal" with "8,3" drops the prefix and resolves "decimal" as
            // DECIMAL(8,3). A bare "SQL_" leaves an empty name and fails the lookup.
            return getTypeByTypeName(sqlTypeName.substring(4), args);
        }
        throw new SQLException(String.format("Invalid SQL type name %s.", sqlTypeName));
    }

    /**
     * Subclasses may override this to change or add name mappings. A null result means the name is
     * unknown.
     */
    protected Integer getTypeByName(String typeName) throws SQLException {
        return DEFALT_TYPE_NAME_MAP.get(typeName);
    }

    protected JdbcDataType getType(Integer type, int precision, int scale) throws SQLException {
        return JdbcDataType.createDataType(type, precision, scale);
    }
}
