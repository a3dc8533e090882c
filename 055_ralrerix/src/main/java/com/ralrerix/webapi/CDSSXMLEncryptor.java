package com.ralrerix.webapi;

import com.ralrerix.utils.crypto.CryptoHash;
import com.ralrerix.utils.crypto.CryptoSessionKey;

import java.security.SecureRandom;

/**
 * Fills in an empty string for any null key or text before handing it to the crypto helpers.
 */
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
        // A null text is signed as the empty string, so null and "" get the same signature.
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
        // A null key has already been replaced by "", so the helper never receives null.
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
     * synchronized serializes callers even though each call builds its own SecureRandom.
     */
    public synchronized String GenerateRandomKey()
    {
        byte[] randKey = new byte[16];
        SecureRandom r = new SecureRandom();
        r.nextBytes(randKey);

        // The 16 random bytes are decoded with the platform default charset, so the resulting
        // string can differ in length and content from the raw bytes.
        return new String(randKey);
    }

}
