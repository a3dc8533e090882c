package com.ralrerix.utils.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts secrets kept in configuration properties. The AES key lives in the file KEY_FILE_NAME
 * of the key file directory; it is drawn at random the first time a value is encrypted. An
 * encrypted value reads "ENC(" Base64 of the IV and the cipher text ")".
 */
public class CryptoConfigProperty {

    public static final String KEY_FILE_NAME = "propertyEncryption.key";

    private static final String PREFIX = "ENC(";
    private static final String SUFFIX = ")";
    private static final int KEY_SIZE = 32;
    private static final int IV_SIZE = 12;
    private static final int TAG_BITS = 128;

    private static File keyFileDir;

    private CryptoConfigProperty() {
    }

    public static synchronized void setKeyFileDir(String directory) {
        keyFileDir = directory == null ? null : new File(directory);
    }

    /**
     * True when the text has the form encrypt writes.
     */
    public static boolean isEncryptedText(String text) {
        return text != null && text.startsWith(PREFIX) && text.endsWith(SUFFIX)
                && text.length() > PREFIX.length() + SUFFIX.length();
    }

    /**
     * @throws IOException when no key file directory is set, or the key cannot be read or written
     */
    public static String encrypt(String text) throws IOException {
        byte[] iv = new byte[IV_SIZE];
        new SecureRandom().nextBytes(iv);
        byte[] cipherText = crypt(Cipher.ENCRYPT_MODE, getKey(true), iv, text.getBytes(StandardCharsets.UTF_8));
        byte[] result = new byte[IV_SIZE + cipherText.length];
        System.arraycopy(iv, 0, result, 0, IV_SIZE);
        System.arraycopy(cipherText, 0, result, IV_SIZE, cipherText.length);
        return PREFIX + Base64.getEncoder().encodeToString(result) + SUFFIX;
    }

    /**
     * The plain text of a value written by encrypt; text in any other form is returned as it
     * is.
     * @throws IOException when the key is missing or the value was not encrypted with it
     */
    public static String decrypt(String text) throws IOException {
        if (!isEncryptedText(text)) {
            return text;
        }
        byte[] data;
        try {
            data = Base64.getDecoder().decode(text.substring(PREFIX.length(), text.length() - SUFFIX.length()));
        } catch (IllegalArgumentException e) {
            throw new IOException("Encrypted value is not valid Base64", e);
        }
        if (data.length <= IV_SIZE) {
            throw new IOException("Encrypted value is too short");
        }
        byte[] iv = new byte[IV_SIZE];
        System.arraycopy(data, 0, iv, 0, IV_SIZE);
        byte[] cipherText = new byte[data.length - IV_SIZE];
        System.arraycopy(data, IV_SIZE, cipherText, 0, cipherText.length);
        return new String(crypt(Cipher.DECRYPT_MODE, getKey(false), iv, cipherText), StandardCharsets.UTF_8);
    }

    private static byte[] crypt(int mode, byte[] key, byte[] iv, byte[] input) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " the value", e);
        }
    }

    private static synchronized byte[] getKey(boolean create) throws IOException {
        if (keyFileDir == null) {
            throw new IOException("No key file directory is set");
        }
        File keyFile = new File(keyFileDir, KEY_FILE_NAME);
        if (!keyFile.exists()) {
            if (!create) {
                throw new IOException("Key file " + keyFile + " does not exist");
            }
            byte[] key = new byte[KEY_SIZE];
            new SecureRandom().nextBytes(key);
            OutputStream out = new FileOutputStream(keyFile);
            try {
                out.write(key);
            } finally {
                out.close();
            }
            return key;
        }
        byte[] key = new byte[KEY_SIZE];
        InputStream in = new FileInputStream(keyFile);
        try {
            int read = 0;
            while (read < KEY_SIZE) {
                int count = in.read(key, read, KEY_SIZE - read);
                if (count < 0) {
                    throw new IOException("Key file " + keyFile + " is too short");
                }
                read += count;
            }
        } finally {
            in.close();
        }
        return key;
    }
}
