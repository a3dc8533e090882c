/*
 * Specializes the JDBC catalog to build a SqlTable as its system table and SqlColumn columns; the
 * X and database columns are rebuilt from the name and data type that the base class creates.
 */
package com.norrirex.server.sql;

import com.norrirex.jdbc.JdbcCatalog;
import com.norrirex.jdbc.JdbcColumn;
import com.norrirex.jdbc.JdbcTable;

import java.sql.SQLException;

class SqlCatalog extends JdbcCatalog<SqlColumn> {
    private static final long serialVersionUID = 1L;

    SqlCatalog(String con) throws SQLException {
        super(con);
    }
    
    protected JdbcTable<SqlColumn> createSystemTable() throws SQLException {
        return new SqlTable();
    }
    
    protected SqlColumn createXColumn() throws SQLException {
        JdbcColumn c = super.createXColumn();
        // The rebuilt column has no table, even if the base column had one.
        return new SqlColumn(null, c.getName(), c.getDataType());
    }
    
    protected SqlColumn createDatabaseColumn() throws SQLException {
        JdbcColumn c = super.createDatabaseColumn();
        return new SqlColumn(null, c.getName(), c.getDataType());
    }
}
