/*
 * Reads the identity server settings from the bundle "resources.usher_security", loaded once
 * through ResourceBundleCache when the class loads. Five values are read into static fields by the
 * static block. The base URL, QR code life and scan count are read from the bundle on each call. A
 * missing key is logged and read as "". No instance is needed, since every public member is
 * static.
 */
package com.ralrerix.web.app.utils.usher;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.ResourceBundleCache;
import com.ralrerix.utils.log.Level;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

public class UsherPropertiesBuilder  {
	public static final int Usher = 5;	
	public static final String Usher_Filename = "usher_security";	
	public static final String USHER_PARAM_NAME = "usherLogin";
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.utils.usher.UsherPropertiesBuilder";
	/**
	 * Must stay declared above the static block; static initializers run in textual order, and the
	 * block reads this bundle.
	 */
	public static final ResourceBundle propsSecurity = ResourceBundleCache.getBundle("resources."+Usher_Filename);
	
	private static final String BASE_USHER_CONNECTOR_URL = "baseUsherConnectorURL";
	private static final String USHER_GET_QRURL_PARAM = "usherGetQRURLParam";
	private static final String USHER_POLL_FOR_QR_SCAN_URL_SUFFIX = "usherPollForQRScanUrlSuffix";
	private static final String USHER_TOKEN_FROM_QR_LOOKUP_PARAM = "usherTokenFromQRLookupParam";
	private static final String USHER_ACCESS_TOKEN_FROM_APP_LOOKUP_URL = "usherTokenFromAppLookupURL";
	private static final String USHER_BASE_URL = "usherBaseURL";
	private static final String USHER_QR_CODE_LIFE = "usherQRCodeLife";
	private static final String USHER_NUM_QR_SCAN = "usherNumQRScan";

	private static String baseUsherConnectorURL;
	private static String usherGetQRURLParam;
	private static String usherPollForQRScanUrlSuffix;
	private static String usherTokenFromAppLookupURL;
	private static String usherTokenFromQRLookupParam;
		
	static {
		setBaseUsherConnectorURL(getStringPropertyValue(BASE_USHER_CONNECTOR_URL));		
		setUsherGetQRURLParam(getStringPropertyValue(USHER_GET_QRURL_PARAM));	
		setUsherPollForQRScanUrlSuffix(getStringPropertyValue(USHER_POLL_FOR_QR_SCAN_URL_SUFFIX));	
		setUsherTokenFromAppLookupURL(getStringPropertyValue(USHER_ACCESS_TOKEN_FROM_APP_LOOKUP_URL));			
		setUsherTokenFromQRLookupParam(getStringPropertyValue(USHER_TOKEN_FROM_QR_LOOKUP_PARAM));
	}
	
	private UsherPropertiesBuilder(){
		populatePropertiesFromBundle(propsSecurity);	
	}

	/**
	 * Copies each key with a non-empty value into a new map and logs empty ones as SEVERE. It adds
	 * a "/" to the end of "usherBaseURL" and "usherConnectorURL"; for example, "x" becomes "x/".
	 */
	private static Map<String, String> populatePropertiesFromBundle(ResourceBundle bundle) {
		final String METHODNAME = "populatePropertiesFromBundle";
		Map<String, String> settings = new HashMap<>();
		Set<String> propertyKeys = bundle.keySet();
		
		for (String propertyName : propertyKeys) {
			String currentVal = bundle.getString(propertyName);
			if (StringUtils.isEmpty(currentVal)) {
				if (Log.logger.isLoggable(Level.SEVERE)) {
					Log.logger.logp(Level.SEVERE, CLASS_NAME, METHODNAME, "key of " + propertyName + " did not have a value!");
				}
			}
			else {
				//enforce urls to always end with slash
				if (StringUtils.isEqual(propertyName, "usherBaseURL") || StringUtils.isEqual(propertyName, "usherConnectorURL")) {
					if (!currentVal.endsWith("/"))
					{
						currentVal = currentVal + "/";
					}
				}
				settings.put(propertyName, currentVal);
			}
		}
		return settings;
	}

	
	/**
	 * A missing key is logged as SEVERE and gives "". Other exceptions from the bundle are not
	 * caught.
	 */
	private static String getStringPropertyValue(String propName) {
		String val="";
		String Method_Name="getStringPropertyValue";
			try {
				val=propsSecurity.getString(propName);
			} catch (MissingResourceException e) {
				String msg = "Could not find property '" + propName;								
				Log.logger.logp(Level.SEVERE, CLASS_NAME, Method_Name, msg);
			}
		return val;
		}	
	
	/**
	 * Any failure, whether a missing key or a non-numeric value such as "abc", gives altValue.
	 */
	private static int getIntPropertyValue(String propName, int altValue) {
		int val=-1;
			try {
				val=(Integer.parseInt(propsSecurity.getString(propName)));
			} catch (Exception e) {
				val=altValue;
			}
		return val;
		}	
		
	public static String getBaseUsherConnectorURL() {
		return baseUsherConnectorURL;
	}

	private static void setBaseUsherConnectorURL(String baseUsherConnectorURL) {
		UsherPropertiesBuilder.baseUsherConnectorURL = baseUsherConnectorURL;
	}

	public static String getUsherGetQRURLParam() {
		return usherGetQRURLParam;
	}

	private static void setUsherGetQRURLParam(String usherGetQRURLParam) {
		UsherPropertiesBuilder.usherGetQRURLParam = usherGetQRURLParam;
	}
	
	public static String getUsherPollForQRScanUrlSuffix() {
		return usherPollForQRScanUrlSuffix;
	}

	private static void setUsherPollForQRScanUrlSuffix(String usherPollForQRScanUrlSuffix) {
		UsherPropertiesBuilder.usherPollForQRScanUrlSuffix = usherPollForQRScanUrlSuffix;
	}

	public static String getUsherTokenFromAppLookupURL() {
		return usherTokenFromAppLookupURL;
	}

	private static void setUsherTokenFromAppLookupURL(String usherTokenFromAppLookupURL) {
		UsherPropertiesBuilder.usherTokenFromAppLookupURL = usherTokenFromAppLookupURL;
	}

	/**
	 * @return The base URL of the Usher server, ending with "/"
	 */
	public static String getUsherBaseURL() {
		// An empty value stays "" without a slash; "x" becomes "x/".
		String url = getStringPropertyValue(USHER_BASE_URL);
		return (StringUtils.isEmpty(url) || url.endsWith("/")) ? url : url + "/";
	}

	/**
	 * @return The lifetime of QR codes, in seconds
	 */
	public static String getUsherQRCodeLifeParam() {
		// Returns the raw bundle text without parsing it; "" when the key is missing.
		return getStringPropertyValue(USHER_QR_CODE_LIFE);
	}

	/**
	 * @return The number of times a QR code can be scanned
	 */
	public static String getUsherNumQRScanParam() {
		// Also raw text, "" when missing.
		return getStringPropertyValue(USHER_NUM_QR_SCAN);
	}

	public static String getUsherTokenFromQRLookupParam() {
		return usherTokenFromQRLookupParam;
	}

	/**
	 * Unlike the other setters, this one is public, so the value can be replaced after the static
	 * block has set it.
	 */
	public static void setUsherTokenFromQRLookupParam(String usherTokenFromQRLookupParam) {
		UsherPropertiesBuilder.usherTokenFromQRLookupParam = usherTokenFromQRLookupParam;
	}	
}
