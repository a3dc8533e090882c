package com.ralrerix.webapi;

import com.ralrerix.utils.log.MSTRLog;

import java.io.UnsupportedEncodingException;

// Buffer element holding a string, written as a length header followed by UTF-16LE data
class StringBufElement implements BufferElement
{
	private String mStr;
	/**
	 * mSize counts two bytes per UTF-16 unit; a null string leaves both fields at their defaults.
	 */
	private int mSize;

	StringBufElement(String theStr)
	{
		if (null != theStr) {
			mSize = 2*theStr.length();
			mStr = theStr;
		}
	}
	
	/**
	 * Writes a 4-byte length in opposite byte order, then UTF-16LE bytes, then two zero bytes; it
	 * returns the next free offset.
	 */
	public int FillBuf(byte[] resultBuf, int offset) 
		throws MSTRWebAPIException
	{
		if (resultBuf == null)
			return 0;
			
		// Get the equivalent head of the byte array in UnicodeLittle format
		byte[] charBytes;
		int skip = 0;
		try {
			// UnicodeLittle puts an FF FE byte order mark in front of the data, so skip normally
			// becomes 1.
			charBytes = mStr.getBytes("UnicodeLittle");
			// Check for heading bom, FF FE, and skip
			if (charBytes[0] == (byte)0xFF && charBytes[1] == (byte)0xFE)
				skip = 1;
		} catch (UnsupportedEncodingException ex) {
			MSTRLog.logError("StringBufElement.FillBuf", ex.getMessage());
			throw new MSTRWebAPIException("Your JVM does not support the UnicodeLittle character encoding.", -1);
		}
		
		if (skip == 0) {
			// Take the length of this string as a header and put the string in
			System.arraycopy(EndianLib.intToOppositeEndianBytes(charBytes.length), 0, resultBuf, offset, 4);
			System.arraycopy(charBytes, 0, resultBuf, offset+4, charBytes.length);

			//  This is to make sure data is followed by two zero bytes to match C++
			//  Assuming it is in UnicodeLittle encoding
			resultBuf[offset + 4 + charBytes.length] = (byte)0;
			resultBuf[offset + 4 + charBytes.length + 1] = (byte)0;
			// adds null character which is counted in header length
			return offset + 4 + charBytes.length + 2;  
		} else {
			// Take the length of this string as a header and put the string in
			System.arraycopy(EndianLib.intToOppositeEndianBytes(charBytes.length - 2), 0, resultBuf, offset, 4);
			// The two BOM bytes are dropped from both the header and the copy; "ab" gives header 4
			// and data 4.
			System.arraycopy(charBytes, 2, resultBuf, offset+4, charBytes.length - 2);

			//  This is to make sure data is followed by two zero bytes to match C++
			//  Assuming it is in UnicodeLittle encoding
			resultBuf[offset + 4 + charBytes.length-2] = (byte)0;
			resultBuf[offset + 4 + charBytes.length-2 + 1] = (byte)0;
			// Returns offset+4+data+2 here too, since the BOM length equals the terminator length.
			return offset + charBytes.length + 4;  
		}
	}
	
	/**
	 * 4-byte header plus 2-byte terminator; "ab" gives 4+6 = 10, which is the same count FillBuf
	 * advances.
	 */
	public int Size()
	{	
		// The correct lenght must include null termination
		return mSize+6;
	}
}
