package com.ralrerix.utils.crypto;

/**
 * Conversions between bytes and 32-bit ints as the session key cipher needs them: ints are held
 * little-endian, low byte first, and shifts to the right are unsigned.
 */
class CryptoPortUtils {

    private CryptoPortUtils() {
    }

    static int byteArrayToInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8
                | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }

    static void intToByteArray(int value, byte[] data, int offset) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >>> 8);
        data[offset + 2] = (byte) (value >>> 16);
        data[offset + 3] = (byte) (value >>> 24);
    }

    /**
     * Reads count ints from the data, starting at offset.
     */
    static int[] byteArrayToIntArray(byte[] data, int offset, int count) {
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            result[i] = byteArrayToInt(data, offset + i * 4);
        }
        return result;
    }

    /**
     * Writes count ints of the array, starting at offset, as bytes.
     */
    static byte[] intArrayToByteArray(int[] values, int offset, int count) {
        byte[] result = new byte[count * 4];
        for (int i = 0; i < count; i++) {
            intToByteArray(values[offset + i], result, i * 4);
        }
        return result;
    }

    /**
     * The unsigned right shift of C: zeros come in from the left.
     */
    static int cShiftRight(int value, int bits) {
        return value >>> bits;
    }
}
