package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;

/**
 * The ciphers IDSSXMLEncryptor.Encrypt can use, by version: LEGACY the block cipher of
 * CryptoSessionKey, AES (128-bit, GCM) where both this JVM and the server support it.
 */
public enum EnumCipher {
	LEGACY(0), AES(1);

	/**
	 * The first server version that reads AES-encrypted values; the same version the data format
	 * of the user data (UserData.getDataFormat) switches at.
	 */
	static final String AES_SERVER_VERSION = "9.0.300.136";

	private final int mVersion;

	private EnumCipher(int version) {
		mVersion = version;
	}

	public int getVersion() {
		return mVersion;
	}

	public boolean isSupported() {
		if (this == LEGACY) {
			return true;
		}
		try {
			return Cipher.getMaxAllowedKeyLength("AES") >= 128;
		} catch (NoSuchAlgorithmException e) {
			return false;
		}
	}

	public boolean isSupported(String serverName, int port) {
		if (this == LEGACY) {
			return true;
		}
		try {
			return isSupported() && StringUtils.compareFullServerVersion(
					ServerVersionCache.getInstance().getVersion(serverName, port), AES_SERVER_VERSION) >= 0;
		} catch (CacheException e) {
			return false;
		}
	}

	public static EnumCipher getBestSupported() {
		return AES.isSupported() ? AES : LEGACY;
	}

	public static EnumCipher getCompatible(String serverName, int port) {
		return AES.isSupported(serverName, port) ? AES : LEGACY;
	}

	static EnumCipher getByVersion(int version) {
		for (EnumCipher cipher : values()) {
			if (cipher.mVersion == version) {
				return cipher;
			}
		}
		return null;
	}
}
