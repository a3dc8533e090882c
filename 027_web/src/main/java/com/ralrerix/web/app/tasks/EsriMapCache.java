package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.MapGateway;
import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.crypto.CryptoSessionKey;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.tasks.TaskException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

/*
    This cache class keeps tokens for Esri web-maps, so that a token is only requested
    from the Esri cloud again when the cached one is no longer valid.
 */

final class EsriMapCache extends CacheBase {

	// URL string constant for ArcGIS Portal to obtain access token for privileged operations and collaboration
	private String tokenURL = "https://www.arcgis.com/sharing/oauth2/token";

	// Token lifetime in minutes (14 days), sent as the expiration parameter of the token request
	private String TOKEN_MAX_LIFE_IN_MINUTES = "20160";
	/**
	 * Single shared cache, so every caller sees the same stored tokens and clearing it drops all
	 * of them.
	 */
	private static final EsriMapCache instance = new EsriMapCache();
	private static final String CLASS_NAME = "EsriWebMapTokenCache";

	// Parameter names and values for the Esri token endpoint
	private final String CLIENT_ID_PARAM_NAME = "client_id";
	private final String CLIENT_SECRET_PARAM_NAME = "client_secret";
	private final String TOKEN_EXPIRATION_PARAM_NAME = "expiration";
	private final String GRANT_TYPE_PARAM_NAME = "grant_type";
	private final String GRANT_TYPE_PARAM_VALUE = "client_credentials";

	// Decrypts the app id and secret of system hints before they are sent to the cloud
	private final CryptoSessionKey crypto;


	static EsriMapCache getInstance() {
		return instance;
	}

	protected EsriMapCache() throws IllegalArgumentException {
		// Registered under the name "esri"; the remaining arguments are passed through unchanged
		// to the base cache.
		super("esri", false, -1, -1);

		crypto = new CryptoSessionKey(MapGateway.getGatewayAddress());
	}

	/**
	 * The hint itself is the cache key, so equal hints share one cached token.
	 */
	protected Object getKey(CacheHint hint) throws CacheException {
		return hint;
	}

	// Retrieve a token from the cache (if available) or the Esri endpoint
	ESRIWebToken getToken(EsriWebMapHint hint) throws CacheException {

		ESRIWebToken token = null;

		// The lookup falls through to load() on a miss, so the first request for a hint always
		// contacts the token endpoint.
		token = (ESRIWebToken) this.get(hint);
		if (!token.isValid())
		{
			// clear() empties the whole cache, not just this hint's entry, so every other cached
			// token is refetched on its next use.
			this.clear();
			token = (ESRIWebToken) this.get(hint);
		}
		return token;
	}

	@Override
	protected ESRIWebToken load(CacheHint hint) throws CacheException {
		try{

			// A new connection is opened for every load; nothing is reused between token requests.
			URL url = new URL(tokenURL);
			HttpURLConnection http = (HttpURLConnection) url.openConnection();
			String params = "";

			try {

				EsriWebMapHint esriWebMapHint = (EsriWebMapHint) hint;
				String encryptedAppId = esriWebMapHint.getAppID();

				// Only system hints carry encrypted credentials; user hints already hold the plain
				// app id and secret.
				if (esriWebMapHint.isSystem()) {
					encryptedAppId = crypto.decrypt(esriWebMapHint.getAppID());
				}

				String encryptedAppSecret = esriWebMapHint.getAppSecret();

				if (esriWebMapHint.isSystem()) {
					encryptedAppSecret = crypto.decrypt(esriWebMapHint.getAppSecret());
				}

				// Each name and value is form-encoded as UTF-8, so characters like "&" or "=" in a
				// secret cannot split the body.
				params = URLEncoder.encode(CLIENT_ID_PARAM_NAME, "UTF-8") + "=" + URLEncoder.encode(encryptedAppId,
						"UTF-8");
				params += "&" + URLEncoder.encode(CLIENT_SECRET_PARAM_NAME, "UTF-8") + "=" + URLEncoder.encode(encryptedAppSecret, "UTF-8");
				params += "&" + URLEncoder.encode(GRANT_TYPE_PARAM_NAME, "UTF-8") + "=" + URLEncoder.encode(GRANT_TYPE_PARAM_VALUE, "UTF-8");
				params += "&" + URLEncoder.encode(TOKEN_EXPIRATION_PARAM_NAME, "UTF-8") + "=" + URLEncoder.encode(TOKEN_MAX_LIFE_IN_MINUTES, "UTF-8");
			} catch (Exception e) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "load", "Error decrypting AppId " + e.getMessage(), e);
				throw new CacheException(e);
			}

			if ((params != null) &&( params.length() != 0)) {
				http.setRequestMethod("POST");
				http.setDoOutput(true);

				// The writer uses the platform default charset, which is harmless here because the
				// encoded body is plain ASCII.
				OutputStreamWriter osw = new OutputStreamWriter(http.getOutputStream());
				osw.write(params);

				osw.flush();
				osw.close();
			}

			String text = "";
			String line;
			BufferedReader br = null;

			// Any status other than 200 is treated as a failure, and the error body becomes the
			// exception message.
			if (http.getResponseCode() != 200) {
				br = new BufferedReader(new InputStreamReader((http.getErrorStream())));

				while ((line = br.readLine()) != null) {
					text += line;
				}

				br.close();

				CacheException c = new CacheException(text);
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "load", "Error while retrieving token from cloud: " + text, c);
				throw c;

			} else {
				// Read data from response.
				br = new BufferedReader(new InputStreamReader((http.getInputStream())));


				while ((line = br.readLine()) != null) {
					text += line;
				}

				// return the token, the cache stores it for retrieval
				br.close();

				// The whole response body is joined without line breaks and handed to the token
				// object to parse.
				return new ESRIWebToken(text);
			}

		}
		catch (MalformedURLException ex)
		{
			ex.printStackTrace();
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "load", "MalformedURLException " + ex.getMessage(), ex);
			throw new CacheException(ex);
		}catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "load", "UnsupportedEncodingException " + ex.getMessage(), ex);
			throw new CacheException(ex);
		} catch (ProtocolException ex) {
			ex.printStackTrace();
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "load", "ProtocolException " + ex.getMessage(), ex);
			throw new CacheException(ex);
		} catch (IOException ex) {
			ex.printStackTrace();
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "load", "IOException " + ex.getMessage(), ex);
			throw new CacheException(ex);
		} catch (TaskException ex) {
			ex.printStackTrace();
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "load", "TaskException " + ex.getMessage(), ex);
			throw new CacheException(ex);
		}
	}

}
