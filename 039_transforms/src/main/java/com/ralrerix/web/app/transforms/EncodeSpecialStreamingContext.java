/*
 * Streams UTF-16LE content to the container's output stream, re-encoded into the charset named at
 * construction. consume reads the input in blocks. transcode then gives each two-byte code unit to
 * encodeSpecialCharacter, where an optional ICharsetModifiable may write its own bytes. Every pair
 * not handled there is queued and later decoded and re-encoded by flush. The three buffers and the
 * encoder and decoder are instance state shared by these steps, so a block must be transcoded and
 * flushed before the next one starts.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.webapi.StreamingContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

public class EncodeSpecialStreamingContext extends StreamingContext implements IFlushable {
	/**
	 * Both coders are rebuilt on each consume call and use REPLACE, so malformed or unmappable
	 * data becomes replacement characters instead of throwing.
	 */
	protected CharsetEncoder encoder;
	protected CharsetDecoder decoder;
	
	/**
	 * charBuff holds decoded characters, byteBuffIn holds queued UTF-16 bytes, and byteBuffOut
	 * holds encoded bytes waiting to be written.
	 */
	protected java.nio.CharBuffer       charBuff;
	protected java.nio.ByteBuffer       byteBuffIn;
	protected java.nio.ByteBuffer       byteBuffOut;

	protected String encodeCharsetName;
	protected OutputStream out;
	/**
	 * When this is null, every code unit goes through the normal decode and encode path.
	 */
	protected ICharsetModifiable modifier;
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.EncodeSpecialStreamingContext";
	
	public EncodeSpecialStreamingContext(ContainerServices containerServices, String encodeCharsetName) {
		super(containerServices);
		this.encodeCharsetName = encodeCharsetName;
		charBuff = java.nio.CharBuffer.allocate(10240);
		byteBuffIn = java.nio.ByteBuffer.allocate(10240); 
		byteBuffOut = java.nio.ByteBuffer.allocate(20480);
	}

	/**
	 * Stream the contents of InputStream out to the container output stream, converting the UTF-16
	 * content to the target encoding.
	 * InputStream *should* be UTF-16 encoding
	 * @param contentLength: the length of given inputStream
	 * @param inputStream: InputStream
	 */
	@Override
	public void consume(int contentLength, InputStream inputStream) throws Exception {
		// Without an explicit charset, the input is taken to be UTF-16LE.
		consume("UTF-16LE", contentLength, inputStream);
	}
	
	/**
	 * Reads at most 10240 bytes per block, and the last block is shortened to what remains of
	 * contentLength. For example, 25000 bytes are read as 10240, 10240 and 4520. The inner loop
	 * keeps reading until the block is full or read returns no bytes.
	 */
	public void consume(String inputCharsetName, int contentLength, InputStream in) throws Exception {
    	int numBytes = 0;
    	int bufLen = 10240;
    	byte[] buffer;

    	try
		{
    		_ex = null;
    		out = this._containerServices.getOutputStream();

    		// We can stream the content directly to the output, no cache needed
    		setContentLength(contentLength);
    		
    		int strCnt = contentLength;
    		buffer = new byte[bufLen];
    		String encoding = "UTF-16LE";
    		decoder = Charset.forName(encoding).newDecoder();
            decoder.onMalformedInput(CodingErrorAction.REPLACE);
            decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
    		encoder = Charset.forName(encodeCharsetName).newEncoder();
            encoder.onMalformedInput(CodingErrorAction.REPLACE);
            encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
    		while (strCnt > 0) {
    			if(strCnt < bufLen) {
    				bufLen = strCnt;
    			}
    			numBytes = 0;
    			int remaining = bufLen;
    			int bytesRead = 0;
    			do {
    				remaining -= bytesRead;
    				bytesRead = in.read(buffer, numBytes, remaining);
    				numBytes += bytesRead;
    			} while (bytesRead > 0 && numBytes < bufLen);

    			// A block that yields no bytes before contentLength is reached is logged as severe
    			// and fails with MSTRCheckedException.
    			if (numBytes <= 0) {
    				String err = "Failed to read data from the input stream";
    				Log.logger.logp(Level.SEVERE, CLASS_NAME,"consume", err);
    				throw new MSTRCheckedException(err);
    			}
    			transcode(buffer, bufLen);

    			strCnt -= numBytes;

    			//No need to cache, already streamed out the output of stdout
    			//Now that we have had a whole block of data read, we mustn't send a redirect
    			this._canRedirect = false;
    		}
		} catch (Exception ex) {
			// The exception is kept in _ex (cleared at the start of the call) and then rethrown to
			// the caller.
			_ex = ex;
			throw ex;
		}
    }
    
	/**
	 * The modifier receives the byte pair, byteBuffOut and this context. If it returns false, the
	 * pair is queued in byteBuffIn for normal transcoding.
	 */
	protected void encodeSpecialCharacter(byte erromsgInBytesHi, byte errmsghInBytesLow) throws IOException, UnsupportedEncodingException {
		
		if (modifier == null) {
			byteBuffIn.put(erromsgInBytesHi);
			byteBuffIn.put(errmsghInBytesLow);
        } else {
        	if (!modifier.encodeSpecialCharacter(erromsgInBytesHi, errmsghInBytesLow, byteBuffOut, this)) {
        		byteBuffIn.put(erromsgInBytesHi);
        		byteBuffIn.put(errmsghInBytesLow); 
        	}
        }
	}

	//We assumes that inputCharset is utf16.
	protected void transcode(byte[] buffer, int bufLen) throws IOException, CharacterCodingException {
	
		int i = 0; //two bytes per UTF-16 code unit
		while (i < bufLen) {
			encodeSpecialCharacter(buffer[i], buffer[i + 1]);
			i +=2;
		} 
        // push the pending input bytes through the decoder and encoder
        flush();
        
        int pos = byteBuffOut.position();
        out.write(byteBuffOut.array(),0,pos);
        byteBuffOut.clear();		
	}

	/**
	 * Flips byteBuffIn for reading, then decodes until underflow, meaning all queued input is
	 * consumed. Each batch of characters is encoded right away, and charBuff is cleared for the
	 * next batch.
	 */
	private void transcode() throws CharacterCodingException, IOException{
		boolean endOfInput = false;
        byteBuffIn.flip();
        while (!endOfInput) {
        	 endOfInput = 
        		decoder.decode(byteBuffIn, charBuff, endOfInput).isUnderflow();
        	 charBuff.flip();
        	 encode(charBuff);
        	 charBuff.clear();
        }
	}

	/**
	 * Encodes until underflow, writing and clearing byteBuffOut after every pass. This way a full
	 * 20480-byte buffer is emptied before encoding continues.
	 */
	private void encode(CharBuffer charBuff) throws CharacterCodingException, IOException {
		 boolean endOfInput = false;
         int newBytes = 0;
         while (!endOfInput) {
        	 endOfInput = 
         		 encoder.encode(charBuff, byteBuffOut, endOfInput).isUnderflow();
        	 int pos = byteBuffOut.position();
        	 out.write(byteBuffOut.array(),0,pos);
        	 byteBuffOut.clear();
         }		
	}

	@Override
	public void flush() throws CharacterCodingException, IOException {
		// Does nothing when no bytes are queued. Otherwise it transcodes them and clears
		// byteBuffIn so the next block starts empty.
		if(byteBuffIn.position() == 0) return;
	    transcode();
		byteBuffIn.clear();
	}
}
