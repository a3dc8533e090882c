package com.ralrerix.webapi;

/**
 * Exposed encryption object for use with E2E or authentication purposes.
 */
public interface IDSSXMLEncryptor
{
	/**
	 * Decrypt a pSource string with the shared key held in pKey Use base64 to
	 * for encrypted portion of return data.
	 * 
	 * @param pSource
	 * @param pKey
	 * @return
	 */
	public abstract String Decrypt(String pSource, String pKey);
	
	/**
	 * Encrypt a pSource string with the shared key held in pKey use base64 to
	 * for encrypted portion of return data.
	 * 
	 * @param pSource
	 * @param pKey
	 * @return
	 */
	public abstract String Encrypt(String pSource, String pKey);

	/**
	 * Encrypt with the cipher of the given version (EnumCipher.getVersion); Decrypt reads the
	 * results of every version.
	 */
	public abstract String Encrypt(String pKey, String pSource, int cipherVersion);
	
	/**
	 * Gets signature associated with data using private key. This key may be
	 * the shared key or may be a completely different set of information.
	 * 
	 * @param pData
	 * @return
	 */
	public abstract String GetSignature(String pData);
	
	/** Generates a new random key. */
	public abstract String GenerateRandomKey();
}
