package com.ralrerix.sdk.samples.writeback;

import com.ralrerix.utils.MSTRCheckedException;

/**
 * This exception is thrown when SQL processing encounters a critical error.
 *
 */
public class WritebackMacroException extends MSTRCheckedException
{

    protected String _message = null;

    public WritebackMacroException(String message)
    {
        _message = message;
    }

    public String getMessage()
    {
        return _message;
    }
}
