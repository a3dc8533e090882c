/*
 * Keeps one process-wide cache of access tokens, keyed by the hint that carries the app
 * credentials. A lookup that misses the cache calls load, which posts client-credential form
 * fields to the token endpoint and turns the JSON reply into an ESRIWebToken. getToken checks that
 * token's validity and, when it has expired, clears the cache and looks up again so that load runs
 * once more. Each failure along the way is logged and rethrown as CacheException.
 */
package com.ralrerix.web.config.esri;

import com.ralrerix.utils.MapGateway;
import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.crypto.CryptoSessionKey;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.proxy.ProxyUtils;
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

public final class EsriMapCache extends CacheBase {
	
	// singleton instance
	private static final EsriMapCache instance = new EsriMapCache();

	private String tokenURL = "https://www.arcgis.com/sharing/oauth2/token";
	/**
	 * Sent as the expiration form field, in minutes.
	 */
	private String TOKEN_MAX_LIFE_IN_MINUTES = String.valueOf( 20160); // 14 days

	// for the Logger
	private static final String CLASS_NAME = "EsriWebMapTokenCache";
	
	private final String CLIENT_ID_PARAM_NAME     = "client_id";
	private final String CLIENT_SECRET_PARAM_NAME = "client_secret";
	private final String TOKEN_EXPIRATION_PARAM_NAME = "expiration";

	private final String GRANT_TYPE_PARAM_NAME  = "grant_type";
	private final String GRANT_TYPE_PARAM_VALUE = "client_credentials";
	
	/**
	 * Decrypts the app ID and secret of system hints; it is built with the gateway address.
	 */
	private final CryptoSessionKey crypto = new CryptoSessionKey(MapGateway.getGatewayAddress());
	
	
	public static EsriMapCache getInstance() {
		return instance;
	}
	private EsriMapCache() throws IllegalArgumentException {
		super("esri", false, -1, -1);
	}
	/**
	 * The hint object itself is the cache key, so entries are matched through the hint's own
	 * equality.
	 */
	protected Object getKey(CacheHint hint) throws CacheException {
		return hint;
	}
	
	/**
	 * If the cached token fails isValid, the cache is cleared, and the second get misses and
	 * triggers load to fetch a new token. That second result is returned without another validity
	 * check.
	 */
	public ESRIWebToken getToken(EsriWebMapHint hint) throws CacheException{
		ESRIWebToken webToken = null;
		webToken = (ESRIWebToken) this.get(hint);		
		// if this instance is invalid, we remove it from the cache
		// and try to load a valid one.
		if(!webToken.isValid()) {
			this.clear();
			webToken = (ESRIWebToken) this.get(hint);
		}
	
	    return webToken;
	}
	// load is called when the item being queried is not found in the cache
	@Override
	protected ESRIWebToken load(CacheHint hint) throws CacheException {
		try {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "load","**** ESRIMapCache:load() - retrieving token");
			URL url = new URL(tokenURL);
			// The connection goes through the proxy taken from the system defaults.
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection(ProxyUtils.getProxyFromSysDefaults());

			String postString = "";
			try {
				String AppID = ((EsriWebMapHint)hint).getAppID();
				// For system hints the stored ID and secret are encrypted and are decrypted before
				// sending; for other hints they are sent as given.
				if(((EsriWebMapHint)hint).isSystem()) {
					AppID = crypto.decrypt(((EsriWebMapHint)hint).getAppID());
				}			
				String appSecret = ((EsriWebMapHint)hint).getAppSecret();
				if(((EsriWebMapHint)hint).isSystem()) {
					appSecret = crypto.decrypt(((EsriWebMapHint)hint).getAppSecret());
				}			
	
				// Builds a URL-encoded form body; for example, ID abc and secret xyz give
				// client_id=abc&client_secret=xyz&grant_type=client_credentials&expiration=20160.
				postString = URLEncoder.encode(CLIENT_ID_PARAM_NAME, "UTF-8") + "=" + URLEncoder.encode(AppID, "UTF-8");
				postString = postString + "&" + URLEncoder.encode(CLIENT_SECRET_PARAM_NAME, "UTF-8") + "=" + URLEncoder.encode(appSecret, "UTF-8");
				postString = postString + "&" + URLEncoder.encode(GRANT_TYPE_PARAM_NAME, "UTF-8") + "=" + URLEncoder.encode(GRANT_TYPE_PARAM_VALUE, "UTF-8");
				postString = postString + "&" + URLEncoder.encode(TOKEN_EXPIRATION_PARAM_NAME, "UTF-8") + "=" + URLEncoder.encode(TOKEN_MAX_LIFE_IN_MINUTES, "UTF-8");
			} catch (Exception ex) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "load","Error decrypting AppId " + ex.getMessage(), ex);
				throw new CacheException(ex);
			}
			
			// Writing to the output stream with doOutput set sends the form as the body of a POST.
			if (postString != null && (!postString.equals("") && !(postString.length() == 0)) ) {
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoOutput(true);
				OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
				writer.write(postString);
				writer.flush();
				writer.close();
			} 
			BufferedReader bufferedReader = null;
			String tokenString = "";
			String line = "";
			
			// Only status 200 is read as a token. Any other status reads the error stream into
			// tokenString and throws it as the CacheException message.
			if(urlConnection.getResponseCode() == 200) {
				// we got things ok, the response
				// back will be a JSON type object				
				bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));					
			} else {
				// we should read the error stream instead
				bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));	
				while ((line = bufferedReader.readLine()) != null) {
					tokenString += line;
				}
				bufferedReader.close();
				CacheException e =  new CacheException(tokenString);
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "load","Error while retrieving token from cloud: " + tokenString, e);
				throw e;
			}
			// Lines are concatenated without separators, since the JSON parser does not need the
			// newlines.
			while ((line = bufferedReader.readLine()) != null) {
				tokenString += line;
			}
			bufferedReader.close();
			// A parse failure or an error field in the reply throws a TaskException, which is
			// caught below.
			ESRIWebToken token = new ESRIWebToken(tokenString);

			return token;
		}
		catch (MalformedURLException malformedURLException) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "load","MalformedURLException " + malformedURLException.getMessage(), malformedURLException);
			throw new CacheException(malformedURLException);
		}
		catch ( UnsupportedEncodingException unsupportedEncodingException) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "load","UnsupportedEncodingException " + unsupportedEncodingException.getMessage(), unsupportedEncodingException);
			throw new CacheException(unsupportedEncodingException);
		}
		catch( ProtocolException protocolException ) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "load","ProtocolException " + protocolException.getMessage(), protocolException);
			throw new CacheException(protocolException);
		}
		catch (IOException iOException) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "load","IOException " + iOException.getMessage(), iOException);
			throw new CacheException(iOException);
		}
		catch (TaskException taskException) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "load","TaskException " + taskException.getMessage(), taskException);
			throw new CacheException(taskException);
		}
	}
}
