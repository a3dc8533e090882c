package com.ralrerix.web.config;

/**
 * An "altConnection" element of a database version: an alternative connection, described like a
 * connection.
 */
public class AltConnectionInfo extends ConnectionInfo {
    public static final String NODE_ALTCONNECTION = "altConnection";

    public AltConnectionInfo() {
        super();
        setNodeName(NODE_ALTCONNECTION);
    }
}
