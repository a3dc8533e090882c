/*
 * Streams a request body of known length from an input stream to the container's output stream. It
 * decodes the bytes as UTF-16LE and re-encodes them in the charset named at construction. consume
 * reads the input in chunks of up to 10240 bytes into byteBuffIn. transcode decodes each chunk
 * into the 10240-char charBuff, and encode drains that through the 20480-byte byteBuffOut to the
 * output. Each stage loops until its input underflows. Malformed or unmappable input is replaced
 * rather than rejected. Any failure is recorded in _ex before being rethrown.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.function.FunctionalAction;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.webapi.StreamingContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * A  streaming context that enables transcoding from UTF-16LE to a different character encoding.
 */
@SuppressWarnings("deprecation")
public class TranscodingStreamingContext extends StreamingContext {
	
	/**
	 * Encoder and decoder are created anew in each consume call, while the three buffers are
	 * reused across chunks and calls.
	 */
	private CharsetEncoder encoder;
	private CharsetDecoder decoder;
	private CharBuffer charBuff;
	private ByteBuffer byteBuffIn;
	private ByteBuffer byteBuffOut;
	private String encodeCharsetName;

    private final static String CLASS_NAME = "com.ralrerix.webapi.TranscodingStreamingContext";

	public TranscodingStreamingContext(ContainerServices containerServices, String encodeCharsetName) {
		super(containerServices);
		this.encodeCharsetName = encodeCharsetName;
		this.charBuff = CharBuffer.allocate(10240);
		this.byteBuffOut = ByteBuffer.allocate(20480);
	}
	

	@Override
	public void consume(int contentLength, InputStream in) throws Exception {
		// Delegates with UTF-16LE as the declared content charset.
		this.consume("UTF-16LE", contentLength, in);
	}

	public void consume(String contentCharsetName, int contentLength, InputStream in) throws Exception
    {
        try
        {
        	// Reset _ex (null signals no error); any failure is recorded and
        	// re-thrown in the local catch-block.
        	_ex = null;

        	OutputStream out = _containerServices.getOutputStream();
        	setContentLength(contentLength);
        	
            int remaining = contentLength;
            int inputSize = 10240;
            int bytesRead = 0;
            int totalBytesRead = 0;
            byte buff[] = new byte[inputSize];
            // byteBuffIn wraps buff, so bytes read into the array are what the decoder sees, and
            // the limit marks how many are valid.
            this.byteBuffIn = ByteBuffer.wrap(buff);
            this.byteBuffIn.limit(inputSize);
            
            decoder = Charset.forName("UTF-16LE").newDecoder()
                    .onMalformedInput(CodingErrorAction.REPLACE)
                    .onUnmappableCharacter(CodingErrorAction.REPLACE);

            encoder = Charset.forName(this.encodeCharsetName).newEncoder()
                    .onMalformedInput(CodingErrorAction.REPLACE)
                    .onUnmappableCharacter(CodingErrorAction.REPLACE);
            
            while (remaining > 0) {
                this.byteBuffIn.clear();
                // The final chunk shrinks to the remaining length. For example, 25000 bytes are
                // read as 10240, 10240 and then 4520.
                if (remaining < inputSize) {
                    inputSize = remaining;
                    this.byteBuffIn.limit(inputSize);
                }
                totalBytesRead = 0;
                // Short reads are repeated until the chunk is full or a read returns zero or -1.
                do {
                    int size = inputSize - totalBytesRead;
                    bytesRead = in.read(buff, totalBytesRead, size);
                    totalBytesRead += bytesRead;
                } while(bytesRead > 0 && totalBytesRead < inputSize);
                
                // A read returning zero or less before the chunk was full means the stream ended
                // short of contentLength, which is reported as an error.
                if (bytesRead <= 0) {
                    String errMsg = "Failed to read data from the input stream";
                    // The input stream coming from the container services has failed.
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "consume", errMsg);
                    throw new MSTRCheckedException(errMsg);
                }
                
                transcode(out);
                // Cleared once output has been written for a chunk.
                this._canRedirect = false;
                remaining = remaining - totalBytesRead;
            }
        }
        catch (Exception ex) {
        	// Record the failure before re-throwing it
        	_ex = ex;
        	throw ex;
        }
    }

	
	public void transcode( OutputStream out) throws IOException, CharacterCodingException {
		boolean done = false;
		while (!done) {
			// Transcode from UTF-16 to a different character set.
			// Transferring from the ByteBuffer to an output stream.
			done = decoder.decode(this.byteBuffIn,  this.charBuff,  false).isUnderflow();
			this.charBuff.flip();
			encode(this.charBuff, out);		
			this.charBuff.clear();
		}
	}
	
	public void encode(CharBuffer inputChars, OutputStream out) throws CharacterCodingException, IOException {
		boolean done = false;
		int lengthToOutputStream = 0;
		while (!done) {
			// Each pass writes the filled prefix of byteBuffOut, from 0 to position, then clears
			// it for the next pass.
			done = this.encoder.encode(inputChars, this.byteBuffOut, false).isUnderflow();
			lengthToOutputStream = this.byteBuffOut.position();
			
			//Write the encoded bytes, surfacing failures as IOException
			FunctionalAction.perform(out::write, this.byteBuffOut.array(), 0, lengthToOutputStream, IOException.class);
			
			this.byteBuffOut.clear();
		}
	}
}
