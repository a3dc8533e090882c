package com.ralrerix.webapi;

/**
 * How the connections to the server are protected: not at all, by the XML API's own encryption
 * (AES), or by SSL sockets. The "useEncryption" setting stores the ordinal.
 */
public enum EncryptionMode {
    OFF,
    AES,
    SSL;

    /**
     * The mode whose ordinal the text holds, or null when it holds none.
     */
    public static EncryptionMode parse(String value) {
        if (value == null) {
            return null;
        }
        try {
            int ordinal = Integer.parseInt(value.trim());
            return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
