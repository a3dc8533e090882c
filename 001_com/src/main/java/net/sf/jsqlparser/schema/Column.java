/*
 * #%L
 * JSQLParser library
 * %%
 * Copyright (C) 2004 - 2013 JSQLParser
 * %%
 * This program is free software: you can redistribute it and/or modify
 * it under the terms of the GNU Lesser General Public License as 
 * published by the Free Software Foundation, either version 2.1 of the 
 * License, or (at your option) any later version.
 * 
 * This program is distributed in the hope that it will be useful,
 * but WITHOUT ANY WARRANTY; without even the implied warranty of
 * MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the
 * GNU General Lesser Public License for more details.
 * 
 * You should have received a copy of the GNU General Lesser Public 
 * License along with this program.  If not, see
 * <http://www.gnu.org/licenses/lgpl-2.1.html>.
 * #L%
 */
package net.sf.jsqlparser.schema;

import java.util.HashMap;
import java.util.Map;

import com.norrirex.jdbc.JdbcDataType;

import net.sf.jsqlparser.expression.*;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;

/**
 * A column. It can have the table name it belongs to.
 * <p>
 * The JSQLParser 0.9.5 class with the project's members: the column's JDBC data type and named
 * properties set by the catalogs (column type, id, usage...), and {@link #copy()}. This class is
 * found before the one in the jsqlparser jar, so the parser creates it too.
 */
public final class Column extends ASTNodeAccessImpl implements Expression, MultiPartName {

    private Table table;
    private String columnName;
    private JdbcDataType jdbcDataType;
    private Map<String, Object> properties;

    public Column() {
    }

    public Column(Table table, String columnName) {
        setTable(table);
        setColumnName(columnName);
    }

    public Column(Table table, String columnName, JdbcDataType jdbcDataType) {
        this(table, columnName);
        setJdbcDataType(jdbcDataType);
    }

    public Column(String columnName) {
        this(null, columnName);
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String string) {
        columnName = string;
    }

    public JdbcDataType getJdbcDataType() {
        return jdbcDataType;
    }

    public void setJdbcDataType(JdbcDataType jdbcDataType) {
        this.jdbcDataType = jdbcDataType;
    }

    public Object getProperty(String name) {
        return (properties == null) ? null : properties.get(name);
    }

    public void setProperty(String name, Object value) {
        if (properties == null) {
            properties = new HashMap<String, Object>();
        }
        properties.put(name, value);
    }

    /**
     * A copy with its own table, data type and properties, so renaming the copy's table leaves
     * this column unchanged. The property values themselves are shared.
     */
    public Column copy() {
        Column c = new Column(table == null ? null : table.copy(), columnName,
                jdbcDataType == null ? null : jdbcDataType.copy());
        if (properties != null) {
            c.properties = new HashMap<String, Object>(properties);
        }
        return c;
    }

    @Override
    public String getFullyQualifiedName() {
        StringBuilder fqn = new StringBuilder();

        if (table != null) {
            fqn.append(table.getFullyQualifiedName());
        }
        if (fqn.length()>0) {
            fqn.append('.');
        }
        if (columnName != null) {
            fqn.append(columnName);
        }
        return fqn.toString();
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public String toString() {
        return getFullyQualifiedName();
    }
}
