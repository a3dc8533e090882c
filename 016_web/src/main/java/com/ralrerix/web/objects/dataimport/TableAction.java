package com.ralrerix.web.objects.dataimport;

/**
 * What a model synchronization or a cube publication does with one source table: the table, how it
 * is refreshed, the execution action the server takes on it and whether it holds fresh data. A null
 * refresh type, action or fresh data flag leaves that part to the server.
 */
public class TableAction {

    /**
     * How a table is refreshed, as the server's refresh type code.
     */
    public static final class RefreshType {

        private final int value;

        public RefreshType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * The execution action taken on a table, as the server's execution flag code.
     */
    public static final class Action {

        private final int value;

        public Action(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    private final String tableId;

    private final RefreshType refreshType;

    private final Action tableAction;

    private final Boolean hasFreshData;

    public TableAction(String tableId, RefreshType refreshType, Action tableAction, Boolean hasFreshData) {
        this.tableId = tableId;
        this.refreshType = refreshType;
        this.tableAction = tableAction;
        this.hasFreshData = hasFreshData;
    }

    public String getTableId() {
        return tableId;
    }

    public RefreshType getRefreshType() {
        return refreshType;
    }

    public Action getTableAction() {
        return tableAction;
    }

    public Boolean getHasFreshData() {
        return hasFreshData;
    }
}
