/*
 * Signs, encrypts and decrypts strings, and produces random keys. Decrypt reads two formats: text
 * starting with AES_PREFIX goes to the AES-GCM path with the prefix removed, and all other text
 * goes to CryptoSessionKey. The three-argument Encrypt uses AES only when EnumCipher maps the
 * version to AES; any other version falls back to the two-argument Encrypt. Null keys and texts
 * are treated as empty strings in the public sign, encrypt and decrypt methods.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.crypto.CryptoData;
import com.ralrerix.utils.crypto.CryptoHash;
import com.ralrerix.utils.crypto.CryptoSessionKey;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CDSSXMLEncryptor
implements IDSSXMLEncryptor
{
    /**
     * Generate a Signature for a given text
     *
     * @param text
     * @return
     */
    public String GetSignature(String text)
    {
        if (null == text)
        {
            text = "";
        }
        return CryptoHash.getSignature(text);
    }

    /**
     * Decrypt a given text given a key
     *
     * @param key
     * @param text
     * @return
     */
    public String Decrypt(String key, String text)
    {
        if (null == key)
        {
            key = "";
        }

        if (null == text)
        {
            text = "";
        }
        // Routing on the prefix lets one Decrypt handle both formats; for example "1:ab…" reaches
        // DecryptAES as "ab…".
        if (text.startsWith(AES_PREFIX))
        {
            return DecryptAES(key, text.substring(AES_PREFIX.length()));
        }
        // Text without the prefix is handed to CryptoSessionKey built from the same key.
        CryptoSessionKey cs = new CryptoSessionKey(key);
        return cs.decrypt(text);
    }

    /**
     * Encrypt a given text given a key
     *
     * @param key
     * @param text
     * @return
     */
    public String Encrypt(String key, String text)
    {
        if (null == key)
        {
            key = "";
        }

        CryptoSessionKey cs = new CryptoSessionKey(key);

        if (null == text)
        {
            text = "";
        }

        return cs.encrypt(text);
    }

    /**
     * An AES result is AES_PREFIX and the hex of the 12-byte IV and the GCM output; the key is the
     * first 16 bytes of the SHA-256 of the given key. A legacy result (hex) never holds ":".
     */
    static final String AES_PREFIX = "1:";

    /**
     * A fresh random 12-byte IV on each call means that encrypting the same text twice gives
     * different results.
     */
    public String Encrypt(String key, String text, int cipherVersion)
    {
        if (EnumCipher.getByVersion(cipherVersion) != EnumCipher.AES)
        {
            return Encrypt(key, text);
        }
        try
        {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            byte[] out = AESCipher(Cipher.ENCRYPT_MODE, key == null ? "" : key, iv)
                .doFinal((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            // GCM appends a 16-byte tag, so "abc" gives 3 + 16 = 19 output bytes. With the IV in
            // front that is 31 bytes, or 62 hex digits plus the two prefix characters.
            byte[] all = new byte[iv.length + out.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(out, 0, all, iv.length, out.length);
            return AES_PREFIX + new CryptoData(all).hexEncode();
        }
        catch (GeneralSecurityException e)
        {
            // Encryption failures surface as an unchecked IllegalStateException, whereas
            // DecryptAES answers null instead.
            throw new IllegalStateException(e);
        }
    }

    private static String DecryptAES(String key, String hex)
    {
        CryptoData all = new CryptoData();
        // Input that is not hex, or that has fewer than 12 bytes, cannot hold an IV and gives
        // null.
        if (!all.hexDecode(hex) || all.getData().length < 12)
        {
            return null;
        }
        try
        {
            byte[] data = all.getData();
            byte[] iv = new byte[12];
            System.arraycopy(data, 0, iv, 0, iv.length);
            // doFinal checks the GCM tag over the bytes after the IV. A wrong key, altered data or
            // too few bytes throws a GeneralSecurityException such as AEADBadTagException, and the
            // method then returns null.
            byte[] plain = AESCipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data, iv.length, data.length - iv.length);
            return new String(plain, StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException e)
        {
            return null;
        }
    }

    private static Cipher AESCipher(int mode, String key, byte[] iv) throws GeneralSecurityException
    {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The 32-byte digest is cut to an AES-128 key, and the 128-bit tag length set here matches
        // the 16 tag bytes counted in Encrypt.
        cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    public synchronized String GenerateRandomKey()
    {
        byte[] randKey = new byte[16];
        SecureRandom r = new SecureRandom();
        r.nextBytes(randKey);

        // The 16 random bytes are turned into the returned String using the platform default
        // charset.
        return new String(randKey);
    }

}
