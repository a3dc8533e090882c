/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.baseobjects.Logger, part of the health-center diagnostics agent (another
 * program of the maker, not available). Only the members the operations console calls are here,
 * written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.baseobjects;

import java.util.logging.Level;

/**
 * The diagnostics trace log, written through java.util.logging under "mcdgnstc.&lt;category&gt;".
 */
public class Logger {

    private static final Logger INSTANCE = new Logger();

    public static Logger GetLogger() {
        return INSTANCE;
    }

    public void Log(String category, String message, Throwable t) {
        java.util.logging.Logger.getLogger("mcdgnstc." + category).log(Level.WARNING, message, t);
    }
}
