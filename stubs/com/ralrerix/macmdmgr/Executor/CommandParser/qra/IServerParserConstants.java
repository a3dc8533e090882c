/*
 * Stand-in for com.ralrerix.macmdmgr.Executor.CommandParser.qra.IServerParserConstants, part of the command-manager executor (another
 * program of the maker, not available). Only the members the operations console calls are here,
 * written from those callers.
 */
package com.ralrerix.macmdmgr.Executor.CommandParser.qra;

/**
 * The token images of the command language: quoted literals are keywords, the others token
 * classes.
 */
public interface IServerParserConstants {

    String[] tokenImage = {
        "<EOF>", "<WHITESPACE>", "\";\"", "\",\"", "<IDENTIFIER>", "<QUOTED_STRING>", "<NUMBER>",
        "\"ADD\"", "\"ALL\"", "\"ALTER\"", "\"AND\"", "\"AS\"", "\"CONNECT\"", "\"CREATE\"", "\"DELETE\"",
        "\"DESCRIPTION\"", "\"DISABLED\"", "\"ENABLED\"", "\"EXECUTE\"", "\"FOR\"", "\"FROM\"", "\"GRANT\"",
        "\"GROUP\"", "\"IN\"", "\"LIST\"", "\"LOGIN\"", "\"NAME\"", "\"PASSWORD\"", "\"PRIVILEGES\"",
        "\"PROJECT\"", "\"PROJECTS\"", "\"PROPERTIES\"", "\"REVOKE\"", "\"SECURITY ROLE\"", "\"SERVER\"",
        "\"START\"", "\"STOP\"", "\"TO\"", "\"USER\"", "\"USERS\"", "\"WITH\""
    };
}
