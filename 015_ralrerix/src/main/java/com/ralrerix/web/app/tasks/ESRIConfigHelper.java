/*
 * Turns a stored map configuration into a nested Block tree for the client, and stores and reads
 * access tokens for the default web map. The constructor keeps the configuration and reads the
 * cloud-app key and client-authentication flag from its apps node. getJSonConfiguration builds the
 * configuration block once, keeps it in a field, and on each call rewrites its useESRICloud, token
 * or extrainfo properties before wrapping it under "ec". Token lookup and storage both go through
 * the default web map and a hint built from either the shared key or the matching cloud app entry.
 * cacheToken puts a parsed token into the shared map cache, where later getJSonConfiguration calls
 * find it.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.MapGateway;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.crypto.CryptoSessionKey;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.config.AreaLayerInfo;
import com.ralrerix.web.config.AreaLayersInfoList;
import com.ralrerix.web.config.GeoRoleInfo;
import com.ralrerix.web.config.GeoRolesInfoList;
import com.ralrerix.web.config.NameConversionBlockBuilder;
import com.ralrerix.web.config.esri.BaseMapInfo;
import com.ralrerix.web.config.esri.BaseMapsInfoList;
import com.ralrerix.web.config.esri.ESRICloudAppInfo;
import com.ralrerix.web.config.esri.ESRICloudAppKeyInfo;
import com.ralrerix.web.config.esri.ESRICloudAppsInfo;
import com.ralrerix.web.config.esri.ESRICloudAppsInfoList;
import com.ralrerix.web.config.esri.ESRIConfigurationInfo;
import com.ralrerix.web.config.esri.ESRIGeoShapeInfo;
import com.ralrerix.web.config.esri.ESRIGeoShapesInfoList;
import com.ralrerix.web.config.esri.ESRIOnPremiseMapLayerUrlInfo;
import com.ralrerix.web.config.esri.ESRIProxyURL;
import com.ralrerix.web.config.esri.ESRIProxyURLList;
import com.ralrerix.web.config.esri.ESRIWebMapInfo;
import com.ralrerix.web.config.esri.ESRIWebMapsInfoList;
import com.ralrerix.web.config.esri.RalrerixAttributeInfo;
import com.ralrerix.web.config.esri.RalrerixProjectInfoList;
import com.ralrerix.web.config.esri.RalrerixProjectsInfoList;
import com.ralrerix.web.config.nameconversion.MapNameConversions;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * Each instance keeps the first configuration block it builds and reuses it, so a changed
 * configuration only shows up through a new instance or a direct createESRIJSONConfigurationBlock
 * call.
 */
public class ESRIConfigHelper {

	/**
	 * Shared cloud-app key from the apps node, used as the hint for a default web map that names
	 * no app; it stays null when the apps node or its key element is absent.
	 */
	private String key = null;
	/**
	 * Built lazily by the first getJSonConfiguration call and then reused, so properties set by
	 * one call stay on it for the next; for example, an extrainfo block added earlier remains
	 * after a later call finds a token.
	 */
	private Block configJsonBlock;
	private ESRIConfigurationInfo esriConfig;
	protected MapNameConversions nameConversion = null;
	private Messages msgs = null;
	private static final String CLASS_NAME = "com.ralrerix.web.app.tasks.ESRIConfigHelper";
	/**
	 * Scope id handed to NameConversionBlockBuilder together with the conversions when the
	 * nameConversions list is built.
	 */
	private static final String ESRI_NAME_CONVERSION_SCOPE_ID = "1";
	// Client authentication state, shared between the getJSon and cacheToken
	// calls
	private boolean isClientAuthentication = false;

	/**
	 * Property names of the block that carries the decrypted app id and secret when client
	 * authentication is on and no token is cached for a private default map.
	 */
	private static final String EXTRA_INFO = "extrainfo";
	private static final String EXTRA_INFO_PRIMARY_ID = "primaryId";
	private static final String EXTRA_INFO_SECONDARY_ID = "secondaryId";
	/**
	 * Created with the gateway address when the helper is made; it decrypts the hint's app id and
	 * secret for the extrainfo block.
	 */
	private final CryptoSessionKey crypto = new CryptoSessionKey(MapGateway.getGatewayAddress());

	/**
	 * Leaves esriConfig, msgs and key unset; methods that read the stored configuration need the
	 * three-argument constructor.
	 */
	public ESRIConfigHelper() {
		super();
	}

