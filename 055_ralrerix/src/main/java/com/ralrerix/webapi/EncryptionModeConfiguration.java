package com.ralrerix.webapi;

import java.security.KeyStore;

/**
 * Settings of an encryption mode of the connections to the server.
 */
public interface EncryptionModeConfiguration {

    /**
     * The certificates the server's certificate is checked against.
     */
    void setTruststore(KeyStore trustStore) throws MSTRWebAPIException;
}
