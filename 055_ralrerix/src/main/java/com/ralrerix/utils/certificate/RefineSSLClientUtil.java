package com.ralrerix.utils.certificate;

import com.ralrerix.utils.encryptedobject.EncryptedObject;
import com.ralrerix.utils.encryptedobject.EncryptedObjectException;

/**
 * Holds the trust store configured for the secure link to the data preparation server. The
 * password is kept encrypted.
 */
public class RefineSSLClientUtil
{
	private static String truststorePath;
	private static EncryptedObject<String> truststorePassword;

	private RefineSSLClientUtil()
	{
	}

	/**
	 * @param password the trust store password, or null when it has none
	 */
	public static synchronized void setTruststoreDetails(String path, char[] password) throws EncryptedObjectException
	{
		truststorePassword = password == null ? null : new EncryptedObject<String>(new String(password));
		truststorePath = path;
	}

	/**
	 * True when a trust store was configured.
	 */
	public static synchronized boolean isSSLConfiguredInXML()
	{
		return truststorePath != null && truststorePath.length() > 0;
	}
}