	public ESRIConfigHelper(ESRIConfigurationInfo esriConfig, MapNameConversions mapNameConversion, Messages msgs) {
		super();
		this.esriConfig = esriConfig;
		this.nameConversion = mapNameConversion;
		this.msgs = msgs;
		// Must run after esriConfig is assigned, since it reads the apps node to set key and
		// isClientAuthentication, which hint building and token lookup depend on.
		retrieveKeyFromAppsNode();
	}

	/**
	 * The esriConfig argument is used only on the first call; after that the cached block is
	 * refreshed and a new wrapper holding it under "ec" is returned each time.
	 */
	public Block getJSonConfiguration(ESRIConfigurationInfo esriConfig) throws TaskException {
		if (this.configJsonBlock == null) {
			configJsonBlock = createESRIJSONConfigurationBlock(esriConfig, nameConversion);
		}
		Block ret = BlockFactory.getInstance().newBlock();
		ret.setOrCreateProperty("ec", "Block", configJsonBlock);

		// also add useESRICloud value to json
		String useESRICloudValue = fetchUseESRICloudValue();
		// Set on every call from the stored configuration, not kept from the first build.
		configJsonBlock.setOrCreateProperty("useESRICloud", "String", useESRICloudValue);

		String tokenString = null;
		// fetchToken Property from the cache and add it to json (this is for
		// PRIVATE MAP ONLY)
		tokenString = fetchToken();
		if (tokenString != null) {
			configJsonBlock.setOrCreateProperty("token", "String", tokenString);
		} else if (this.isClientAuthentication) {
			ESRIWebMapInfo defaultWebMap = this.getDefaultWebMap();
			// add the decrypted app credentials to json (this is
			// for CLIENT AUTHENTICATION)
			if ((defaultWebMap != null) && !defaultWebMap.isPublic()) {
				// Throws TaskException when the map names no app and key is empty, or when the
				// named app has no matching entry with both id and secret.
				EsriWebMapHint wmHint = this.getHintForWebMap(defaultWebMap);
				Block extraInfoBlock = BlockFactory.getInstance().newBlock();
				extraInfoBlock.setOrCreateProperty(EXTRA_INFO_PRIMARY_ID, "String",
						crypto.decrypt(wmHint.getAppID()));
				extraInfoBlock.setOrCreateProperty(EXTRA_INFO_SECONDARY_ID, "String",
						crypto.decrypt(wmHint.getAppSecret()));
				configJsonBlock.setOrCreateProperty(EXTRA_INFO, "Block", extraInfoBlock);
			}
		}

		return ret;
	}

