package com.norrirex.server.sql;

import com.norrirex.jdbc.JdbcColumn;
import com.norrirex.jdbc.JdbcDataType;

import java.sql.SQLException;

class SqlColumn extends JdbcColumn {
    private static final long serialVersionUID = 1L;
    private SqlDataType sqlType;

    SqlColumn() { }

    /**
     * The SqlDataType is derived from the JDBC type code, so it always agrees with the data type
     * passed in.
     */
    SqlColumn(SqlTable table, String name, JdbcDataType jdType) throws SQLException {
        super(table, name, null, jdType);
        sqlType = SqlDataType.fromJdbcType(jdType.getType());
    }

    /**
     * A nonzero precision wins over length: precision 10 with length 20 gives a data type of size
     * 10; precision 0 uses length 20.
     */
    SqlColumn(SqlTable table, String name, SqlDataType sqlType, int length, int precision, int scale) throws SQLException {
        super(table, name, null, JdbcDataType.createDataType(sqlType.getJdbcType(), (precision == 0 ? length : precision), scale));
        this.sqlType = sqlType;
    }

    /**
     * The copy has no table, and its SqlDataType is derived again from the copied data type.
     */
    public JdbcColumn copy() throws SQLException {
        return new SqlColumn(null, this.name, this.dataType.copy());
    }

    SqlDataType getSqlType() {
        return this.sqlType;
    }

    /**
     * Prints as table."name" AS "label" (dataType, sqlType), with the table prefix dropped when
     * the column has no table.
     */
    public String toString() {
        return String.format("%s\"%s\" AS \"%s\" (%s, %s)", (this.table == null ? "" : (this.table.toString() + ".")), this.name, this.label, this.dataType, this.sqlType);
    }
}
