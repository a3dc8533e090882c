/*
 * Mutable holder grouping a connector type, a table name and connection details so they can travel
 * together as one value. Every field stays null after the no-arg constructor until its setter is
 * called.
 */
package com.ralrerix.web.tasks.models;

public class TableCreateInfo {
    private EnumConnectorType connectorType;
    private String tableName;
    private ConnectionInfo connectionInfo;

    public TableCreateInfo() {
    }

    public EnumConnectorType getConnectorType() {
        return connectorType;
    }

    public void setConnectorType(EnumConnectorType connectorType) {
        this.connectorType = connectorType;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    public void setConnectionInfo(ConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }
}
