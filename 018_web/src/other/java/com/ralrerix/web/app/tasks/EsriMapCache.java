/*
 * Caches one map access token per hint and fetches it from an OAuth2 token endpoint when one is
 * needed. getToken asks the cache for the hint's entry. If the token reports itself invalid,
 * getToken clears the cache and asks again. load turns the hint's ID and secret into a
 * client-credentials form body, posts it, and builds the token from the response text. Each
 * failure inside load is rethrown as a CacheException.
 */
package com.ralrerix.web.app.tasks;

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

@Deprecated(forRemoval=true, since = "22.02")
final class EsriMapCache extends CacheBase {
	private String tokenURL = "https://www.arcgis.com/sharing/oauth2/token";
	/**
	 * 20160 minutes is 14 days (20160 / 60 / 24).
	 */
	private String TOKEN_MAX_LIFE_IN_MINUTES = "20160";

	/**
	 * Single shared instance; the constructor is protected, so callers go through getInstance.
	 */
	private static final EsriMapCache instance = new EsriMapCache();
	
	static EsriMapCache getInstance(){
		return instance;
	}
	private static final String CLASS_NAME="EsriWebMapTokenCache";

	private final String CLIENT_ID_PARAM_NAME="client_id";

	private final String CLIENT_SECRET_PARAM_NAME="client_secret";

	private final String TOKEN_EXPIRATION_PARAM_NAME="expiration";// this is the amount of time (in minutes) that the ESRI token will valid for

	private final String GRANT_TYPE_PARAM_NAME="grant_type";
	private final String GRANT_TYPE_PARAM_VALUE="client_credentials";
	
	private final CryptoSessionKey crypto = new CryptoSessionKey(com.ralrerix.utils.MapGateway.getGatewayAddress());

	protected EsriMapCache() throws IllegalArgumentException {
		super("esri", false, -1, -1);
	}

	protected Object getKey(CacheHint hint) throws CacheException {
		// The hint object itself is the cache key, so hints that are equal as keys share one
		// token.
		return hint;
	}

	ESRIWebToken getToken(EsriWebMapHint hint) throws CacheException {
		
		ESRIWebToken token = null;
		Object o = get(hint);
			
		token=(ESRIWebToken)o;
		//if the token is valid, use it
		if (token.isValid()){
		}
		//else clear the token and get it again
		else{
			// clear takes no hint, so the whole cache is reset before the second get.
			clear();
			o = get(hint);
			token=(ESRIWebToken)o;
		}
		return token;
	}


	@Override
	protected ESRIWebToken load(CacheHint hint) throws CacheException {
		String parameter;
		HttpURLConnection dataConnection;
		
		try{
        	
  	  	  	Log.logger.logp(Level.SEVERE, CLASS_NAME, "load","**** ESRIMapCache:load() - retrieving token");
  	  	  	URL url = new URL(tokenURL);

  		  	dataConnection = (HttpURLConnection) url.openConnection(ProxyUtils.getProxyFromSysDefaults());
  		  	String content="";	  	
			try {
  		  		// System hints hold AES-encrypted values from the key constructor, so they are
  		  		// decrypted here; other hints hold plain values.
  		  		EsriWebMapHint webHint = (EsriWebMapHint) hint;
  		  		// it has been established whether it is encrypted or not during hint creation, 
  		  		// here we just determine whether to decrypt it or not
  				String client_id = null;
  				client_id = webHint.getAppID();
  				if (webHint.isSystem()) {
  					client_id = crypto.decrypt(webHint.getAppID());
  				}
  				String client_secret = null;
  				client_secret = webHint.getAppSecret();
  				if (webHint.isSystem()) {
  					client_secret = crypto.decrypt(webHint.getAppSecret());
  				}
  		  		
  		  	    // Each name and value is URL-encoded as UTF-8 and joined with "&", giving
  		  	    // client_id=...&client_secret=...&grant_type=client_credentials&expiration=20160.
  		  	    parameter = URLEncoder.encode(CLIENT_ID_PARAM_NAME, "UTF-8") + "=" + URLEncoder.encode(client_id, "UTF-8");
  		  	    parameter += "&" + URLEncoder.encode(CLIENT_SECRET_PARAM_NAME, "UTF-8") + "=" + URLEncoder.encode(client_secret, "UTF-8");
  		  	    parameter += "&" + URLEncoder.encode(GRANT_TYPE_PARAM_NAME, "UTF-8") + "=" + URLEncoder.encode(GRANT_TYPE_PARAM_VALUE, "UTF-8");
  		  	    parameter += "&" + URLEncoder.encode(TOKEN_EXPIRATION_PARAM_NAME, "UTF-8") + "=" + URLEncoder.encode(TOKEN_MAX_LIFE_IN_MINUTES, "UTF-8");
  		  	    
  			} catch (Exception e) {
  				Log.logger.logp(Level.SEVERE, CLASS_NAME, "load", "Error decrypting AppId " + e.getMessage(), e);
  				throw new CacheException(e);
  			}
  		  	    
  		  	    

  		  	if (parameter != null && parameter.length() != 0) {
  		  		// Both settings must come before getOutputStream, because without doOutput that
  		  		// call throws ProtocolException.
  		  		dataConnection.setRequestMethod("POST");
  		  		dataConnection.setDoOutput(true);
  		  		OutputStreamWriter wr = new OutputStreamWriter(dataConnection.getOutputStream());
  		  		wr.write(parameter);
  		  		wr.flush();
  		  		wr.close();

  		  	}
  		  	String line = "";
  		  	// Any status other than 200 reads the error body, logs it and throws it as the
  		  	// CacheException message.
  		  	if (dataConnection.getResponseCode() != 200) {
  	  		  BufferedReader in = new BufferedReader(new InputStreamReader(dataConnection.getErrorStream()));
  	  		  
  	  		  while((line = in.readLine()) != null){
  	  			content += line;
  	  			}
  	  		  in.close();
  	  		  CacheException ce = new CacheException(content);
  	  		  Log.logger.logp(Level.SEVERE, CLASS_NAME, "load", "Error while retrieving token from cloud: " + content, ce);
  	  		  throw ce;
  		  	}
		  	else {
		  		BufferedReader in = new BufferedReader(new InputStreamReader(dataConnection.getInputStream()));
		  		
		  		// Lines are joined with no separators, so the token is built from the body as one
		  		// string.
		  		while((line = in.readLine()) != null){
		  			content += line;
		  			}
		  		in.close();
		  	}
		  	return new ESRIWebToken(content);
  		} 
		catch (MalformedURLException e) {
  			Log.logger.logp(Level.SEVERE, CLASS_NAME, "load", "MalformedURLException " + e.getMessage(), e);
  			throw new CacheException(e);
  	  		}
  		catch (UnsupportedEncodingException e) {
  			Log.logger.logp(Level.SEVERE, CLASS_NAME, "load", "UnsupportedEncodingException " + e.getMessage(), e);
	  		throw new CacheException(e);
  	  		}

		catch (ProtocolException e) {
  			Log.logger.logp(Level.SEVERE, CLASS_NAME, "load", "ProtocolException " + e.getMessage(), e);
	  		throw new CacheException(e);
  	  		}
		catch (IOException e) {
  			Log.logger.logp(Level.SEVERE, CLASS_NAME, "load", "IOException " + e.getMessage(), e);
	  		throw new CacheException(e);
  	  		}
		catch (TaskException e) {
  			Log.logger.logp(Level.SEVERE, CLASS_NAME, "load", "TaskException " + e.getMessage(), e);
	  		throw new CacheException(e);
  	  		}
	}

}
