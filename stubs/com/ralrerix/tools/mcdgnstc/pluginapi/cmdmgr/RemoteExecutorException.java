/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.cmdmgr.RemoteExecutorException, part of the
 * plug-in API of the health-center diagnostics agent (another program of the maker, not available).
 */
package com.ralrerix.tools.mcdgnstc.pluginapi.cmdmgr;

import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;

public class RemoteExecutorException extends DiagnosticException {

    public RemoteExecutorException(String message) {
        super(message);
    }
}
