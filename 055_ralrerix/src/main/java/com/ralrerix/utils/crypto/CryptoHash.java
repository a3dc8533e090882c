package com.ralrerix.utils.crypto;

import org.bouncycastle.crypto.digests.RIPEMD160Digest;

/**
 * RIPEMD-160 digests of CryptoData.
 */
public class CryptoHash {

    private static final char[] mDigits = { '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    private CryptoHash() {
    }

    /**
     * The first size bytes of the RIPEMD-160 digest of the data (at most the 20 bytes of the
     * whole digest).
     */
    public static CryptoData ripemd160(CryptoData data, int size) {
        RIPEMD160Digest digest = new RIPEMD160Digest();
        byte[] input = data.getData();
        digest.update(input, 0, input.length);
        byte[] full = new byte[digest.getDigestSize()];
        digest.doFinal(full, 0);
        byte[] result = new byte[Math.min(size, full.length)];
        System.arraycopy(full, 0, result, 0, result.length);
        return new CryptoData(result);
    }

    /**
     * The whole RIPEMD-160 digest of the text (as CryptoData holds it), in lower-case hex.
     */
    public static String getSignature(String text) {
        byte[] digest = ripemd160(new CryptoData(text), 20).getData();
        char[] hex = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            hex[i * 2] = mDigits[(digest[i] >>> 4) & 0x0F];
            hex[i * 2 + 1] = mDigits[digest[i] & 0x0F];
        }
        return new String(hex);
    }
}
