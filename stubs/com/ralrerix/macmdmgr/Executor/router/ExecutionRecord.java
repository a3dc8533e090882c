/*
 * Stand-in for com.ralrerix.macmdmgr.Executor.router.ExecutionRecord, part of the command-manager executor (another
 * program of the maker, not available). Only the members the operations console calls are here,
 * written from those callers.
 */
package com.ralrerix.macmdmgr.Executor.router;

/**
 * The outcome of one statement: the statement, whether it succeeded, and its result (text in the
 * requested format) or error message.
 */
public class ExecutionRecord {

    private final String mStatement;
    private final boolean mSuccess;
    private final Object mResult;
    private final String mMessage;

    public ExecutionRecord(String statement, boolean success, Object result, String message) {
        mStatement = statement;
        mSuccess = success;
        mResult = result;
        mMessage = message;
    }

    public String getStatement() {
        return mStatement;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public Object getResult() {
        return mResult;
    }

    public String getMessage() {
        return mMessage;
    }
}
