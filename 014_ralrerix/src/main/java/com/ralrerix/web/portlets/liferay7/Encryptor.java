package com.ralrerix.web.portlets.liferay7;

import com.ralrerix.web.portlets.MSTRPortletException;

import java.security.Key;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Encrypts the credentials the Liferay 7 portlet keeps in the portal preferences with the
 * company key; the stored form is Base64 text of the cipher bytes of the UTF-8 text.
 */
public class Encryptor {

    public static final String ENCODING = "UTF-8";

    public static String encrypt(Key key, String text) throws MSTRPortletException {
        try {
            Cipher cipher = Cipher.getInstance(key.getAlgorithm());
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(ENCODING)));
        } catch (Exception e) {
            throw new MSTRPortletException(e);
        }
    }

    /**
     * Expects text produced by encrypt() with the same key.
     */
    public static String decrypt(Key key, String value) throws MSTRPortletException {
        try {
            Cipher cipher = Cipher.getInstance(key.getAlgorithm());
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(value)), ENCODING);
        } catch (Exception e) {
            throw new MSTRPortletException(e);
        }
    }

}
