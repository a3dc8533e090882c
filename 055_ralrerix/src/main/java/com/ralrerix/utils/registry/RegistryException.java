package com.ralrerix.utils.registry;

import com.ralrerix.utils.MSTRCheckedException;

/**
 * Thrown when a registry key can't be opened, read or saved.
 */
public class RegistryException extends MSTRCheckedException {

    private static final long serialVersionUID = 1L;

    public RegistryException(String message) {
        super(message);
    }

    public RegistryException(String message, Throwable cause) {
        super(message, cause);
    }
}
