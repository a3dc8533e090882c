/*
 * Stand-in for com.ralrerix.macmdmgr.Executor.ExecutorAppContext, part of the command-manager executor (another
 * program of the maker, not available). Only the members the operations console calls are here,
 * written from those callers.
 */
package com.ralrerix.macmdmgr.Executor;

import com.ralrerix.macmdmgr.Executor.common.ExecutorClientTypeEnum;

/**
 * Process-wide settings of the executor: which kind of client runs it.
 */
public class ExecutorAppContext {

    private static volatile ExecutorClientTypeEnum sClientType = ExecutorClientTypeEnum.WEB;

    public static void setClientType(ExecutorClientTypeEnum clientType) {
        sClientType = clientType;
    }
}
