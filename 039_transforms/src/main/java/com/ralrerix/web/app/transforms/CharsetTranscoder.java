/*
 * Converts a byte array from one charset to another by decoding it into a 1024-char buffer and
 * encoding each decoded batch into a 2048-byte buffer. The contents of that byte buffer are
 * appended to the output after every encode step. Malformed or unmappable input is replaced rather
 * than rejected, and a null array produces no output. The decoder and encoder are replaced on each
 * transcode call, while the buffers are kept.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.MarkupOutput;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

public class CharsetTranscoder implements ICharsetTranscoder {
    final int BUFFER_SIZE = 1024;
    CharBuffer charBuff = CharBuffer.allocate(BUFFER_SIZE);
    ByteBuffer byteBuffIn;
    ByteBuffer byteBuffOut = ByteBuffer.allocate(BUFFER_SIZE * 2);
    CharsetDecoder decoder;
    CharsetEncoder encoder;

    public CharsetTranscoder() {
        // nothing
    }

    /**
     * Loops until the encoder reports underflow, meaning cb has been consumed; on overflow the
     * filled bytes are appended and the buffer is cleared so encoding can continue.
     */
    public void encode(MarkupOutput out, CharBuffer cb) throws CharacterCodingException {
        boolean decodeEnd = false;
        int j = 0;
        while (!decodeEnd) {
            decodeEnd = encoder.encode(cb, byteBuffOut, false).isUnderflow();
            int size = byteBuffOut.position();
            byte[] dest = new byte[size];
            System.arraycopy(byteBuffOut.array(), 0, dest, 0, size);
            out.append(dest);
            byteBuffOut.clear();
        }
    }

    @Override
    public void transcode(MarkupOutput out, String fromCharSet, String toCharSet, byte[] b)
            throws IllegalArgumentException, IllegalStateException, UnsupportedEncodingException {
        if (b == null) {
            return;
        }
        decoder = Charset.forName(fromCharSet).newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        encoder = Charset.forName(toCharSet).newEncoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        byteBuffIn = ByteBuffer.wrap(b);
        boolean decodeEnd = false;
        try {
            while (!decodeEnd) {
                // Underflow means the wrapped input is used up; each pass flips charBuff for
                // reading, encodes it, then clears it for the next decode.
                decodeEnd = decoder.decode(byteBuffIn, charBuff, false).isUnderflow();
                charBuff.flip();
                encode(out, charBuff);
                charBuff.clear();
            }
        } catch (CharacterCodingException e) {
            // Wraps the checked exception in an Error, which none of the declared exceptions of
            // this method cover.
            throw new Error(e);
        }
    }
}
