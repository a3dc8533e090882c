/*
 * Stand-in for com.ralrerix.macmdmgr.Executor.common.ExecutorClientTypeEnum, part of the command-manager executor (another
 * program of the maker, not available). Only the members the operations console calls are here,
 * written from those callers.
 */
package com.ralrerix.macmdmgr.Executor.common;

public enum ExecutorClientTypeEnum {
    WEB, DESKTOP, COMMAND_LINE
}
