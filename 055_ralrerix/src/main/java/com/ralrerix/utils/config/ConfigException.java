package com.ralrerix.utils.config;

import com.ralrerix.utils.MSTRCheckedException;

/**
 * Thrown when a configuration can't be read, parsed or saved.
 */
public class ConfigException extends MSTRCheckedException {

    private static final long serialVersionUID = 1L;

    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConfigException(Throwable cause) {
        super(cause);
    }
}
