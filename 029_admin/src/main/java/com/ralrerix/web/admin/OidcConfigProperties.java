/*
 * Loads and stores OIDC sign-in settings kept in a JSON file under the web app's
 * WEB-INF/classes/auth/Oidc folder. getOidcConfigProperties copies the first entry of the file's
 * "iams" array into the public fields. saveOidcConfigProperties reads the file again and writes
 * those fields back into that same entry, so keys this class does not handle stay as they were.
 * The public fields are the state the two methods share: callers load, change fields, then save.
 * The client secret is never read from the file; the field gets a fixed marker instead, and save
 * then leaves the file's secret alone.
 */
package com.ralrerix.web.admin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.FileUtils;

import java.io.File;

public class OidcConfigProperties {
	/**
	 * Passed as the source class name in every log call.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.admin.OidcConfigProperties";
	public static final String OIDC_CONFIG_PATH = "WEB-INF/classes/auth/Oidc";
	public static final String OIDC_CONFIG_FILE = "OidcConfig.json";

	/**
	 * Loaded into clientSec in place of the real secret; save rewrites the secret only when
	 * clientSec differs from this exact string.
	 */
	private static final String OIDC_CONFIG_FILE_CLIENT_SEC_DUMMY = "clientSecretNoMessing";

	private static final String OIDC_CONFIG_FILE_IAMS = "iams";
	private static final String OIDC_CONFIG_FILE_CLIENT_ID = "clientId";
	private static final String OIDC_CONFIG_FILE_CLIENT_SEC = "clientSecret";
	private static final String OIDC_CONFIG_FILE_ISSUER = "issuer";
	private static final String OIDC_CONFIG_FILE_NATIVE_CLIENT_ID = "nativeClientId";
	private static final String OIDC_CONFIG_FILE_REDIRECT_URI = "redirectUri";
	private static final String OIDC_CONFIG_FILE_SCOPES = "scopes";
	private static final String OIDC_CONFIG_FILE_CLAIM_MAP = "claimMap";
	private static final String OIDC_CONFIG_FILE_CLAIM_MAP_FULL_NAME = "fullName";
	private static final String OIDC_CONFIG_FILE_CLAIM_MAP_USER_ID = "userId";
	private static final String OIDC_CONFIG_FILE_CLAIM_MAP_EMAIL = "email";
	private static final String OIDC_CONFIG_FILE_CLAIM_MAP_GROUPS = "groups";
	private static final String OIDC_CONFIG_FILE_ADMIN_GROUPS = "adminGroups";
	private static final String OIDC_CONFIG_FILE_DIRECTRET_RIEVE_USER_INFO = "directRetrieveUserInfo";

	public static final String OIDC_CONFIG_CLIENT_ID = "oidcConfig_clientId";
	public static final String OIDC_CONFIG_CLIENT_SEC = "oidcConfig_clientSecret";
	public static final String OIDC_CONFIG_ISSUER = "oidcConfig_issuer";
	public static final String OIDC_CONFIG_NATIVE_CLIENT_ID = "oidcConfig_nativeClientId";
	public static final String OIDC_CONFIG_REDIRECT_URI = "oidcConfig_redirectUri";
	public static final String OIDC_CONFIG_SCOPES = "oidcConfig_scopes";
	public static final String OIDC_CONFIG_PROVIDER = "oidcConfig_provider";
	public static final String OIDC_CONFIG_CLAIM_MAP_FULL_NAME = "oidcConfig_claimMap_fullName";
	public static final String OIDC_CONFIG_CLAIM_MAP_USER_ID = "oidcConfig_claimMap_userId";
	public static final String OIDC_CONFIG_CLAIM_MAP_EMAIL = "oidcConfig_claimMap_email";
	public static final String OIDC_CONFIG_CLAIM_MAP_GROUPS = "oidcConfig_claimMap_groups";
	public static final String OIDC_CONFIG_ADMIN_GROUPS = "oidcConfig_adminGroups";
	public static final String OIDC_CONFIG_RETRIEVE_USER_INFO_FROM_ID_TOKEN = "oidcConfig_retrieveUserInfoFromIDToken";

