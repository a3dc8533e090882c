package com.ralrerix.utils.ssl;

import com.ralrerix.utils.encryptedobject.EncryptedObject;
import com.ralrerix.utils.encryptedobject.EncryptedObjectException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * Sets the key store and trust store used by the TLS links this process opens, through the
 * standard javax.net.ssl system properties. A store is checked by loading it with its password
 * before it is set. The helper itself keeps the passwords only encrypted.
 */
public class TLSHelper
{
	private static final TLSHelper instance = new TLSHelper();

	private String keystorePath;
	private EncryptedObject<String> keystorePassword;
	private String truststorePath;
	private EncryptedObject<String> truststorePassword;

	private TLSHelper()
	{
	}

	public static TLSHelper getInstance()
	{
		return instance;
	}

	public synchronized void setKeystore(String path, char[] password)
			throws IOException, GeneralSecurityException, EncryptedObjectException
	{
		String type = loadStore(path, password);
		keystorePassword = new EncryptedObject<String>(new String(password));
		keystorePath = path;
		System.setProperty("javax.net.ssl.keyStore", path);
		System.setProperty("javax.net.ssl.keyStorePassword", new String(password));
		System.setProperty("javax.net.ssl.keyStoreType", type);
	}

	public synchronized void setTruststore(String path, char[] password)
			throws IOException, GeneralSecurityException, EncryptedObjectException
	{
		String type = loadStore(path, password);
		truststorePassword = new EncryptedObject<String>(new String(password));
		truststorePath = path;
		System.setProperty("javax.net.ssl.trustStore", path);
		System.setProperty("javax.net.ssl.trustStorePassword", new String(password));
		System.setProperty("javax.net.ssl.trustStoreType", type);
	}

	/**
	 * Loads the store, as PKCS12 or else as JKS, and returns the type that read it.
	 */
	static String loadStore(String path, char[] password) throws IOException, GeneralSecurityException
	{
		String[] types = { "PKCS12", "JKS" };
		IOException lastError = null;
		for (int i = 0; i < types.length; i++) {
			InputStream in = new FileInputStream(path);
			try {
				KeyStore.getInstance(types[i]).load(in, password);
				return types[i];
			} catch (IOException e) {
				lastError = e;
			} finally {
				in.close();
			}
		}
		throw lastError;
	}
}
