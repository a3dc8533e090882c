package com.ralrerix.web.platform;

/**
 * Where the values of a ContainerStringCollection come from.
 */
public enum Source {
    /** Form and query string parameters of the request. */
    PARAMETER,
    /** Cookies sent with the request. */
    COOKIE,
    /** Session attributes. */
    ATTRIBUTE,
    /** Server variables (request headers and request properties). */
    SERVER_VARIABLE
}
