/*
 * Unchecked exception the portal kit classes throw for configuration, session and parameter
 * failures.
 */
package com.ralrerix.web.portalkit;

import com.ralrerix.utils.MSTRUncheckedException;

public class PortalKitException extends MSTRUncheckedException {
    public PortalKitException(String message) {
        super(message);
    }
    public PortalKitException(Throwable cause) {
        super(cause);
    }
}
