package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.MarkupOutput;

/**
 * <p>
 * Encodes binary UTF-16LE encoded input by escaping <code>&lt;</code> (with
 * <code>&amp;lt;</code>) and <code>&gt;</code> (with <code>&amp;gt;</code>) and
 * sending the result to the specified destination
 * {@link com.ralrerix.web.beans.MarkupOutput} object.
 * </p>
 * 
 * <p>
 * Instances of this class keep internal buffer state and are not thread-safe.
 * </p>
 * 
 */
class BinaryHTMLEncoder {

    /* The values given to the UTF-16LE byte arrays below are as follows:
     *   0x0026 -> '&' (& (ampersand) symbol);
     *   0x006C -> 'l' (small letter l);
     *   0x0067 -> 'g' (small letter g);
     *   0x0074 -> 't' (small letter t); and
     *   0x003B -> ';' (; (semicolon) symbol).
     */

    /** The default chunk size to use for internal buffers. */
    private static final int DEFAULT_CHUNK_SIZE = 10240;

    /** <code>0x003C 0x0000</code> represents <code>&lt;</code> in UTF-16LE. */
    private static final byte LESS_THAN = 0x3C;

    /** <code>0x003E 0x0000</code> represents <code>&gt;</code> in UTF-16LE. */
    private static final byte GREATER_THAN = 0x3E;

    /**
     * Encoded form of &lt; (less than symbol).
     * <p>
     * <code>{0x0026, 0x0000, 0x006C, 0x0000, 0x0074, 0x0000, 0x003B, 0x0000}</code>
     * is equivalent to <code>&amp;lt;</code> in pure UTF-16LE.
     * </p>
     */
    private static final byte[] ENCODED_LESS_THAN = // escaped
                                                    // &lt;
            {0x26, 0x00, 0x6C, 0x00, 0x74, 0x00, 0x3B, 0x00};

    /**
     * Encoded form of &gt; (greater than symbol).
     * <p>
     * <code>{0x0026, 0x0000, 0x0067, 0x0000, 0x0074, 0x0000, 0x003B, 0x0000}</code>
     * is equivalent to <code>&amp;gt;</code> in pure UTF-16LE.
     * </p>
     */
    private static final byte[] ENCODED_GREATER_THAN = // escaped
                                                       // &gt;
            {0x26, 0x00, 0x67, 0x00, 0x74, 0x00, 0x3B, 0x00};

    /** The object to which the encoded result is sent. */
    private final MarkupOutput _dest;

    /** Chunk size of the internal buffer. */
    private final int _chunkSize;

    /** The internal buffer. */
    private byte[] _buffer = null;

    /**
     * The current position in the buffer up to which the buffer has been filled.
     */
    private int _currBufPos = 0;

    /**
     * Each BinaryHTMLEncoder instance is associated with a particular
     * MarkupOutput object
     * (<em>dest</em>). No other {@link MarkupOutput} instances may be
     * passed to an instance's {@link #encodeAndAppend(byte[])} method to
     * ensure that chunks passed to the destination {@link MarkupOutput} object
     * are chunked according to the <em>chunkSize</em> specified, and so that the
     * destination {@link MarkupOutput} object does not receive empty arrays of
     * data.
     * 
     * @param dest Destination to which result of {@link #encodeAndAppend(byte[])} method is sent.
     */
    BinaryHTMLEncoder(MarkupOutput dest) {
        this(dest, DEFAULT_CHUNK_SIZE);
    }

    /**
     * Each BinaryHTMLEncoder instance is associated with a particular
     * MarkupOutput object <em>dest</em>. I.e., no other MarkupOutput instances
     * may be passed to an instance's encodeAndAppend(byte[]) method, in order
     * to ensure that chunks passed to the destination MarkupOutput object are
     * chunked according to the chunkSize specified, and so that the destination
     * MarkupOutput object does not receive empty arrays of data.
     * 
     * @param dest Destination to which result of {@link #encodeAndAppend(byte[])} method is sent.
     * @param chunkSize Used internally by {@link #encodeAndAppend(byte[])} method.
     */
    BinaryHTMLEncoder(MarkupOutput dest, int chunkSize) {
        // We only deal with binary markup output objects and empty
        // text-based markup output objects.
        if (null == dest) {
            throw new IllegalArgumentException("Null MarkupOutput object.");
        }
        // A text-mode destination is accepted only while it holds no chunks, because this encoder
        // appends nothing but byte arrays.
        if (!dest.getBinaryMode() && (0 < dest.chunkCount())) {
            throw new IllegalArgumentException("Text-based MarkupOutput object.");
        }
        // A chunk size of zero would make addData loop forever, since roomLeft stays 0 and
        // numWritten never grows.
        if (0 >= chunkSize) {
            throw new IllegalArgumentException("Invalid chunk size: " + chunkSize);
        }
        this._dest = dest;
        this._chunkSize = chunkSize;
    }

