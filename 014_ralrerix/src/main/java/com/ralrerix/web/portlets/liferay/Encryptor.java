/*
 * Encrypts and decrypts strings with a key supplied by the caller, converting text through UTF-8
 * and the stored form through Base64, and wraps any failure in MSTRPortletException. encrypt goes
 * from text to UTF-8 bytes, through the cipher, then to Base64. decrypt reverses each step, so
 * decrypt(k, encrypt(k, s)) returns s for the same key. The digest methods delegate to Liferay's
 * DigesterUtil.
 */
package com.ralrerix.web.portlets.liferay;

import com.liferay.portal.kernel.util.Base64;
import com.liferay.portal.kernel.util.DigesterUtil;
import com.ralrerix.web.portlets.MSTRPortletException;

import java.security.Key;
import java.security.Provider;
import java.security.Security;

import javax.crypto.Cipher;

/**
 * Encryptor is an Encrypter/Decoder implementation for Liferay Portlet.
 * 
 */
public class Encryptor {

    public static final String ENCODING = "UTF-8";

    public static Provider getProvider() {
        return Security.getProvider("SunJCE");
    }

    public static String decrypt(Key key, String value) throws MSTRPortletException {
        return decryptUnencodedAsString(key, Base64.decode(value));
    }

    public static byte[] decryptUnencodedAsBytes(Key key, byte[] text)
            throws MSTRPortletException {
        try {
            // Registers the SunJCE provider on every call. Security.addProvider leaves an
            // already registered provider name in place.
            Security.addProvider(getProvider());
            // The cipher is chosen by the key's algorithm name alone, so mode and padding are the
            // provider defaults and must be the same when encrypting and decrypting.
            Cipher cipher = Cipher.getInstance(key.getAlgorithm());
                cipher.init(Cipher.DECRYPT_MODE, key);

            byte[] decryptedBytes = cipher.doFinal(text);
            return decryptedBytes;
        } catch (Exception e) {
            throw new MSTRPortletException(e);
        }
    }

    public static String decryptUnencodedAsString(Key key, byte[] text) 
            throws MSTRPortletException {
        try {
            byte[] decryptedBytes = decryptUnencodedAsBytes(key, text);
            // Bytes are decoded as UTF-8 to mirror encryptUnencoded(Key, String).
            String decryptedString = new String(decryptedBytes, ENCODING);
            return decryptedString;
        } catch (Exception e) {
            throw new MSTRPortletException(e);
        }
    }

    public static String digest(String text) {
        return DigesterUtil.digest(text);
    }

    public static String digest(String text, String style) {
        return DigesterUtil.digest(text, style);
    }

    public static String encrypt(Key key, String text) throws MSTRPortletException {
        return Base64.encode(encryptUnencoded(key, text));
    }

    public static byte[] encryptUnencoded(Key key, byte[] bytes) 
            throws MSTRPortletException {
        try {
            // Same provider registration as in decryptUnencodedAsBytes.
            Security.addProvider(getProvider());
            Cipher cipher = Cipher.getInstance(key.getAlgorithm());
                cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            throw new MSTRPortletException(e);
        }
    }

    public static byte[] encryptUnencoded(Key key, String text) 
            throws MSTRPortletException {
        try {
            // Strings are converted with the same UTF-8 encoding that decryptUnencodedAsString
            // uses when reading them back.
            byte[] bytes = text.getBytes(ENCODING);
            return encryptUnencoded(key, bytes);
        } catch (Exception e) {
            throw new MSTRPortletException(e);
        }
    }

}
