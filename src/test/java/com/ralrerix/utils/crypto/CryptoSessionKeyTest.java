/*
 * Encrypts a string with AES under one key name. A CryptoSessionKey made with the same name
 * decrypts it, while one made with another name returns null rather than throwing.
 */
package com.ralrerix.utils.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralrerix.webapi.EnumCipher;

import org.junit.jupiter.api.Test;

class CryptoSessionKeyTest {

    @Test
    void aesValueIsReadBackByDecryptAndOnlyWithItsKey() {
        String encrypted = new CryptoSessionKey("gateway-one").encrypt("app-id:42", EnumCipher.AES);

        assertEquals("app-id:42", new CryptoSessionKey("gateway-one").decrypt(encrypted));
        assertNull(new CryptoSessionKey("gateway-two").decrypt(encrypted));
    }
}
