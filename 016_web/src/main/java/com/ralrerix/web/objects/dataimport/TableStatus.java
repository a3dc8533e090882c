package com.ralrerix.web.objects.dataimport;

/**
 * The execution status of one source table of a cube being published, with the error the server
 * gave for it.
 */
public class TableStatus {

    private String tableId;

    private EnumTableStateExecutionStatus status;

    private String errorMessage;

    private String errorCode;

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public EnumTableStateExecutionStatus getStatus() {
        return status;
    }

    public void setStatus(EnumTableStateExecutionStatus status) {
        this.status = status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
