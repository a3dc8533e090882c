package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.MSTRCheckedException;

/**
 * Thrown when the configuration of a server, its instances, services or logging cannot be read
 * or changed.
 */
public class ServerConfigException extends MSTRCheckedException
{
    private static final long serialVersionUID = 1L;

    public ServerConfigException(String message)
    {
        super(message);
    }

    public ServerConfigException(Throwable cause)
    {
        super(cause);
    }
}
