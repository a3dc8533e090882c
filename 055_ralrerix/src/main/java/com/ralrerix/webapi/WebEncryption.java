package com.ralrerix.webapi;

import com.ralrerix.utils.crypto.CryptoSessionKey;

// Encryption key, level and protocol used for XML API messages.

class WebEncryption
{
    private static final String XML_API_ENCRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER";
    
	/**
	 * The key is built once when the class loads and is shared by every message.
	 */
	static final CryptoSessionKey encryptor = new CryptoSessionKey(XML_API_ENCRYPTION_KEY);

	/**
	 * level and protocol go with the key as the message encryption settings.
	 */
	static final int level = 0;
	static final int protocol = 1;
}
