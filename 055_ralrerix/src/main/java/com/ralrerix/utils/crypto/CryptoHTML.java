package com.ralrerix.utils.crypto;

import java.security.SecureRandom;

/**
 * Encrypts values that travel through pages and URLs and come back to this application, such as
 * request parameters. The key is drawn at random when the class loads, so a value can be read
 * back only by the process that wrote it. The encrypted text is hex, safe in URLs.
 */
public class CryptoHTML {

    private static final CryptoSessionKey sessionKey = new CryptoSessionKey(randomKey());

    private CryptoHTML() {
    }

    private static String randomKey() {
        byte[] seed = new byte[32];
        new SecureRandom().nextBytes(seed);
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < seed.length; i++) {
            key.append((char) ('a' + (seed[i] & 0x0F))).append((char) ('a' + ((seed[i] >>> 4) & 0x0F)));
        }
        return key.toString();
    }

    /**
     * The encrypted value; null stays null.
     */
    public static String encrypt(String value) {
        if (value == null) {
            return null;
        }
        return sessionKey.encrypt(value);
    }

    /**
     * The value encrypted by encrypt, or null when the text was not written by it or was
     * changed.
     */
    public static String decrypt(String value) {
        if (value == null) {
            return null;
        }
        return sessionKey.decrypt(value);
    }
}
