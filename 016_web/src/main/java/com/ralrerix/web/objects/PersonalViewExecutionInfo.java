package com.ralrerix.web.objects;

/**
 * What is sent with and learnt from the execution of a document through a personal view: whether
 * smart execution was asked for, and whether the server applied the personal view's
 * manipulations only partially. The document server call fills in the second.
 */
public class PersonalViewExecutionInfo {

    private final boolean smartExecutionEnabled;

    private boolean partialExecution;

    public PersonalViewExecutionInfo(boolean isSmartExecutionEnabled) {
        this.smartExecutionEnabled = isSmartExecutionEnabled;
    }

    /**
     * @return true when smart execution was asked for
     */
    public boolean isSmartExecutionEnabled() {
        return this.smartExecutionEnabled;
    }

    /**
     * @return true when the server applied the personal view's manipulations only partially
     */
    public boolean getIsPartialExecution() {
        return this.partialExecution;
    }

    /**
     * Records whether the server applied the personal view's manipulations only partially.
     * @param partialExecution true for a partial execution
     */
    public void setIsPartialExecution(boolean partialExecution) {
        this.partialExecution = partialExecution;
    }
}
