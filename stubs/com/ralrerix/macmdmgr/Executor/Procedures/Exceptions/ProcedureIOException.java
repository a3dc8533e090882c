/*
 * Stand-in for com.ralrerix.macmdmgr.Executor.Procedures.Exceptions.ProcedureIOException, part of the command-manager executor (another
 * program of the maker, not available). Only the members the operations console calls are here,
 * written from those callers.
 */
package com.ralrerix.macmdmgr.Executor.Procedures.Exceptions;

/**
 * A procedure file could not be read; the message is a resource key with its arguments.
 */
public class ProcedureIOException extends Exception {

    private final String[] mArguments;

    public ProcedureIOException(String messageKey, Throwable cause, String[] arguments) {
        super(messageKey, cause);
        mArguments = arguments == null ? new String[0] : arguments.clone();
    }
}
