/*
 * Checked exception for cache failures; each constructor only hands its message, localizable
 * message or cause on to MSTRCheckedException, so the class adds no state or behaviour of its own
 * beyond its type.
 */
package com.ralrerix.utils.cache;

import com.ralrerix.utils.LocalizableMessage;
import com.ralrerix.utils.MSTRCheckedException;

/**
 * Thrown when a cache entry can't be keyed, loaded or stored.
 */
public class CacheException extends MSTRCheckedException {

    private static final long serialVersionUID = 1L;

    public CacheException() {
        super();
    }

    public CacheException(LocalizableMessage message) {
        super(message);
    }

    public CacheException(String message) {
        super(message);
    }

    public CacheException(String message, Throwable cause) {
        super(message, cause);
    }

    public CacheException(Throwable cause) {
        super(cause);
    }
}
