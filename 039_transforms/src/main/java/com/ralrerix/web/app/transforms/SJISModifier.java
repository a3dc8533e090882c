/*
 * Implements a per-character hook that, for a fixed set of input byte pairs, writes a two-byte
 * replacement into the caller's ByteBuffer and reports whether it did so. The single method first
 * branches on lowerByte to pick a group, then on b within that group; most groups list single
 * values, and a few map a contiguous range of b by fixed arithmetic. Every handled pair calls
 * flushable.flush() once and then puts exactly two bytes. Every unhandled pair returns false with
 * no flush and no write. The class has no fields, so calls on one instance do not affect each
 * other.
 */
package com.ralrerix.web.app.transforms;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class SJISModifier implements ICharsetModifiable {

    /**
     * Public no-argument constructor; there is nothing to initialise.
     */
    public SJISModifier() {
        super();
    }

    /**
     * Writes the Shift_JIS bytes for characters that need a special mapping.
     * Returns false if the character is not handled here.
     */
    @Override
    public boolean encodeSpecialCharacter(byte b, byte lowerByte, ByteBuffer bytebuffer, IFlushable flushable) throws IOException,
            UnsupportedEncodingException {
        // Starts true, and every branch that does not match sets it false, so the result is true
        // exactly when two bytes were put.
        boolean retVal = true;

        // The outer tests compare lowerByte against the fixed values 32, 33, 34, 36, 48, 50, 51
        // and -1. Bytes are signed, so values above 127 show up as negatives in both lowerByte and
        // b.
        if (lowerByte == 32) {
            if (b == 21) {
                // Any IOException from flush propagates before anything has been put for this
                // character.
                flushable.flush();
                // Each handled case needs two bytes of space. ByteBuffer.put throws
                // BufferOverflowException when the buffer is full, and a failure on the second put
                // leaves the first byte already written.
                bytebuffer.put((byte) -127);
                bytebuffer.put((byte) 92);
            } else {
                retVal = false;
            }
        } else if (lowerByte == 33) {
            // The second byte is b - 12, so b in 96..107 gives 84..95; for example, b = 100 writes
            // -121 then 88. Both ends stay within byte range, so the cast cannot wrap.
            if (b >= 96 && b <= 107) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) (b - 12));
            } else if (b >= 112 && b <= 123) {

                // Here the lead byte is -6 instead of -121 and the offset is 48, so b in 112..123
                // gives 64..75; for example, b = 120 writes -6 then 72.
                flushable.flush();
                bytebuffer.put((byte) -6);
                bytebuffer.put((byte) (b - 48));
            } else if (b == 22) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) -126);
            } else if (b == 33) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) -124);
            } else {
                retVal = false;
            }
        } else if (lowerByte == 34) {
            // The single-value branches from here on follow one pattern: flush, then a fixed lead
            // byte and a fixed second byte.
            if (b == 37) {
                // parallel
                flushable.flush();
                bytebuffer.put((byte) -127);
                bytebuffer.put((byte) 97);
            } else if (b == -65) {
                // right triangle
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) -103);
            } else if (b == 31) {
                // right angle
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) -104);
            } else if (b == 17) {
                // n-ary summation
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) -108);
            } else if (b == 46) {
                // contour integral
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) -109);
            } else {
                retVal = false;
            }
        } else if (lowerByte == 36) {
            // 0x00DF & b clears bit 0x20, which for b in 96..115 is the same as subtracting 32.
            // For example, 96 (0x60) becomes 64 (0x40) and 115 (0x73) becomes 83 (0x53). The int
            // result is cast back to byte, and every result fits.
            if (b >= 96 && b <= 115) {
                // circled digits
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) (0x00DF & b));
            } else {
                retVal = false;
            }
        } else if (lowerByte == 48) {
            if (b == 29) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) -128);
            } else if (b == 31) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) -127);
            } else {
                retVal = false;
            }
        } else if (lowerByte == 50) {
            // The bounds are negative here: b from -92 to -88 inclusive becomes b - 31, that is
            // -123 to -119. For example, b = -90 writes -121 then -121.
            if (b >= -92 && b <= -88) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) (b - 31));
            } else if (b == 49) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) -118);
            } else if (b == 50) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) -117);
            } else if (b == 57) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) -116);
            } else {
                retVal = false;
            }
        } else if (lowerByte == 51) {
            // This is the longest group; each b value maps to its own second byte after the lead
            // byte -121. The second bytes do not follow the order of the b values, so no formula
            // replaces the list. A new entry needs its own else-if placed before the final else.
            if (b == 123) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) 126);
            } else if (b == 124) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) -113);
            } else if (b == 125) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) -114);
            } else if (b == 126) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) -115);
            } else if (b == -100) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) 111);
            } else if (b == -99) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) 112);
            } else if (b == -98) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) 113);
            } else if (b == -114) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) 115);
            } else if (b == -113) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) 114);
            } else if (b == -60) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) 116);
            } else if (b == -95) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) 117);
            } else if (b == -51) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) -125);
            } else if (b == 73) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) 95);
            } else if (b == 20) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) 96);
            } else if (b == 34) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) 97);
            } else if (b == 77) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) 98);
            } else if (b == 24) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) 99);
            } else if (b == 39) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) 100);
            } else if (b == 3) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) 101);
            } else if (b == 54) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) 102);
            } else if (b == 81) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) 103);
            } else if (b == 87) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) 104);
            } else if (b == 13) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) 105);
            } else if (b == 38) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) 106);
            } else if (b == 35) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) 107);
            } else if (b == 43) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) 108);
            } else if (b == 74) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) 109);
            } else if (b == 59) {
                flushable.flush();
                bytebuffer.put((byte) -121);
                bytebuffer.put((byte) 110);
            } else {
                retVal = false;
            }
        } else if (lowerByte == -1) {
            // This group uses the lead byte -127, except for b = -28, which writes -6 then 85.
            if (b == 13) {
                // fullwidth hyphen-minus
                flushable.flush();
                bytebuffer.put((byte) -127);
                bytebuffer.put((byte) 124);
            } else if (b == 94) {
                // fullwidth tilde
                flushable.flush();
                bytebuffer.put((byte) -127);
                bytebuffer.put((byte) 96);
            } else if (b == -32) {
                // fullwidth cent sign
                flushable.flush();
                bytebuffer.put((byte) -127);
                bytebuffer.put((byte) -111);
            } else if (b == -31) {
                // fullwidth pound sign
                flushable.flush();
                bytebuffer.put((byte) -127);
                bytebuffer.put((byte) -110);
            } else if (b == -30) {
                // fullwidth not sign
                flushable.flush();
                bytebuffer.put((byte) -127);
                bytebuffer.put((byte) -54);
            } else if (b == -28) {
                // fullwidth broken bar
                flushable.flush();
                bytebuffer.put((byte) -6);
                bytebuffer.put((byte) 85);
            } else {
                retVal = false;
            }
        } else {
            // Any lowerByte outside the listed values is unhandled, whatever b is.
            retVal = false;
        }
        // On false, nothing has been flushed or put for this character, so the buffer position is
        // unchanged and the caller still has to deal with the character.
        return retVal;

    }

}
