/*
 * Stand-in for com.ralrerix.macmdmgr.Executor.ExecutorException, part of the command-manager executor (another
 * program of the maker, not available). Only the members the operations console calls are here,
 * written from those callers.
 */
package com.ralrerix.macmdmgr.Executor;

public class ExecutorException extends Exception {

    public ExecutorException(String message) {
        super(message);
    }

    public ExecutorException(String message, Throwable cause) {
        super(message, cause);
    }
}