	/**
	 * Filled by getOidcConfigProperties and read by saveOidcConfigProperties; callers may set them
	 * in between.
	 */
	public String clientId;
	public String clientSec;
	public String issuer;
	public String nativeClientId;
	public String redirectUri;
	/**
	 * Holds JSON array text with brackets and quotes, such as ["openid","profile"], not a plain
	 * list; save parses it back into a JsonArray.
	 */
	public String scopes;
	public String claimMap_fullName;
	public String claimMap_userId;
	public String claimMap_email;
	public String claimMap_groups;
	/**
	 * JSON array text like scopes, and parsed the same way on save.
	 */
	public String adminGroups;
	// stored inverted in the file as "directRetrieveUserInfo"
	public boolean retrieveUserInfoFromIDToken = true;

	public OidcConfigProperties() {
		super();
	}

	/**
	 * Read failures are logged and end the method early, so a missing or empty file leaves every
	 * field at its current value.
	 */
	public void getOidcConfigProperties(AppContext context) {
		String methodName = "getOidcConfigProperties";
		String oidcConfigFullFilePath = context.getRealPath(OIDC_CONFIG_PATH) + File.separator + OIDC_CONFIG_FILE;
		String oidcConfigFileContents = "";
		try {
			oidcConfigFileContents = FileUtils.getTextFileContents(oidcConfigFullFilePath);
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, methodName, e.getMessage(), e); ///$NON-NLS-1$
		}
		// A read exception is swallowed above, leaving the contents empty, so it ends up here too.
		if (StringUtils.isEmpty(oidcConfigFileContents))
			return;
		JsonParser parser = new JsonParser();
		JsonElement oidcConfigElement = null;
		try {
			oidcConfigElement = parser.parse(oidcConfigFileContents);
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, methodName, e.getMessage(), e); ///$NON-NLS-1$
		}
		if (oidcConfigElement == null)
			return;

		JsonObject oidcConfigObject = oidcConfigElement.getAsJsonObject();
		try {
			// Only the first element of "iams" is used; an empty array or a missing key throws
			// here and is caught below, with no field changed.
			JsonObject iamsObject = oidcConfigObject.get(OIDC_CONFIG_FILE_IAMS).getAsJsonArray().get(0).getAsJsonObject();
			JsonObject claimMapObject = iamsObject.get(OIDC_CONFIG_FILE_CLAIM_MAP).getAsJsonObject();

			clientId = iamsObject.get(OIDC_CONFIG_FILE_CLIENT_ID).getAsString();
			// The real secret stays in the file; see the marker constant.
			clientSec = OIDC_CONFIG_FILE_CLIENT_SEC_DUMMY;
			issuer = iamsObject.get(OIDC_CONFIG_FILE_ISSUER).getAsString();
			try {
				// Optional key: when it is absent, get returns null, and the exception is logged
				// while nativeClientId keeps its earlier value.
				nativeClientId = iamsObject.get(OIDC_CONFIG_FILE_NATIVE_CLIENT_ID).getAsString();
			} catch (Exception e) {
				Log.logger.logp(Level.WARNING, CLASSNAME, methodName, e.getMessage(), e); ///$NON-NLS-1$
			}
			// Fields are set in order, so if a later key is missing the outer catch leaves earlier
			// fields updated and later ones unchanged.
			redirectUri = iamsObject.get(OIDC_CONFIG_FILE_REDIRECT_URI).getAsString();
			// toString keeps the JSON form of the array rather than unwrapping it, which is the
			// form save expects.
			scopes = iamsObject.get(OIDC_CONFIG_FILE_SCOPES).toString();
			claimMap_fullName = claimMapObject.get(OIDC_CONFIG_FILE_CLAIM_MAP_FULL_NAME).getAsString();
			claimMap_userId = claimMapObject.get(OIDC_CONFIG_FILE_CLAIM_MAP_USER_ID).getAsString();
			claimMap_email = claimMapObject.get(OIDC_CONFIG_FILE_CLAIM_MAP_EMAIL).getAsString();
			claimMap_groups = claimMapObject.get(OIDC_CONFIG_FILE_CLAIM_MAP_GROUPS).getAsString();
			adminGroups = iamsObject.get(OIDC_CONFIG_FILE_ADMIN_GROUPS).toString();

			try {
				// The file stores the opposite flag: "directRetrieveUserInfo": true gives false
				// here.
				retrieveUserInfoFromIDToken = !iamsObject.get(OIDC_CONFIG_FILE_DIRECTRET_RIEVE_USER_INFO).getAsBoolean();
			}
			catch (Exception exception) {
				// A missing or non-boolean key is not an error; it is logged at INFO and the flag
				// falls back to true.
				Log.logger.logp(Level.INFO, CLASSNAME, methodName, exception.getMessage(), exception);
				retrieveUserInfoFromIDToken = true;
			}

		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, methodName, e.getMessage(), e); ///$NON-NLS-1$
		}
	}

	/**
	 * Every check and parse happens before the single write at the end, so any exception thrown
	 * here leaves the file unchanged, though clientSec or nativeClientId may already have been set
	 * to null.
	 */
	public void saveOidcConfigProperties(AppContext context) throws WebAppException {
		String methodName = "saveOidcConfigProperties";
		String error = context.getMessages().getString("mstrWeb.7985") + " ";
		// error2 joins two message strings with a space; it is used for a missing clientId and for
		// scopes or adminGroups that do not parse as arrays.
		String error2 = error + context.getMessages().getString("mstrWeb.17165");
		String oidcConfigFullFilePath = context.getRealPath(OIDC_CONFIG_PATH) + File.separator + OIDC_CONFIG_FILE;
		String oidcConfigFileContents = "";
		try {
			oidcConfigFileContents = FileUtils.getTextFileContents(oidcConfigFullFilePath);
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, methodName, e.getMessage(), e); ///$NON-NLS-1$
		}
		// Unlike load, save needs an existing, non-empty file because it edits the parsed tree
		// instead of building a new one.
		if (StringUtils.isEmpty(oidcConfigFileContents)) {
			Log.logger.logp(Level.WARNING, CLASSNAME, methodName,
					context.getMessages().getString("mstrWeb.12814") + ": " + oidcConfigFullFilePath); ///$NON-NLS-1$
			throw new WebAppException(
					context.getMessages().getString("mstrWeb.7985") + " " + context.getMessages().getString("mstrWeb.12814")); ///$NON-NLS-1$
		}
		JsonParser parser = new JsonParser();
		JsonElement oidcConfigElement = null;
		try {
			oidcConfigElement = parser.parse(oidcConfigFileContents);
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, methodName, e.getMessage(), e); ///$NON-NLS-1$
			throw new WebAppException(
					context.getMessages().getString("mstrWeb.7985") + " " + context.getMessages().getString("mstrWeb.822"));
		}
		JsonObject oidcConfigObject = oidcConfigElement.getAsJsonObject();
		// Edits the first "iams" entry in place; other entries and unknown keys go through to the
		// output unchanged.
		JsonObject iamsObject = oidcConfigObject.get(OIDC_CONFIG_FILE_IAMS).getAsJsonArray().get(0).getAsJsonObject();
		// Only clientId is checked for emptiness; the other values are written as they are.
		if (StringUtils.isEmpty(clientId)) {
			Log.logger.logp(Level.WARNING, CLASSNAME, methodName, error2);
			throw new WebAppException(error2);
		}
		iamsObject.remove(OIDC_CONFIG_FILE_CLIENT_ID);
		iamsObject.addProperty(OIDC_CONFIG_FILE_CLIENT_ID, clientId);
		// the dummy value means the secret was not changed in the UI
		if(!OIDC_CONFIG_FILE_CLIENT_SEC_DUMMY.equals(clientSec)) {
			// An empty secret becomes null, which addProperty writes as JSON null rather than "".
			if (StringUtils.isEmpty(clientSec)) clientSec = null; 
			iamsObject.remove(OIDC_CONFIG_FILE_CLIENT_SEC);
			iamsObject.addProperty(OIDC_CONFIG_FILE_CLIENT_SEC, clientSec);
		}
		iamsObject.remove(OIDC_CONFIG_FILE_ISSUER);
		iamsObject.addProperty(OIDC_CONFIG_FILE_ISSUER, issuer);
		// Same empty-to-null rule as the secret, so the key is kept but has a null value.
		if (StringUtils.isEmpty(nativeClientId)) {
			nativeClientId = null;
		}
		iamsObject.remove(OIDC_CONFIG_FILE_NATIVE_CLIENT_ID);
		iamsObject.addProperty(OIDC_CONFIG_FILE_NATIVE_CLIENT_ID, nativeClientId);
		iamsObject.remove(OIDC_CONFIG_FILE_REDIRECT_URI);
		iamsObject.addProperty(OIDC_CONFIG_FILE_REDIRECT_URI, redirectUri);
		JsonArray scopesObject = null;
		try {
			// The cast throws if the text parses as something other than an array, for example a
			// bare string, and that is reported as error2.
			scopesObject = (JsonArray) parser.parse(scopes);
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, methodName, e.getMessage(), e); ///$NON-NLS-1$
			throw new WebAppException(error2);
		}
		iamsObject.remove(OIDC_CONFIG_FILE_SCOPES);
		iamsObject.add(OIDC_CONFIG_FILE_SCOPES, scopesObject);
		// This is the same object that is still attached to iamsObject, so the edits below change
		// the tree directly; the remove and add that follow only attach it again.
		JsonObject claimMapObject = iamsObject.get(OIDC_CONFIG_FILE_CLAIM_MAP).getAsJsonObject();
		claimMapObject.remove(OIDC_CONFIG_FILE_CLAIM_MAP_FULL_NAME);
		claimMapObject.addProperty(OIDC_CONFIG_FILE_CLAIM_MAP_FULL_NAME, claimMap_fullName);
		claimMapObject.remove(OIDC_CONFIG_FILE_CLAIM_MAP_USER_ID);
		claimMapObject.addProperty(OIDC_CONFIG_FILE_CLAIM_MAP_USER_ID, claimMap_userId);
		claimMapObject.remove(OIDC_CONFIG_FILE_CLAIM_MAP_EMAIL);
		claimMapObject.addProperty(OIDC_CONFIG_FILE_CLAIM_MAP_EMAIL, claimMap_email);
		claimMapObject.remove(OIDC_CONFIG_FILE_CLAIM_MAP_GROUPS);
		claimMapObject.addProperty(OIDC_CONFIG_FILE_CLAIM_MAP_GROUPS, claimMap_groups);
		iamsObject.remove(OIDC_CONFIG_FILE_CLAIM_MAP);
		iamsObject.add(OIDC_CONFIG_FILE_CLAIM_MAP, claimMapObject);
		JsonArray adminGroupsObject = null;
		try {
			// Same array check as scopes: adminGroups must be JSON array text.
			adminGroupsObject = (JsonArray) parser.parse(adminGroups);
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, methodName, e.getMessage(), e); ///$NON-NLS-1$
			throw new WebAppException(error2);
		}
		iamsObject.remove(OIDC_CONFIG_FILE_ADMIN_GROUPS);
		iamsObject.add(OIDC_CONFIG_FILE_ADMIN_GROUPS, adminGroupsObject);
		iamsObject.remove(OIDC_CONFIG_FILE_DIRECTRET_RIEVE_USER_INFO);
		// Inverted again on write: a true field stores "directRetrieveUserInfo": false.
		iamsObject.addProperty(OIDC_CONFIG_FILE_DIRECTRET_RIEVE_USER_INFO, !retrieveUserInfoFromIDToken);
		// Produces compact JSON, so any indentation in the original file is lost on save.
		String oidcConfigFileContentsToSave = oidcConfigObject.toString();
		try {
			FileUtils.setTextFileContents(oidcConfigFullFilePath, oidcConfigFileContentsToSave);  
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, methodName, e.getMessage(), e); ///$NON-NLS-1$
			// Write failures are logged with the cause, then reported through a message string
			// that does not include it.
			throw new WebAppException(context.getMessages().getString("mstrWeb.10038")); ///$NON-NLS-1$
		}
	}
}