	/**
	 * Unlike getJSonConfiguration, this uses only its arguments (not the esriConfig and
	 * nameConversion fields) and builds a fresh block on every call.
	 */
	public Block createESRIJSONConfigurationBlock(ESRIConfigurationInfo esriConfig,
			MapNameConversions mapNameConversion) throws TaskException {
		Block configBlock = BlockFactory.getInstance().newBlock();
		BaseMapsInfoList basemaps = esriConfig.getBaseMaps();
		BlockList basemapBlockList = BlockFactory.getInstance().newBlockList();
		configBlock.setOrCreateProperty("bms", "List", basemapBlockList);

		// adding all the basemap values from esriConfig Node
		for (int i = 0; i < basemaps.size(); i++) {
			BaseMapInfo basemap = basemaps.getBaseMap(i);

			// Create the base map block.
			Block basemapBlock = BlockFactory.getInstance().newBlock();
			basemapBlock.setOrCreateProperty("key", "String", basemap.getKey());
			basemapBlock.setOrCreateProperty("isDyn", "String", basemap.getIsDyn());
			// Add the Proxy URL attribute
			String proxURL = basemap.getProxyURL();
			if (StringUtils.isNotEmpty(proxURL)) {
				basemapBlock.setOrCreateProperty("proxyURL", "String", proxURL);
			}
			basemapBlock.setOrCreateProperty("value", "String", basemap.getNodeValue());
			basemapBlockList.add(basemapBlock);
		}

		// add microstrategyproject mapping from ESRIConfig
		RalrerixProjectsInfoList ralrerixProjects = esriConfig.getRalrerixProjects();
		BlockList psBlockList = BlockFactory.getInstance().newBlockList();
		configBlock.setOrCreateProperty("pjs", "List", psBlockList);

		// Each project gives an id plus an "at" list, where every attribute entry maps the
		// attribute id to a layer URL (ml), query field (qf) and map attribute (ea).
		for (int j = 0; j < ralrerixProjects.size(); j++) {
			RalrerixProjectInfoList ralreRixProject = ralrerixProjects.getRalrerixProject(j);
			Block projectBlock = BlockFactory.getInstance().newBlock();
			projectBlock.setOrCreateProperty("id", "String", ralreRixProject.getId());
			psBlockList.add(projectBlock);

			BlockList attrBlockList = BlockFactory.getInstance().newBlockList();
			projectBlock.setOrCreateProperty("at", "List", attrBlockList);

			// Adding all the attribute mapping
			for (int i = 0; i < ralreRixProject.size(); i++) {
				RalrerixAttributeInfo ralrerixAttr_i = ralreRixProject.getRalrerixAttribute(i);
				Block attBlock = BlockFactory.getInstance().newBlock();
				ESRIOnPremiseMapLayerUrlInfo mlURL_i = ralrerixAttr_i.getMapLayerUrl();
				attBlock.setOrCreateProperty("id", "String", ralrerixAttr_i.getId());
				attBlock.setOrCreateProperty("ml", "String", mlURL_i.getNodeValue());
				attBlock.setOrCreateProperty("qf", "String", ralrerixAttr_i.getESRIQueryField().getNodeValue());
				attBlock.setOrCreateProperty("ea", "String", ralrerixAttr_i.getESRIAttribute().getNodeValue());
				attrBlockList.add(attBlock);
			}
		}

		// jsapiurl from ESRIConfig
		configBlock.setOrCreateProperty("jsapiurl", "String", esriConfig.getJSAPIURL().getAttUrl());

		// The layersConfig may not be available
		BlockList layersBlockList = getLayersConfigurationBlock(esriConfig);
		if (layersBlockList != null) {
			configBlock.setOrCreateProperty("layers", "List", layersBlockList);
		}

		// The shapesConfig may not be available
		BlockList shapesBlockList = getShapesConfigurationBlock(esriConfig);
		if (shapesBlockList != null) {
			configBlock.setOrCreateProperty("shapes", "List", shapesBlockList);
		}

		// adding esri web map settings
		ESRIWebMapsInfoList webMaps = esriConfig.getESRIWebMaps();
		BlockList wmBlockList = BlockFactory.getInstance().newBlockList();
		configBlock.setOrCreateProperty("webmaps", "List", wmBlockList);
		// Only the app name, default flag, id and public flag go out per web map; credentials
		// travel separately in applist and, for the default map, in extrainfo.
		for (int i = 0; i < webMaps.size(); i++) {
			ESRIWebMapInfo webmap = webMaps.getESRIWebMap(i);
			Block wmBlock = BlockFactory.getInstance().newBlock();
			wmBlock.setOrCreateProperty("app", "String", webmap.getApp());
			wmBlock.setOrCreateProperty("default", "Boolean", webmap.isDefault());
			wmBlock.setOrCreateProperty("id", "String", webmap.getID());
			wmBlock.setOrCreateProperty("isPublic", "Boolean", webmap.isPublic());
			wmBlockList.add(wmBlock);
		}

		// The rolesConfig may not be available
		BlockList rolesBlockList = getRolesConfigurationBlock(esriConfig);
		if (rolesBlockList != null) {
			configBlock.setOrCreateProperty("roles", "List", rolesBlockList);
		}

		// adding cloud apps info
		ESRICloudAppsInfo cloudApps = esriConfig.getESRICloudApps();
		// Each cloud app's AppID and AppSecret are sent as stored in the configuration, without
		// the decryption that extrainfo applies to the hint values.
		ESRICloudAppsInfoList cloudAppsList = cloudApps.getAppList();
		BlockList appsBlockList = BlockFactory.getInstance().newBlockList();
		configBlock.setOrCreateProperty("applist", "List", appsBlockList);
		for (int i = 0; i < cloudAppsList.size(); i++) {
			ESRICloudAppInfo app = cloudAppsList.getESRICloudApp(i);
			Block appBlock = BlockFactory.getInstance().newBlock();
			appBlock.setOrCreateProperty("AppID", "String", app.getAppID());
			appBlock.setOrCreateProperty("AppSecret", "String", app.getAppSecret());
			appBlock.setOrCreateProperty("id", "String", app.getID());
			appsBlockList.add(appBlock);
		}

		// Add the Proxy URL settings
		ESRIProxyURLList urlList = esriConfig.getProxyURLs();
		BlockList urlBlockList = BlockFactory.getInstance().newBlockList();
		configBlock.setOrCreateProperty("proxyURLs", "List", urlBlockList);
		for (int i = 0; i < urlList.size(); i++) {
			ESRIProxyURL url = urlList.getProxyURL(i);
			Block urlBlock = BlockFactory.getInstance().newBlock();
			urlBlock.setOrCreateProperty("value", "String", url.getNodeValue());
			String alwaysUse = url.getAlwaysUse();
			// alwaysUse is passed on as the raw string read from the node.
			urlBlock.setOrCreateProperty("alwaysUse", "String", alwaysUse);
			urlBlockList.add(urlBlock);
		}

		// adding name conversions
		configBlock.setOrCreateProperty("nameConversions", "List",
				NameConversionBlockBuilder.getNameConversionList(mapNameConversion, ESRI_NAME_CONVERSION_SCOPE_ID));

		return configBlock;
	}

