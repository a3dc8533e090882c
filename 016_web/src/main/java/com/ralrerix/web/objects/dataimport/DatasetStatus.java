package com.ralrerix.web.objects.dataimport;

import java.util.List;

/**
 * The status of a cube instance being published: the instance, its execution status (-1 when the
 * server answered with per-table errors) and the status of each of its tables, if the server gave
 * them.
 */
public class DatasetStatus {

    private String instanceId;

    private int status;

    private List<TableStatus> tableStatus;

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<TableStatus> getTableStatus() {
        return tableStatus;
    }

    public void setTableStatus(List<TableStatus> tableStatus) {
        this.tableStatus = tableStatus;
    }
}
