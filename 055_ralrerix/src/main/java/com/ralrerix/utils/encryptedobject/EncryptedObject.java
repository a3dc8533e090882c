/*
 * Wraps one serializable value as its serialized bytes encrypted with AES-GCM under a 16-byte key
 * shared by all instances, plus a random IV per instance. The constructor serializes then
 * encrypts; getObject decrypts then deserializes. getKey sets the key up lazily through init, from
 * a key file or, with no directory set, at random in memory; setKeyFileDirectory discards it so
 * the next use reloads.
 */
package com.ralrerix.utils.encryptedobject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds a serializable object, such as a password, only in encrypted form (AES-GCM), so that it
 * does not lie readable in memory or in serialized sessions. The key is kept in the file
 * KEY_FILE_NAME of the key file directory, made at random the first time; with no directory set
 * the key lives only in this process.
 */
public class EncryptedObject<T extends Serializable> implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final String KEY_FILE_NAME = "encryptedObject.key";

	private static final int KEY_SIZE = 16;
	private static final int IV_SIZE = 12;

	private static String keyFileDirectory;
	/**
	 * Static, so a serialized instance carries only iv and encrypted and can be read back only
	 * where the same key is loaded.
	 */
	private static byte[] key;

	private final byte[] iv;
	private final byte[] encrypted;

	public EncryptedObject(T object) throws EncryptedObjectException
	{
		iv = new byte[IV_SIZE];
		// A fresh IV per object, since GCM must not reuse an IV under one key; it is kept for
		// decryption.
		new SecureRandom().nextBytes(iv);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(bytes.toByteArray());
		} catch (IOException e) {
			throw new EncryptedObjectException("Cannot serialize the object", e);
		} catch (GeneralSecurityException e) {
			throw new EncryptedObjectException("Cannot encrypt the object", e);
		}
	}

	/**
	 * The object, decrypted.
	 */
	@SuppressWarnings("unchecked")
	public T getObject() throws EncryptedObjectException
	{
		try {
			// GCM checks its tag here: a different key, as after setKeyFileDirectory or in another
			// process without a key directory, raises a GeneralSecurityException.
			byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(encrypted);
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(plain));
			try {
				return (T) in.readObject();
			} finally {
				in.close();
			}
		} catch (GeneralSecurityException e) {
			throw new EncryptedObjectException("Cannot decrypt the object", e);
		} catch (IOException e) {
			throw new EncryptedObjectException("Cannot read the object", e);
		} catch (ClassNotFoundException e) {
			throw new EncryptedObjectException("Cannot read the object", e);
		}
	}

	private Cipher cipher(int mode) throws GeneralSecurityException, EncryptedObjectException
	{
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(getKey(), "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}

	public static synchronized void setKeyFileDirectory(String directory)
	{
		keyFileDirectory = directory;
		// The next getKey calls init again with the new directory; objects encrypted under the old
		// key then fail in getObject.
		key = null;
	}

	/**
	 * Reads the key from the key file, making the file when there is none.
	 */
	public static synchronized void init() throws EncryptedObjectException
	{
		if (keyFileDirectory == null) {
			// This key lives only in this process and is replaced on every init call.
			key = newKey();
			return;
		}
		File keyFile = new File(keyFileDirectory, KEY_FILE_NAME);
		try {
			if (keyFile.exists()) {
				byte[] read = new byte[KEY_SIZE];
				InputStream in = new FileInputStream(keyFile);
				try {
					int total = 0;
					int count;
					// Stops at 16 bytes or when read returns 0 or -1; a 10-byte file leaves total
					// at 10 and is refused below, and bytes past 16 are ignored.
					while (total < KEY_SIZE && (count = in.read(read, total, KEY_SIZE - total)) > 0) {
						total += count;
					}
					if (total < KEY_SIZE) {
						throw new EncryptedObjectException("Key file " + keyFile + " is too short");
					}
				} finally {
					in.close();
				}
				key = read;
			} else {
				byte[] created = newKey();
				OutputStream out = new FileOutputStream(keyFile);
				try {
					out.write(created);
				} finally {
					out.close();
				}
				key = created;
			}
		} catch (IOException e) {
			throw new EncryptedObjectException("Cannot read or write the key file " + keyFile, e);
		}
	}

	private static synchronized byte[] getKey() throws EncryptedObjectException
	{
		if (key == null) {
			init();
		}
		return key;
	}

	private static byte[] newKey()
	{
		byte[] created = new byte[KEY_SIZE];
		new SecureRandom().nextBytes(created);
		return created;
	}
}
