/*
 * Keeps a token in the node value in encrypted form. setNodeValue encrypts plain text and puts a
 * two-character header in front of it. getNodeValue removes that header and decrypts the rest. The
 * key comes from getGatewayAddress, which builds the same text on every call.
 */
package com.ralrerix.web.config.mapbox;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.crypto.CryptoSessionKey;
import com.ralrerix.webapi.EnumCipher;

public class MapBoxTokenInfo extends AbstractConfigurationElement {
	
	public static final String NODE_MAPBOXTOKEN = "tk";
	private final static int VERSION_HEADER_FIELD_LENGTH = 2;

	private final CryptoSessionKey crypto;
	
	/**
	 * Builds the key text at runtime from the sixteen hex digits. It replaces one character, swaps
	 * two pairs and then reverses the order.
	 */
	static String getGatewayAddress() {
		char[] gatewayID = new char[16];
        for (int i = 0; i < gatewayID.length; i++) {
        	gatewayID[i] = Integer.toHexString(i).charAt(0);
        }        
        gatewayID[10] = '@';
        char tmp = gatewayID[3];
		gatewayID[3] = gatewayID[11];
		gatewayID[11] = tmp;
		tmp = gatewayID[6];
		gatewayID[6] = gatewayID[12];
		gatewayID[12] = tmp;
		StringBuilder sb = new StringBuilder(gatewayID.length);
		for (int i = gatewayID.length - 1; i >= 0; i--)
			sb.append(gatewayID[i]);    
		return sb.toString();
	}

	public MapBoxTokenInfo() {
		super();
		crypto = new CryptoSessionKey(getGatewayAddress());
		setNodeName(NODE_MAPBOXTOKEN);
	}
	
	protected boolean useNodeValue() {
		return true;
	}

	@Override
	protected String getKeyAttribute() {
		return null;
	}
	
	@Override
	public String getNodeValue() {
		String nodeValue = getNodeValue(null);
		if (StringUtils.isNotEmpty(nodeValue)) {
			try {
				// Skips the two header characters that setNodeValue adds, so only the ciphertext
				// is decrypted.
				nodeValue = crypto.decrypt(nodeValue.trim().substring(VERSION_HEADER_FIELD_LENGTH));
			} catch (Exception e) {
				// If we are not able to decrypt it, return null (the one who called will see this token is not valid)
				nodeValue = null;
			}
		}
		return nodeValue;
	}

	@Override
	public void setNodeValue(String nodeValue) {
		if (StringUtils.isNotEmpty(nodeValue)) {
			nodeValue = nodeValue.trim();
			// A value shorter than two characters, such as "a", is tested whole. isVersionString
			// rejects it, so it still gets encrypted.
			String version = nodeValue.length() >= VERSION_HEADER_FIELD_LENGTH
					? nodeValue.substring(0, VERSION_HEADER_FIELD_LENGTH) : nodeValue;
			if (! isVersionString(version)) {
				// Any value that does not start with two digits counts as plain text and is stored
				// as "00" plus the AES ciphertext. Values that already start with two digits, such
				// as "00…" loaded from a file, pass through unchanged, so they are not encrypted
				// twice.
				nodeValue = "00" + crypto.encrypt(nodeValue, EnumCipher.AES);
			}
		}
		super.setNodeValue(nodeValue);
	}
	
	/**
	 * Returns true only when the first two characters are both ASCII digits, such as "00" or "17".
	 * Null or shorter input returns false.
	 */
	private boolean isVersionString(String version) {
		if (version == null || version.length() < 2) {
			return false;
		}
		char c1 = version.charAt(0);
		char c2 = version.charAt(1);
		return ((c1 >= '0' && c1 <= '9') && (c2 >= '0' && c2 <= '9'));
	}

}
