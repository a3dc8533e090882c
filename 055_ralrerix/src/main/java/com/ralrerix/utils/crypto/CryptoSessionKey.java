/*
 * Derives a 128-bit session key from a secret and uses it to encrypt and decrypt data in two
 * formats. The legacy format runs a 32-round cipher over the data in 8-byte blocks. It ends with a
 * padding block whose last byte gives the tail length, and puts a 4-byte RIPEMD-160 digest of the
 * plaintext in front of the blocks for an integrity check. The AES form uses AES-GCM with a random
 * IV and is marked with AES_PREFIX, so decrypt(String) can tell the two formats apart from the
 * text. export and importFrom move the raw key out and back in, guarded by the same 4-byte digest.
 */
package com.ralrerix.utils.crypto;

import com.ralrerix.webapi.EnumCipher;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoSessionKey {
    /**
     * Holds the 16 key bytes as four ints; both ciphers and export read it, and importFrom may
     * replace it after construction.
     */
    private int mKey[];

    private static final int mKeySize = 16;
    /**
     * Length of the digest prefix in ciphertexts and exported keys; the constructors also pass it
     * as the count of ints read from the 16 key bytes.
     */
    private static final int mCRCSize = 4;
    private static final int mBlockSize = 8;

    public CryptoSessionKey(CryptoData key) {
        // Key is the first 16 bytes of the RIPEMD-160 hash, read as 4 ints.
        mKey = CryptoPortUtils.byteArrayToIntArray(
                CryptoHash.ripemd160(key, mKeySize).getData(), 0, mCRCSize);
    }

    public CryptoSessionKey(String key) {
        // Key is the first 16 bytes of the RIPEMD-160 hash, read as 4 ints.
        mKey = CryptoPortUtils.byteArrayToIntArray(
                CryptoHash.ripemd160(new CryptoData(key), mKeySize).getData(),
                0, mCRCSize);
    }

    /**
     * Reverses encipher on one 8-byte block: the two halves are updated in the opposite order with
     * delta stepped back, so each round undoes the matching encipher round.
     */
    private static final void decipher(byte[] dataIn, int offsetIn,
            byte[] dataOut, int offsetOut, int[] key) {

        int i1 = CryptoPortUtils
                .byteArrayToInt(dataIn, offsetIn);
        int i2 = CryptoPortUtils.byteArrayToInt(
                dataIn, offsetIn + 4);
        // -957401312 is 32 times the per-round step -1640531527, wrapped to 32 bits, which is the
        // delta encipher ends on, so the rounds run back from there.
        int delta = -957401312;

        int i=32;
        while(i-->0){
            i2 -= (i1<<4^CryptoPortUtils.cShiftRight(i1,5))+i1^
                    delta+key[CryptoPortUtils.cShiftRight(delta,11)&3];
            // Subtracting the negative step adds 1640531527 and walks delta back one round before
            // i1 is restored, just as encipher steps delta between its two half-updates.
            delta-=-1640531527;
            i1 -= (i2<<4^CryptoPortUtils.cShiftRight(i2,5))+i2^
                    delta+key[delta&3];
        }

        CryptoPortUtils.intToByteArray(i1, dataOut, offsetOut);
        CryptoPortUtils.intToByteArray(i2, dataOut, offsetOut + 4);

        return;
    }

    /**
     * Returns null when the input is shorter than 12 bytes, when the last padding byte is outside
     * 0 to 7, or when the digest does not match; otherwise it returns the plaintext.
     */
    public final CryptoData decrypt(CryptoData data) {
        CryptoData plainData;

        // At least the CRC and one block are needed:
        if (data.getData().length < mCRCSize + mBlockSize) {
            return null;
        }

        // Example: 20 input bytes give a 16-byte buffer and two blocks, deciphered from offset 4
        // onward.
        byte buff[] = new byte[data.getData().length - mCRCSize];

        int index = mCRCSize;
        int i = 0;
        int length = buff.length / mBlockSize;

        byte bufCt[] = data.getData();
        while (i < length) {
            decipher(bufCt, index, buff, i * mBlockSize, mKey);
            index += mBlockSize;
            i++;
        }

        // Check the data integrity (length):
        if (buff[i * mBlockSize - 1] < 0 || buff[i * mBlockSize - 1] > mBlockSize - 1) {
            // this means the data format is wrong
            return null;
        }

        // remove padding
        byte bufPlain[] = new byte[buff.length - (mBlockSize - buff[i * mBlockSize - 1])];
        // bufPlain drops the padding: with last byte 5 in a 16-byte buffer it keeps 16 - (8 - 5) =
        // 13 bytes.
        System.arraycopy(buff /* src */, 0 /* src start */,
                bufPlain /* target */, 0, bufPlain.length /* size */);

        plainData = new CryptoData(bufPlain);

        // Integrity checking with CRC:
        byte crc[] = new byte[mCRCSize];
        // The digest sits unencrypted in the first 4 ciphertext bytes and is compared with the
        // digest of the recovered plaintext.
        System.arraycopy(bufCt /* src */, 0 /* src start */, crc /* target */,
                0, mCRCSize/* size */);

        if (!(new CryptoData(crc).equals(CryptoHash.ripemd160(plainData,
                mCRCSize)))) {
            // this means the data has been tampered with.
            return null;
        }

        return plainData;
    }

    /**
     * Text starting with AES_PREFIX goes to AES-GCM; anything else is read as hex of the legacy
     * format, and a failed hex decode or decrypt gives null.
     */
    public final String decrypt(String data) {
        if (data != null && data.startsWith(AES_PREFIX)) {
            return decryptAES(data.substring(AES_PREFIX.length()));
        }
        CryptoData hexData = new CryptoData();

        if (hexData.hexDecode(data)) {
            CryptoData d = decrypt(hexData);
            if (d == null) {
                return null;
            }
            return d.getAsString();
        } else {
            return null;
        }
    }

    /**
     * Encrypts one 8-byte block held as two ints over 32 rounds; delta starts at 0 and drops by
     * 1640531527 between the updates of i1 and i2, and the key word comes from delta&3 for i1 and
     * from cShiftRight(delta,11)&3 for i2.
     */
    private static final void encipher(byte[] dataIn, int offsetIn,
            byte[] dataOut, int offsetOut, int[] key) {
        int i1 = CryptoPortUtils
                .byteArrayToInt(dataIn, offsetIn);
        int i2 = CryptoPortUtils.byteArrayToInt(
                dataIn, offsetIn + 4);
        int delta = 0;

        int i=32;
        while(i-->0){
            i1 += (i2<<4^CryptoPortUtils.cShiftRight(i2,5))+i2^
                    delta+key[delta&3];
            delta-=1640531527;
            i2 += (i1<<4^CryptoPortUtils.cShiftRight(i1,5))+i1^
                    delta+key[CryptoPortUtils.cShiftRight(delta,11)&3];
        }
        CryptoPortUtils.intToByteArray(i1, dataOut, offsetOut);
        CryptoPortUtils.intToByteArray(i2, dataOut, offsetOut + 4);

        return;
    }

    public final CryptoData encrypt(CryptoData data) {
        // The tail length r is the byte count mod 8, and the output always gains one final block,
        // so 13 bytes give 4 + 16 = 20 and 16 bytes give 4 + 24 = 28.
        byte paddingLen = (byte) (data.getData().length % mBlockSize);

        byte buf[] = new byte[data.getData().length + (paddingLen != 0 ? mBlockSize - paddingLen
                : mBlockSize)
                + mCRCSize]; // 1 more block as the padding (could be 8
                             // characters padding if paddingLen = 0)

        // CRC:
        System.arraycopy(CryptoHash.ripemd160(data, mCRCSize).getData(), 0, buf,
                0, mCRCSize);

        int index = 0;
        int count = data.getData().length / mBlockSize;
        int dest = mCRCSize;
        for (int i = 0; i < count; i++) {
            encipher(data.getData(), index, buf, dest, mKey);
            index += mBlockSize;
            dest += mBlockSize;
        }

        // padding
        byte paddingBuf[] = new byte[mBlockSize];
        // The last block holds the r tail bytes, then zeros, then r in its final byte, which
        // decrypt reads to cut the padding; when r is 0 the block is all zeros.
        System.arraycopy(data.getData(), index, paddingBuf, 0, paddingLen);
        paddingBuf[mBlockSize - 1] = (byte) (data.getData().length % mBlockSize);
        encipher(paddingBuf, 0, buf, dest, mKey);

        return new CryptoData(buf);
    }

    /**
     * Legacy format, returned as hex text.
     */
    public final String encrypt(String data) {
        return encrypt(new CryptoData(data)).hexEncode();
    }

    /**
     * An AES result is AES_PREFIX and the hex of the 12-byte IV and the GCM output (128-bit tag),
     * keyed with this session key's 16 bytes; decrypt(String) reads both forms, a legacy result
     * (hex) never holding ":".
     */
    static final String AES_PREFIX = "1:";

    /**
     * For AES the output is AES_PREFIX, then hex of a fresh random 12-byte IV followed by the GCM
     * ciphertext with its 16-byte tag. Other cipher values fall back to the legacy hex format, and
     * crypto failures become an unchecked IllegalStateException.
     */
    public final String encrypt(String data, EnumCipher cipher) {
        if (cipher != EnumCipher.AES) {
            return encrypt(data);
        }
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            byte[] out = aesCipher(Cipher.ENCRYPT_MODE, iv).doFinal(data.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[iv.length + out.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(out, 0, all, iv.length, out.length);
            return AES_PREFIX + new CryptoData(all).hexEncode();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Needs valid hex holding at least the 12-byte IV; any GeneralSecurityException from GCM, such
     * as a tag mismatch, returns null.
     */
    private String decryptAES(String hex) {
        CryptoData all = new CryptoData();
        if (!all.hexDecode(hex) || all.getData().length < 12) {
            return null;
        }
        byte[] data = all.getData();
        byte[] iv = new byte[12];
        System.arraycopy(data, 0, iv, 0, iv.length);
        try {
            return new String(aesCipher(Cipher.DECRYPT_MODE, iv).doFinal(data, iv.length, data.length - iv.length),
                    StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            // tampered with or made with another key
            return null;
        }
    }

    /**
     * A new Cipher is built on each call, keyed with the 16 bytes of mKey (so AES-128) and a
     * 128-bit tag; each encryption needs its own IV, which encrypt supplies.
     */
    private Cipher aesCipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(CryptoPortUtils.intArrayToByteArray(mKey, 0, 4), "AES"),
                new GCMParameterSpec(128, iv));
        return cipher;
    }

    /**
     * The exported form is 20 bytes: the 4-byte digest of the key, then the 16 key bytes.
     */
    public final CryptoData export() {
        byte[] key = CryptoPortUtils.intArrayToByteArray(
                mKey, 0, 4);
        CryptoData crc = CryptoHash.ripemd160(new CryptoData(key),
                mCRCSize);
        byte[] keyExported = new byte[crc.getData().length + key.length];
        System.arraycopy(crc.getData() /*src*/, 0/*src start*/,
                keyExported/*target*/, 0, mCRCSize/*length*/);
        System.arraycopy(key /*src*/, 0/*src start*/,
                keyExported /*target*/, mCRCSize, key.length/*length*/);
        return new CryptoData(keyExported);
    }

    /**
     * Accepts only 20 bytes whose first 4 match the digest of the next 16; mKey is replaced only
     * then, and on false it is left as it was.
     */
    public final boolean importFrom(CryptoData keyExported) {
        if (keyExported.getData().length != mCRCSize + mKeySize) {
            return false;
        }

        byte data[] = keyExported.getData();
        byte crc[] = new byte[mCRCSize];
        System.arraycopy(data /*src*/, 0/*src start*/,
                crc/*target*/, 0, mCRCSize/*length*/);
        CryptoData crcData = new CryptoData(crc);

        byte keyBinaryData[] = new byte[mKeySize];
        System.arraycopy(data /*src*/, mCRCSize/*src start*/,
                keyBinaryData /*target*/, 0, mKeySize/*length*/);
        CryptoData keyData = new CryptoData(keyBinaryData);

        if (CryptoHash.ripemd160(keyData,
                mCRCSize).equals(crcData)) {
            mKey = CryptoPortUtils.byteArrayToIntArray(keyData.getData(),
                    0, 4);
            return true;
        }
        return false;
    }
}
