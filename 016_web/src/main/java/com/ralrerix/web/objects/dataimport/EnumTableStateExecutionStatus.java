package com.ralrerix.web.objects.dataimport;

/**
 * The execution state of a source table while its cube is published, as the status attribute of
 * the table element of the server's status XML names it.
 */
public enum EnumTableStateExecutionStatus {

    READY("ready"),
    RUNNING("running"),
    COMPLETED("completed"),
    ERROR("error");

    private final String strValue;

    EnumTableStateExecutionStatus(String strValue) {
        this.strValue = strValue;
    }

    /**
     * Returns the state the status text names (case ignored), or null for an empty or unknown text.
     */
    public static EnumTableStateExecutionStatus strValueToEnum(String value) {
        if (value != null) {
            for (EnumTableStateExecutionStatus status : values()) {
                if (status.strValue.equalsIgnoreCase(value.trim())) {
                    return status;
                }
            }
        }
        return null;
    }
}
