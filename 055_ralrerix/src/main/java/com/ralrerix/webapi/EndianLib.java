/*
 * Reorders the four bytes of 32-bit values: it packs and unpacks ints with the first byte least
 * significant, and reverses byte order inside ints, byte arrays and hex strings.
 */
package com.ralrerix.webapi;

class EndianLib {
	
	/**
	 * Byte0 becomes the low byte, so 0x01,0x02,0x03,0x04 give 0x04030201. The 0xff masks stop
	 * negative bytes from sign-extending.
	 */
	static int fourBytesToOppositeEndianInt(byte Byte0, byte Byte1, byte Byte2, byte Byte3){
		 int val = (Byte3 & 0xff)<<24 | (Byte2 & 0xff)<<16 |
			 (Byte1 & 0xff)<<8 | (Byte0 & 0xff);
		 
		 return val;
	}

	static byte[] intToOppositeEndianBytes(int value) {
		int size = 4;
		byte[] result = new byte[size];
		result[0] = (byte) value;
		result[1] =(byte) (value >> 8);
		result[2] =(byte) (value >> 16);
		result[3] =(byte) (value >> 24);
		return result;
	}
	
	//reverse the byte order of each 32 bit group in a 32 character hex string
	static String rev_str32( String x1 ){
		// Each group is 8 hex characters and four groups are read, so "0A0B0C0D" becomes
		// "0D0C0B0A".
		int p = 8;
		String x2 = "";
		for (int rle=0;rle<p/2;rle++){
			for (int rl=p/2-1;rl>=0;rl--){
				x2 += x1.charAt(p*rle + 2*rl);
				x2 += x1.charAt(p*rle + 2*rl + 1);
			}
		}
		return x2;
	}

	/**
	 * Returns without change when fewer than four bytes remain from offset.
	 */
	static void swapEndianOfFourBytes(byte[] bytes, int offset ) {
		if(offset + 4 > bytes.length)
			return;
		  byte swap = bytes[offset];
		  bytes[offset] = bytes[offset+3];
		  bytes[offset+3] = swap;
		  byte swap2 = bytes[offset+1];
		  bytes[offset+1] = bytes[offset+2];
		  bytes[offset+2] = swap2;
		}

	/**
	 * For example, 0x12345678 becomes 0x78563412.
	 */
	static int switchIntEndian(int a){
		return (
		        (a & 0xff) << 24
		    |   (a & 0xff00) << 8
		    |   (a & 0xff0000) >>> 8
		    |   (a & 0xff000000) >>> 24
		);		
	}
}
