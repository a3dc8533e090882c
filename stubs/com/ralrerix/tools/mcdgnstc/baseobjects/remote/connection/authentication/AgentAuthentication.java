/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.baseobjects.remote.connection.authentication.AgentAuthentication, part of the health-center diagnostics agent (another
 * program of the maker, not available). Only the members the operations console calls are here,
 * written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.baseobjects.remote.connection.authentication;

import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;

/**
 * The access code an agent is connected with; there must be one (it may be empty).
 */
public class AgentAuthentication {

    private final String mAccessCode;

    public AgentAuthentication(String accessCode) throws DiagnosticException {
        if (accessCode == null) {
            throw new DiagnosticException("No access code given.");
        }
        mAccessCode = accessCode;
    }
}
