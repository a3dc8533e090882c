package com.ralrerix.web.config.esri;

import com.ralrerix.utils.MapGateway;
import com.ralrerix.utils.cache.SimpleHint;
import com.ralrerix.utils.crypto.CryptoSessionKey;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.webapi.EnumCipher;

public class EsriWebMapHint extends SimpleHint {
    private final CryptoSessionKey crypto =new CryptoSessionKey(MapGateway.getGatewayAddress());
	private String userAppID;
	private String userAppSec;

	private boolean isSystem = false;

	// for the Logger
	private static final String CLASS_NAME = "EsriWebMapHint";
	
	/**
	 * The plain App ID is the hint value, and isSystem stays false, so the credentials are used
	 * without decryption.
	 */
	public EsriWebMapHint(String appID, String appSec) {
		super(appID);
		this.userAppID = appID;
		this.userAppSec = appSec;
	}
	
	EsriWebMapHint(String hint, Messages msgs) throws TaskException {
		// trying to get the encrypted clear text AppID and AppSec from encrypted hint
		
		try {
			// the first 2 characters are the version header.
			// let's parse them out from the rest of encrypted input
			String encryptedInput =  hint.substring(2);
			
			//decrypt entire input
			String decryptedInput = crypto.decrypt(encryptedInput);
			
			// now we should do the following
			// extract first 3 chars and get the length of App ID field
			int appIDLength = Integer.parseInt(decryptedInput.substring(0, 3).toString());
			// then, lets take the App ID next
			String decryptedAppID =  decryptedInput.substring(3, 3 + appIDLength);	
			// now can get App Secret
			String decryptedAppSec =  decryptedInput.substring(3 + appIDLength);
			
			// The credentials are held re-encrypted with AES and are only decrypted when needed,
			// in load and in compareAppId.
			userAppID = crypto.encrypt(decryptedAppID, EnumCipher.AES);
			userAppSec = crypto.encrypt(decryptedAppSec, EnumCipher.AES);

			// The cache key becomes the encrypted input without its 2-character version header.
			setHint(encryptedInput);
			isSystem = true;
		} catch (NumberFormatException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "EsriWebMapHint","NumberFormatException - error decrypting key :" + e.getMessage(), e);
			throw new TaskException(msgs.getString("mstrWeb.11725"));
		} catch (Exception e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "EsriWebMapHint","Exception - error decrypting key :" + e.getMessage(), e);
			throw new TaskException(msgs.getString("mstrWeb.11725"));			
		}
		
		
	}

    private final int APPID_LENGTH_HEADER_FIELD_POSITION = 0;
    private final int APPID_LENGTH_HEADER_FIELD_SIZE = 3;

    private final int VERSION_HEADER_FIELD_POSITION = 0;
    private final int VERSION_HEADER_FIELD_LENGTH = 2;

	
	String getAppID() {
        return userAppID;
    }

	
    String getAppSecret() {
        return userAppSec;
    }
    
    boolean isSystem() {
    	return isSystem;
    }
    /**
     * Compares the given ID with the decrypted App ID and returns false for null.
     */
    boolean compareAppId(String appId) {
    	if(appId==null) return false;
    	else return crypto.decrypt(userAppID).equals(appId);   	
    }

}
