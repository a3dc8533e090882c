/*
 * Transcodes a byte array from one charset to another in chunks of up to 1024 bytes, reading the
 * input two bytes at a time so that an optional modifier can take a pair before normal conversion.
 * Pairs the modifier does not take collect in byteBuffIn, and flush decodes them through charBuff
 * and encodes them into byteBuffOut. After each chunk, the bytes in byteBuffOut are copied to the
 * output and the buffer is cleared. The buffers are created on the first transcode call and
 * reused, while the decoder and encoder are rebuilt on every call.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.MarkupOutput;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * This is a wrapper of standard CharsetEncoder. It will take special character into consideration.
 * 
 *
 */
public class CharsetEncoderWithSpecialChar implements ICharsetTranscoder, IFlushable {
    /*package-private*/ final int BUFFER_SIZE = 1024;
    /*package-private*/ CharBuffer charBuff;
    /*package-private*/ ByteBuffer byteBuffIn;
    /*package-private*/ ByteBuffer byteBuffOut;
    /*package-private*/ CharsetDecoder decoder;
    /*package-private*/ CharsetEncoder encoder;

    /**
     * optional modifier that handles special characters; may be null
     */
    protected ICharsetModifiable modifier = null;

    public CharsetEncoderWithSpecialChar() {
        // nothing
    }

    /**
     * Allocates all three buffers together, checking byteBuffIn alone, so every later call reuses
     * the same buffers.
     */
    private void initBuffer() {
        if (byteBuffIn == null) {
            byteBuffIn = ByteBuffer.allocate(BUFFER_SIZE);
            charBuff = CharBuffer.allocate(BUFFER_SIZE);
            byteBuffOut = ByteBuffer.allocate(BUFFER_SIZE);
        }
    }

    @Override
    public void flush() throws IOException, UnsupportedEncodingException {
        // An empty input buffer means no bytes are pending, so there is nothing to convert.
        if (byteBuffIn.position() == 0) {
            return;
        }
        // Flips the buffer from writing to reading so that the decoder consumes the pending bytes,
        // then flips charBuff the same way for the encoder.
        byteBuffIn.flip();
        decoder.decode(byteBuffIn, charBuff, false);
        charBuff.flip();
        encoder.encode(charBuff, byteBuffOut, false);
        charBuff.clear();
        byteBuffIn.clear();
    }

    /**
     * Flushing first keeps the output in input order, because pending normal bytes are written to
     * byteBuffOut before the raw pair.
     */
    protected void pushSpecialChar(byte b1, byte b2) throws IOException, UnsupportedEncodingException {
        flush();
        byteBuffOut.put(b1).put(b2);
    }

    /**
     * may be a special character. push into buffer if it is a normal character
     * 
     * @param b1
     * @param b2
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    protected void encodeSpecialCharacter(byte b1, byte b2) throws IOException, UnsupportedEncodingException {
        // When modifier is null or returns false, the pair is queued in byteBuffIn for ordinary
        // conversion.
        if (!(modifier != null && modifier.encodeSpecialCharacter(b1, b2, byteBuffOut, this))) {
            byteBuffIn.put(b1);
            byteBuffIn.put(b2);
        }
    }

    private void transcodeByBufferSize(MarkupOutput out, byte[] b, int offset, int length)
            throws IllegalArgumentException, IllegalStateException, UnsupportedEncodingException, IOException {
        int end = offset + length;
        for (int i = offset; i < end; i += 2) {
            encodeSpecialCharacter(b[i], b[i + 1]);
        }
        // The final flush converts the bytes still pending from this chunk before the output
        // buffer is copied out.
        flush();
        int size = byteBuffOut.position();
        byte[] dest = new byte[size];
        System.arraycopy(byteBuffOut.array(), 0, dest, 0, size);
        out.append(dest);
        byteBuffOut.clear();
    }

    @Override
    public void transcode(MarkupOutput out, String fromCharSet, String toCharSet, byte[] b)
            throws IllegalArgumentException, IllegalStateException, UnsupportedEncodingException, IOException {
        initBuffer();
        decoder = Charset.forName(fromCharSet).newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        encoder = Charset.forName(toCharSet).newEncoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        int i = 0;
        // For example, 2500 bytes gives full chunks at offsets 0 and 1024; at 2048 the test 2048 <
        // 1476 fails, so the last call covers 452 bytes. Empty input makes a single zero-length
        // call that appends an empty array.
        for (i = 0; i < b.length - BUFFER_SIZE; i += BUFFER_SIZE) {
            transcodeByBufferSize(out, b, i, BUFFER_SIZE);
        }
        transcodeByBufferSize(out, b, i, b.length - i);
    }
}