	/**
	 * Returns null, not an empty list, when the configuration has no roles node, so the caller can
	 * omit the roles property; a present but empty node yields an empty list.
	 */
	public BlockList getRolesConfigurationBlock(ESRIConfigurationInfo esriConfig) {
		GeoRolesInfoList rolesList = esriConfig.getGeoRoles();
		if (rolesList == null) {
			return null;
		}
		BlockList rolesBlockList = BlockFactory.getInstance().newBlockList();
		for (int i = 0; i < rolesList.size(); i++) {
			GeoRoleInfo role = rolesList.getGeoRole(i);
			Block roleBlock = BlockFactory.getInstance().newBlock();
			roleBlock.setOrCreateProperty("id", "String", role.getID());
			roleBlock.setOrCreateProperty("name", "String", role.getName());
			rolesBlockList.add(roleBlock);
		}
		return rolesBlockList;
	}

	/**
	 * Same null-versus-empty rule as the roles list: null lets the caller leave the layers
	 * property out entirely.
	 */
	public BlockList getLayersConfigurationBlock(ESRIConfigurationInfo esriConfig) {
		AreaLayersInfoList layersList = esriConfig.getESRIAreaLayers();
		if (layersList == null) {
			return null;
		}
		BlockList layersBlockList = BlockFactory.getInstance().newBlockList();
		for (int i = 0; i < layersList.size(); i++) {
			AreaLayerInfo layer = layersList.getAreaLayer(i);
			Block layerBlock = BlockFactory.getInstance().newBlock();
			layerBlock.setOrCreateProperty("id", "String", layer.getID());
			layerBlock.setOrCreateProperty("ml", "String", layer.getMapLayerUrl());
			layerBlock.setOrCreateProperty("title", "String", layer.getTitle());
			layerBlock.setOrCreateProperty("type", "String", layer.getType());
			layersBlockList.add(layerBlock);
		}

		return layersBlockList;
	}

	/**
	 * Copies each shape's fields under short keys; default and custom go out as Boolean, sfr as
	 * Integer and the rest as String.
	 */
	public BlockList getShapesConfigurationBlock(ESRIConfigurationInfo esriConfig) {
		// The shapesConfig may not be available
		ESRIGeoShapesInfoList shapeList = esriConfig.getGeoShapes();
		if (shapeList == null) {
			return null;
		}
		BlockList shapeBlockList = BlockFactory.getInstance().newBlockList();
		for (int i = 0; i < shapeList.size(); i++) {
			ESRIGeoShapeInfo shape = shapeList.getGeoShape(i);
			Block shapeBlock = BlockFactory.getInstance().newBlock();
			shapeBlock.setOrCreateProperty("default", "Boolean", shape.isDefault());
			shapeBlock.setOrCreateProperty("desc", "String", shape.getDesc());
			shapeBlock.setOrCreateProperty("descDesktop", "String", shape.getDescDesktop());
			shapeBlock.setOrCreateProperty("descFlash", "String", shape.getDescFlash());
			shapeBlock.setOrCreateProperty("descWeb", "String", shape.getDescWeb());
			shapeBlock.setOrCreateProperty("ea", "String", shape.getESRIAtttribute());
			shapeBlock.setOrCreateProperty("id", "String", shape.getID());
			shapeBlock.setOrCreateProperty("layerId", "String", shape.getLayerId());
			shapeBlock.setOrCreateProperty("qf", "String", shape.getQueryField());
			shapeBlock.setOrCreateProperty("roleId", "String", shape.getRoleId());
			shapeBlock.setOrCreateProperty("custom", "Boolean", shape.isCustomShape());
			shapeBlock.setOrCreateProperty("plugin", "String", shape.getPluginName());
			shapeBlock.setOrCreateProperty("sf", "String", shape.getSecondaryField());
			shapeBlock.setOrCreateProperty("sfr", "Integer", shape.getSecondaryFieldRole());
			shapeBlockList.add(shapeBlock);
		}

		return shapeBlockList;
	}

