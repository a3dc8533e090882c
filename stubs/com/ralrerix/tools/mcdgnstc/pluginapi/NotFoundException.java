/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.NotFoundException, part of the plug-in API of the health-center
 * diagnostics agent (another program of the maker, not available). Only the members the operations
 * console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.pluginapi;

public class NotFoundException extends DiagnosticException {

    public NotFoundException() {
        super();
    }

    public NotFoundException(String message) {
        super(message);
    }
}
