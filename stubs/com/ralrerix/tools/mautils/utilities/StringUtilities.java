/*
 * Stand-in for com.ralrerix.tools.mautils.utilities.StringUtilities, part of the shared utilities library of the
 * maker's tools (not available). Only the members the project calls are here, written from
 * those callers.
 */
package com.ralrerix.tools.mautils.utilities;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StringUtilities {

    private static final int DEFAULT_WIDTH = 80;
    private static final int IV_LENGTH = 12;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static volatile SecretKeySpec sKey;

    /**
     * The key values are encrypted with: AES, from the Base64 text of the system property
     * mautils.key when it is set, otherwise a random key made once per process (so encrypted
     * values can then only be read back by the same process).
     */
    private static SecretKeySpec key() {
        if (sKey == null) {
            synchronized (StringUtilities.class) {
                if (sKey == null) {
                    String configured = System.getProperty("mautils.key");
                    byte[] bytes;
                    if (configured != null && configured.length() > 0) {
                        bytes = Arrays.copyOf(Base64.getDecoder().decode(configured), 16);
                    } else {
                        bytes = new byte[16];
                        RANDOM.nextBytes(bytes);
                    }
                    sKey = new SecretKeySpec(bytes, "AES");
                }
            }
        }
        return sKey;
    }

    /** AES-GCM with a random IV; the IV and cipher text come back as Base64. Null stays null. */
    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reverses encrypt; text that was not encrypted with the same key throws. */
    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] in = Base64.getDecoder().decode(text);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalArgumentException("The text cannot be decrypted.", e);
        }
    }

    public static String splitString(String text) {
        return splitString(text, DEFAULT_WIDTH);
    }

    /**
     * Breaks the text into lines of at most width characters, at the last space before the limit
     * where there is one; existing line breaks stay.
     */
    public static String splitString(String text, int width) {
        if (text == null || width <= 0) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        for (String line : text.split("\n", -1)) {
            if (out.length() > 0) {
                out.append('\n');
            }
            while (line.length() > width) {
                int cut = line.lastIndexOf(' ', width);
                if (cut <= 0) {
                    cut = width;
                }
                out.append(line, 0, cut).append('\n');
                line = line.substring(cut).trim();
            }
            out.append(line);
        }
        return out.toString();
    }
}
