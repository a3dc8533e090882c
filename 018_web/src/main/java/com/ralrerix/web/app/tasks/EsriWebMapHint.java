/*
 * Cache hint carrying the application ID and secret for a map token request. Built from plain
 * values, it keeps them as given. Built from an encoded key, it keeps them AES-encrypted and marks
 * itself as system, which tells the token loader to decrypt them before use.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.cache.SimpleHint;
import com.ralrerix.utils.crypto.CryptoSessionKey;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.webapi.EnumCipher;

@Deprecated(forRemoval=true, since = "22.02")
class EsriWebMapHint extends SimpleHint {
	private final CryptoSessionKey crypto = new CryptoSessionKey(com.ralrerix.utils.MapGateway.getGatewayAddress());
	
	private String userAppID=null;
	private String userAppSec= null;
	
	private final int APPID_LENGTH_HEADER_FIELD_POSITION = 0;
	/**
	 * Used as an end index, which works only because the length field starts at position 0.
	 */
	private final int APPID_LENGTH_HEADER_FIELD_SIZE=3;
	private final int VERSION_HEADER_FIELD_POSITION = 0;
	private final int VERSION_HEADER_FIELD_LENGTH=2;
	private boolean isSystem=false;

	private static final String CLASS_NAME = "EsriWebMapHint";

	EsriWebMapHint(String clientId, String sec){
		super(clientId);
		userAppID=clientId;
		userAppSec=sec;
	}
	
	EsriWebMapHint(String key, Messages localizedMessages) throws TaskException {
		try{
			// Drops the two-character version header before decrypting the rest. For example, a
			// decrypted text "005abcdeXYZ" gives length 5, app ID "abcde" and secret "XYZ".
			key = key.substring(VERSION_HEADER_FIELD_POSITION+VERSION_HEADER_FIELD_LENGTH);
			String decryptedKey = crypto.decrypt(key);
			int appIdLen = Integer.parseInt(decryptedKey.substring(APPID_LENGTH_HEADER_FIELD_POSITION,APPID_LENGTH_HEADER_FIELD_SIZE));
			userAppID = crypto.encrypt(decryptedKey.substring(APPID_LENGTH_HEADER_FIELD_SIZE, appIdLen+APPID_LENGTH_HEADER_FIELD_SIZE), EnumCipher.AES);
			userAppSec = crypto.encrypt(decryptedKey.substring(APPID_LENGTH_HEADER_FIELD_SIZE+appIdLen), EnumCipher.AES);
			// The hint value becomes the key without its version header.
			setHint(key);
			isSystem=true;
		}
		catch(NumberFormatException e){
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "EsriWebMapHint", "NumberFormatException - error decrypting key :" + e.getMessage(), e);
    		throw new TaskException(localizedMessages.getString("mstrWeb.11725"));
		}
		catch(Exception e){
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "EsriWebMapHint", "Exception - error decrypting key :" + e.getMessage(), e);
    		throw new TaskException(localizedMessages.getString("mstrWeb.11725"));
		}
	}
	
	String getAppID() {
		return userAppID;
	}
	
	String getAppSecret() {
		return userAppSec;
	}
	
	boolean isSystem() {
		return isSystem;
	}

	boolean compareAppId(String appId) {
		if (appId== null){
			return false;
		}
		else{
			// The stored ID is decrypted before it is compared with the plain appId; a null appId
			// never matches.
			String clearAppId= crypto.decrypt(userAppID);
			return clearAppId.equals(appId);
		}
	}
}
