package com.ralrerix.web.objects.admin.serverconfig;

/**
 * Thrown when the answer of the server control (service manager) cannot be had or read.
 */
public class ServerControlException extends ServerConfigException
{
    private static final long serialVersionUID = 1L;

    public ServerControlException(String message)
    {
        super(message);
    }

    public ServerControlException(Throwable cause)
    {
        super(cause);
    }
}
