/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException, part of the plug-in API of the health-center
 * diagnostics agent (another program of the maker, not available). Only the members the operations
 * console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.pluginapi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An error of the diagnostics system; it carries a list of messages, the first being the
 * exception's own message.
 */
public class DiagnosticException extends Exception {

    private final List<String> mMessages = new ArrayList<String>();

    public DiagnosticException() {
        super();
    }

    public DiagnosticException(String message) {
        super(message);
        if (message != null) {
            mMessages.add(message);
        }
    }

    public DiagnosticException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        if (cause != null && cause.getMessage() != null) {
            mMessages.add(cause.getMessage());
        }
    }

    public DiagnosticException(String message, Throwable cause) {
        this(message);
        initCause(cause);
    }

    public Collection<String> GetMessages() {
        return new ArrayList<String>(mMessages);
    }
}
