/*
 * Stand-in for com.ralrerix.macmdmgr.Executor.router.ResultTypeEnum, part of the command-manager executor (another
 * program of the maker, not available). Only the members the operations console calls are here,
 * written from those callers.
 */
package com.ralrerix.macmdmgr.Executor.router;

/**
 * How results are given: as XML, as JSON, or as Java objects rendered as JSON.
 */
public enum ResultTypeEnum {
    XML_XML, JSON_JSON, JAVA_JSON
}
