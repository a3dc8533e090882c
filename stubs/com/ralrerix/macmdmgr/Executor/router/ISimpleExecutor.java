/*
 * Stand-in for com.ralrerix.macmdmgr.Executor.router.ISimpleExecutor, part of the command-manager executor (another
 * program of the maker, not available). Only the members the operations console calls are here,
 * written from those callers.
 */
package com.ralrerix.macmdmgr.Executor.router;

import com.ralrerix.macmdmgr.Executor.ExecutorException;

/**
 * Runs command-manager scripts.
 */
public interface ISimpleExecutor {

    /** Sets the locale and time zone results are given in. */
    void init(String locale, String timeZone) throws ExecutorException;

    ExecutionResult execute(String script, ResultTypeEnum resultType, boolean cleanAfterExecution) throws ExecutorException;

    /** The keywords that complete the last word of the input, as a JSON array. */
    String getSuggestions(String input);

    /** The tokens of the input with their kinds, as a JSON array. */
    String tokenizeString(String input);

    /** Frees the connection; the executor cannot be used afterwards. */
    void release();
}
