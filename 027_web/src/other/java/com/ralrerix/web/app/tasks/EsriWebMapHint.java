package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.cache.SimpleHint;
import com.ralrerix.utils.crypto.CryptoSessionKey;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.webapi.EnumCipher;

/*
    The hint class added to the cache to store info necessary for web-map access tokens
 */

class EsriWebMapHint extends SimpleHint {
	/**
	 * The key comes from the gateway address, so bundles encrypted for another gateway fail to
	 * decrypt.
	 */
	private final CryptoSessionKey crypto = new CryptoSessionKey(MapGateway.getGatewayAddress());
	private String userAppID;
	private String userAppSec;

	private final int APPID_LENGTH_HEADER_FIELD_POSITION = 0;
	private final int APPID_LENGTH_HEADER_FIELD_SIZE = 3;

	private final int VERSION_HEADER_FIELD_POSITION = 0;
	private final int VERSION_HEADER_FIELD_LENGTH = 2;

	// True when the app id and secret are encrypted and must be decrypted by the cache before use
	private boolean isSystem = false;

	private static final String CLASS_NAME = "EsriWebMapHint";

	/**
	 * User-supplied credentials stay in plain form and isSystem stays false, so the cache never
	 * tries to decrypt them.
	 */
	EsriWebMapHint(String _appId, String _appSecret)
	{
		super(_appId);
		this.userAppID = _appId;
		this.userAppSec = _appSecret;
	}

	// Builds the hint from an encrypted bundle: a version header, then the app id length,
	// the app id and the app secret
	EsriWebMapHint(String hintStr, Messages msgs)  throws TaskException
	{
		try
		{
			// Skip the version
			hintStr = hintStr.substring(2);
			String hintDecrypted = this.crypto.decrypt(hintStr);

			// The first three characters hold the app id length as a number; for example "012"
			// followed by 12 id characters, then the secret.
			int appIdLen = Integer.parseInt(hintDecrypted.substring(0, APPID_LENGTH_HEADER_FIELD_SIZE));
			// After decryption the id and secret are encrypted again, so the hint never keeps them
			// in plain form.
			this.userAppID = this.crypto.encrypt(hintDecrypted.substring(APPID_LENGTH_HEADER_FIELD_SIZE, (APPID_LENGTH_HEADER_FIELD_SIZE + appIdLen)), EnumCipher.AES);

			this.userAppSec = this.crypto.encrypt(hintDecrypted.substring(APPID_LENGTH_HEADER_FIELD_SIZE + appIdLen), EnumCipher.AES);

 			// the hint key is the encrypted bundle without its version
			this.setHint(hintStr);
			// Set only after everything else succeeds, so a hint that fails to parse is never
			// marked as system.
			this.isSystem = true;
		}
		catch(NumberFormatException nfe)
		{
			// the app id length in the hint is not a number - the hint is invalid
			Log.logger.logp(Level.SEVERE, CLASS_NAME, CLASS_NAME, "NumberFormatException - error decrypting key :" +nfe.getMessage(), nfe);
			// Every parse or decrypt failure gives the user the same message, and the details go
			// only to the log.
			throw new TaskException(msgs.getString("mstr.11725"));
		}
		catch (Exception e)
		{
			Log.logger.logp(Level.SEVERE, CLASS_NAME, CLASS_NAME, "Exception - error decrypting key :" +e.getMessage(), e);
			throw new TaskException(msgs.getString("mstr.11725"));
		}
	}

	String getAppID()
	{
		return this.userAppID;
	}

	String getAppSecret()
	{
		return this.userAppSec;
	}

	boolean isSystem()
	{
		return this.isSystem;
	}
}
