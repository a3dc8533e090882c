package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;

/**
 * The UserData class helps to build and use client UserData variable 
 */

class UserData {
  static final int ENCRYPTION_PROTOCOL_DEFAULT = 1;
  static final int DATA_FORMAT_CHARACTER = 0;
  static final int DATA_FORMAT_BINARY = 1;
  
  /**
   * Obtains the highest encryption level for the JVM.
   * 
   * @return Returns the encryption level for the JVM: 1 if strong encryption
   *         that supports Rijndael-128 (AES), 0 otherwise.
   */
  static final int getEncryptionLevel() {
    // The bare JVM check; the overload below also takes the server into account.
    if(EnumCipher.AES.isSupported()) {
      return 1;
    } else {
      return 0;
    }
  }
    
  static final int getEncryptionLevel( String servername, int port ) {
    if(EnumCipher.AES.isSupported(servername, port)) {
      return 1;
    } else {
      return 0;
    }
    
  }

  static final int getDataFormat( String servername, int port ) {
		try {
		   ServerVersionCache scache = ServerVersionCache.getInstance();
		   String ver = scache.getVersion(servername, port);
		   // Servers older than this full version get character data. A version cache failure also
		   // falls back to character, never binary.
		   if(StringUtils.compareFullServerVersion(ver,
					"9.0.300.136") < 0 ) {
			  // binary handling is not supported by older servers
			  return UserData.DATA_FORMAT_CHARACTER;
		   } else {
			  // binary handling is supported by newer servers
			  return UserData.DATA_FORMAT_BINARY;
		   }
		} catch (CacheException e) {
			//if we can't determine the server version, we return old style data format
			return UserData.DATA_FORMAT_CHARACTER;
		}
	   
	 }
  
  /**
   * The packed user data int holds one byte per field: bits 0-7 encryption level, 8-15 data
   * format, 16-23 protocol, 24-31 encoding.
   */
  static int getEncryptionLevel(int userData) {
	return userData & 0xff;
  }

  static int getEncryptionProtocol( int userData ) {
	  return (userData >>> 16) & 0xff;
  }

  static int getEncoding(int userData) {
	  return (userData >>> 24) & 0xff;
  }

  static int getDataFormat(int userData) {
	  return (userData >>> 8) & 0xff;  
  }

  /**
   * Each field is masked to 8 bits, so values above 255 lose their high bits. For example level 1,
   * format 1, protocol 1 and encoding 0 give 0x00010101.
   */
  static int getUserData(int encryptionLevel, int encryptionProtocol, int preferredEncoding, int dataFormat) {
    return  (encryptionLevel & 0xff)
          | ((dataFormat & 0xff) << 8)
          | ((encryptionProtocol & 0xff) << 16)
          | ((preferredEncoding &0xff) << 24);
  }

   /**
    * Byte 1 (bits 8-15) is always left zero.
    */
   static int getJobID(int byte0, int byte2, int byte3) {
    return  (byte0 & 0xff)
        | ((byte2 & 0xff) << 16)
        | ((byte3 & 0xff) << 24);
  }

}