	/**
	 * Depends only on whether a default web map exists: any map flagged default gives "1", none
	 * gives "0", whether that map is public or private.
	 */
	private String fetchUseESRICloudValue() {
		// ESRI cloud is used only when a default web map exists
		ESRIWebMapInfo defMap = this.getDefaultWebMap();
		if (null == defMap) {
			return "0";
		} else {
			return "1";
		}

	}

	/**
	 * Checks if there is a token present in the Cache for ESRI Webmaps if yes it
	 * returns the token
	 * 
	 * @return tokenstring - token JSONString for ESRI Webmap
	 * @throws TaskException
	 */
	private String fetchToken() throws TaskException {
		String tokenString = null;
		ESRIWebMapInfo defMap = this.getDefaultWebMap();

		// document needs to have a default map and it should be secure
		if (defMap != null) {
			// Public maps need no token, so the cache is not consulted and null is returned.
			if (!defMap.isPublic()) {// private map
				EsriWebMapHint wmHint = this.getHintForWebMap(defMap);
				tokenString = readESRIWebMapToken(wmHint);

			}
		}

		return tokenString;
	}

	/**
	 * Reads the cached token for the given web map hint
	 * 
	 * @param hintForWebMap
	 * @return the token, or null if client authentication is used and nothing
	 *         is cached yet
	 * @throws TaskException
	 */
	private String readESRIWebMapToken(EsriWebMapHint hintForWebMap) throws TaskException {
		try {
			String tokenString = null;
			EsriMapCache mapCache = EsriMapCache.getInstance();
			// Under client authentication an uncached map is expected, so null is returned and
			// getJSonConfiguration falls back to sending the extrainfo credentials.
			if (this.isClientAuthentication && !mapCache.contains(hintForWebMap)) {
				return null;
			}
			ESRIWebToken token = mapCache.getToken(hintForWebMap);
			tokenString = token.getToken();
			return tokenString;
		} catch (CacheException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "readESRIWebMapToken", "CacheException " + e.getMessage(), e);
			throw new TaskException(e);
		}
	}

	/**
	 * Returns the default WebMap
	 * 
	 * @return defaultWebMap
	 */
	private ESRIWebMapInfo getDefaultWebMap() {

		// The first web map flagged default wins and later ones are ignored; the result is null
		// when no map is flagged or the list is empty.
		ESRIWebMapInfo defaultWebMap = null;
		ESRIWebMapsInfoList webMapsList = esriConfig.getESRIWebMaps();

		for (int i = 0; i < webMapsList.size(); i++) {
			ESRIWebMapInfo webMap = webMapsList.getESRIWebMap(i);
			if (webMap.isDefault()) {
				defaultWebMap = webMap;
				break;
			}
		}

		return defaultWebMap;
	}

	/**
	 * The method returns the EsriWebMapHint based on the given WebMaps Node
	 * attributes
	 * 
	 * @param webMap
	 * @return
	 * @throws TaskException
	 */
	private EsriWebMapHint getHintForWebMap(ESRIWebMapInfo webMap) throws TaskException {
		EsriWebMapHint hint = null;
		String webMapAppName = webMap.getApp();

		// A web map that names no app uses the shared key from the apps node; one that names an
		// app uses that app's own id and secret.
		if (StringUtils.isEmpty(webMapAppName)) {
			if (StringUtils.isEmpty(this.key)) {
				throw new TaskException(this.getDescriptor(11726));
			}
			hint = new EsriWebMapHint(this.key, msgs);
		} else {
			// ESRICloudApps element will have ESRI Cloud apps information (id,
			// appid and appsecret)
			ESRICloudAppsInfo cloudApps = esriConfig.getESRICloudApps();
			if (cloudApps != null) {

				// List of apps which will have id string, appid and appsecret
				ESRICloudAppsInfoList cloudAppsList = cloudApps.getAppList();
				if (cloudAppsList != null) {

					for (int appIdx = 0; appIdx < cloudAppsList.size(); appIdx++) {

						ESRICloudAppInfo app = cloudAppsList.getESRICloudApp(appIdx);
						String id = app.getID();
						// Ids match after trimming the configured id and ignoring case, so a
						// configured " MyApp " matches a web map app of "myapp"; entries with a
						// null id are skipped.
						if (!(id != null && id.trim().equalsIgnoreCase(webMapAppName))) {
							continue;
						}
						String appID = app.getAppID();
						String appSecret = app.getAppSecret();

						// The first entry whose id matches decides the result: if its app id or
						// secret is blank, the call fails instead of trying later entries with the
						// same id.
						if (appID == null || appID.trim().length() == 0 || appSecret == null
								|| appSecret.trim().length() == 0) {
							throw new TaskException(this.getDescriptor(11725));
						}
						hint = new EsriWebMapHint(appID, appSecret);
						break;
					}
				}
			}

			// APPID and SECRET not found in ESRICloudApp info list
			if (hint == null) {
				throw new TaskException(this.getDescriptor(11725));
			}
		}
		return hint;
	}

	private void retrieveKeyFromAppsNode() {
		// key is reset first; when the apps node is absent, isClientAuthentication stays at its
		// initial false.
		key = null;
		ESRICloudAppsInfo cloudApps = esriConfig.getESRICloudApps();
		if (cloudApps == null) {
			return;
		}

		this.isClientAuthentication = cloudApps.isClientAuthentication();
		ESRICloudAppKeyInfo apiKeyInfo = cloudApps.getESRICloudKey();
		if (apiKeyInfo == null) {
			return;
		}

		key = apiKeyInfo.getNodeValue();
	}

	/**
	 * 
	 * @param descriptorCode
	 * @return the resource string for with <b>descriptorCode</b>
	 */
	private String getDescriptor(int descriptorCode) {
		// Without msgs no lookup happens and the initial value is returned; otherwise the resource
		// key is "mstrWeb." followed by the code.
		String ret = "";
		if (msgs != null) {
			ret = msgs.getString("mstrWeb." + descriptorCode);
		}
		return ret;
	}

	/**
	 * The method caches the token for the default web map for future use
	 * 
	 * @param context
	 * @param tokenString
	 * @param appId
	 * @return the response block
	 * @throws TaskException
	 */

	protected Block cacheToken(TaskRequestContext context, String tokenString, String appId) throws TaskException {
		// The response block holds "ec" set to "1" on a stored token or a public default map, and
		// "0" when the token, app id or default map is missing or the app id is rejected by the
		// hint.
		String failureCode = "0";
		String successCode = "1";

		ESRIWebMapInfo defaultWebMap = this.getDefaultWebMap();

		Block mapBlock = BlockFactory.getInstance().newBlock();
		// Both strings must be non-empty and a default web map must exist; otherwise failure is
		// reported without touching the cache.
		if (!StringUtils.isEmpty(tokenString) && !StringUtils.isEmpty(appId) && defaultWebMap != null) {
			// If we don't need to send a token (public maps) the web map is
			// considered Public
			if (defaultWebMap.isPublic()) {
				mapBlock.setOrCreateProperty("ec", "String", successCode);
				return mapBlock;
			}
			EsriWebMapHint wmHint = this.getHintForWebMap(defaultWebMap);
			// The token is stored only when the hint's compareAppId accepts the supplied app id;
			// otherwise failure is reported.
			if (wmHint.compareAppId(appId)) {
				// cache the token
				EsriMapCache mapCache = EsriMapCache.getInstance();
				try {
					// Constructing ESRIWebToken parses the JSON first and throws TaskException on
					// an error property or malformed JSON, so nothing is cached then. It also
					// backdates the requested time by 3600 seconds, so with expires_in 7200
					// isValid turns false after about 3600 seconds.
					mapCache.put(wmHint, new ESRIWebToken(tokenString));
					Log.logger.logp(Level.WARNING, CLASS_NAME, "cacheTheToken",
							"Client Authentication::Successfully cached the token");
					mapBlock.setOrCreateProperty("ec", "String", successCode);
				} catch (CacheException e) {
					Log.logger.logp(Level.SEVERE, CLASS_NAME, "cacheTheToken", "JSONException - tokenString not logged", e);
					throw new TaskException(e.getMessage() + "JSONException - tokenString : " + tokenString);
				}

			} else {
				mapBlock.setOrCreateProperty("ec", "String", failureCode);
				return mapBlock;
			}

		} else {
			mapBlock.setOrCreateProperty("ec", "String", failureCode);
			return mapBlock;
		}

		return mapBlock;

	}

}
