package com.ralrerix.webapi;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;

import java.io.UnsupportedEncodingException;

class StringBufElement implements BufferElement {

	private final static String CLASSNAME = "com.ralrerix.webapi.StringBufElement";
	private final byte[] mStrBytes;
	
	StringBufElement(String str, String aEncoding)
	{
		// A null encoding defaults to UTF-16 little-endian with no byte order mark, so each char
		// takes two bytes.
		String encoding = (aEncoding == null) ? "UnicodeLittleUnmarked" : aEncoding;
		if(null!=str)
		{			
			try{
				mStrBytes = str.getBytes(encoding);
			}catch(UnsupportedEncodingException usee){
				MSTRUncheckedException ex = new MSTRUncheckedException(usee);
				Log.logger.logp(Level.SEVERE,CLASSNAME,"<init>", "EXCEPTION", usee);
				throw ex;
			}
		}else{
			// A null string is stored as zero bytes, so it still writes a 4-byte length and the
			// two trailing zero bytes.
			mStrBytes = new byte[0];
		}
	}
	/**
	 * Writes a 4-byte length in opposite byte order, the string bytes, then two zero bytes, and
	 * returns the offset just past them. The caller must size bytebuf from Size(). A null buffer
	 * writes nothing and returns 0, not ofs.
	 */
	public int FillBuf(byte[] bytebuf, int ofs)throws MSTRWebAPIException
	{
		if (bytebuf == null) {
			return 0;
		}
		int evenSize;
		boolean skipBOM = false;
		// a leading 0xFF 0xFE byte order mark is not written
		if ((mStrBytes.length >1) && ( mStrBytes[0] == (byte)0xFF) && (mStrBytes[1] == (byte) 0xFE)) {
			skipBOM = true;
		}
		if (!skipBOM){
			evenSize = mStrBytes.length;
			// write the length
			System.arraycopy( EndianLib.intToOppositeEndianBytes(evenSize), 0, bytebuf, ofs, 4);
			// write the string
			System.arraycopy( mStrBytes, 0, bytebuf, ofs+4, mStrBytes.length);
			bytebuf[ofs + 4 + mStrBytes.length] = 0;
			bytebuf[ofs + 4 + mStrBytes.length + 1] = 0;
			ofs += 4;     // for the length
			ofs += mStrBytes.length;
			ofs += 2;  // for the trailing zero bytes
			return ofs;
		}
		else {
			// The written length leaves out the 2-byte mark, e.g. 8 encoded bytes with a mark give
			// a length of 6 and 12 bytes written.
			evenSize = mStrBytes.length - 2;
			// write the length
			System.arraycopy(EndianLib.intToOppositeEndianBytes(evenSize), 0, bytebuf, ofs, 4);
			// write the string
			System.arraycopy( mStrBytes, 2, bytebuf, ofs + 4, mStrBytes.length - 2);
			bytebuf[ofs + 4 + (mStrBytes.length - 2)] = 0;
			bytebuf[ofs + 4 + (mStrBytes.length - 2)+ 1] = 0;
			ofs += 4;     // for the length
			ofs += mStrBytes.length - 2;
			ofs += 2;  // for the trailing zero bytes
	        
			return ofs;
		}
	}
	/**
	 * Counts the full encoded length, mark included, so when a mark is skipped this is 2 bytes
	 * more than FillBuf writes.
	 */
	public int Size()
	{
		return 4  // length 
			+ mStrBytes.length +2 // string including trailing zero bytes
			;
			
	}	
}