    /**
     * Encodes data read from the specified <em>src</em> and sends the result
     * to the destination object passed to the constructor.
     * 
     * @param src
     *            Data to encode.
     */
    void encodeAndAppend(byte[] src) {
        // Null or empty input appends nothing, so the destination never receives an empty array.
        if ((null == src) || (0 == src.length)) {
            return;
        }

        // Make sure source is even length.
        if ((src.length % 2) != 0) {
            // UTF-16LE uses two bytes per code unit. An odd length would leave half a unit, and
            // src[currPos + 1] would run past the end.
            throw new IllegalArgumentException("Argument not valid UTF-16LE encoded data.");
        }

        int currPos = 0, lastWrittenPos = 0;
        // Stepping by two keeps the scan aligned to code units, so only the low byte of each unit
        // is tested.
        for (currPos = 0; currPos < src.length; currPos += 2) {
            // The high byte must be zero. For example, bytes 3C 01 are U+013C, not '<', and pass
            // through unescaped.
            if (((src[currPos] == GREATER_THAN) || (src[currPos] == LESS_THAN)) &&
                    (src[currPos + 1] == 0)) {
                // Write everything up to, but excluding, currPos.
                if (currPos > lastWrittenPos) {
                    // Pending unescaped bytes go out before the entity, so the output keeps the
                    // source order.
                    addData(src, lastWrittenPos, currPos - lastWrittenPos);
                }
                if (src[currPos] == LESS_THAN) {
                    addData(ENCODED_LESS_THAN, 0, ENCODED_LESS_THAN.length);
                }
                else {
                    addData(ENCODED_GREATER_THAN, 0, ENCODED_GREATER_THAN.length);
                }
                // The next character's position is currPos + 2.
                lastWrittenPos = currPos + 2;
            }
        }
        // lastWrittenPos stays 0 only when nothing was escaped; a '<' at offset 0 still moves it
        // to 2. The whole array then goes out in one piece, unchunked. Sending it directly keeps
        // order only because the buffer is always flushed empty at the end of every call.
        if (lastWrittenPos <= 0) {
            // We found nothing that needed escaping.
            // Optimize by sending the array we were given.
            this._dest.append(src);
        }
        else {
            // Data may still be waiting.
            if (lastWrittenPos < src.length) {
                // collect rest.
                addData(src, lastWrittenPos, src.length - lastWrittenPos);
            }
            // The flush keeps the buffer empty between calls, which the direct-append branch above
            // depends on.
            flushBuffer();
        }
    }

    /**
     * Writes bytes from src to the internal buffer, flushing buffer when it
     * becomes full.
     *
     * @param src Array holding the data to add
     * @param offset Start position of the data in <em>src</em>
     * @param numBytes Number of bytes to add
     */
    private void addData(byte[] src, int offset, int numBytes) {
        // Allocate buffer if we do not have one.
        if (null == this._buffer) {
            // The buffer is created lazily, and again after flushBuffer drops a full one.
            this._buffer = new byte[this._chunkSize];
            this._currBufPos = 0;
        }

        // Copy until exhausted.
        int numWritten = 0;
        while (numWritten < numBytes) {
            int numAvailable = numBytes - numWritten; // Data not yet written.
            int roomLeft = this._chunkSize - this._currBufPos; // Space in
                                                               // buffer
            if (numAvailable < roomLeft) {
                System.arraycopy(src, offset + numWritten,
                                 this._buffer, this._currBufPos,
                                 numAvailable);
                numWritten += numAvailable;
                this._currBufPos += numAvailable;
            }
            else {
                System.arraycopy(src, offset + numWritten,
                                 this._buffer, this._currBufPos,
                                 roomLeft);
                numWritten += roomLeft;
                // Buffer now full.
                this._dest.append(this._buffer);
                // Recreate buffer with size equal to the chunk size.
                this._buffer = new byte[this._chunkSize];
                // A fresh array is used instead of overwriting the one just handed to the
                // destination.
                this._currBufPos = 0;
            }
        }
    }

    /**
     * <p>
     * Sends any encoded data waiting in the internal buffer to the destination
     * object passed to this instance's constructor.
     * </p>
     * 
     * <p>
     * This method does not guarantee that the size of the data written to the
     * destination object will be multiples of the chunk size, especially when
     * you consider data already written by calls to encodeAndAppend(byte[] src).
     * </p>
     */
    private void flushBuffer() {

        // Only a buffer filled exactly to the chunk size is handed over whole; a partial one is
        // trimmed below.
        if (this._currBufPos == this._chunkSize) {
            // Buffer "full".
            // We don't want to restrict the size of chunks being sent, and
            // allow the caller to optimize.
            // We're finished with this._buffer, so don't clone and copy to
            // another array.
            this._dest.append(this._buffer);
            // Delete buffer ref so that garbage collection can occur.
            this._buffer = null;
        }
        else if (this._currBufPos > 0) {
            // Send a just enough of the buffer array to the destination
            // MarkupOutput object.
            byte[] data = new byte[this._currBufPos];
            // Copying exactly _currBufPos bytes keeps unused trailing bytes out of the
            // destination. The buffer itself is kept for the next call.
            System.arraycopy(this._buffer, 0, data, 0, this._currBufPos);
            this._dest.append(data);
        }

        // We can reset _currBufPos so that data is added from the beginning
        // of the buffer if we kept the buffer array, and if we didn't,
        // it doesn't matter.
        this._currBufPos = 0;
    }
    
}
