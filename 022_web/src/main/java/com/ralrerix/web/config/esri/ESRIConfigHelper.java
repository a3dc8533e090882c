/*
 * Turns a parsed map configuration into a tree of Block and BlockList objects sent to the client
 * as JSON, and manages the access token of the default web map. The three-argument constructor
 * stores the configuration, name conversions and messages, then reads the apps node once to set
 * the shared key and isClientAuthentication flag that later calls depend on. getJSonConfiguration
 * builds the configuration block, wraps it under the "ec" property and adds useESRICloud plus
 * either a cached token or, under client authentication, decrypted app credentials. cacheToken
 * stores a token returned by the client in EsriMapCache under the default web map's hint, where
 * fetchToken later finds it.
 */
package com.ralrerix.web.config.esri;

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
import com.ralrerix.web.config.nameconversion.MapNameConversions;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskRequestContext;

public class ESRIConfigHelper {
	/**
	 * Configuration read by getDefaultWebMap, getHintForWebMap and retrieveKeyFromAppsNode; the
	 * block-building methods use their argument instead. The no-argument constructor leaves it
	 * unset, so methods that read it need the three-argument constructor.
	 */
	private ESRIConfigurationInfo esriConfig;
	protected MapNameConversions nameConversion;
	private Messages msgs = null;
	/**
	 * Key from the apps node; getHintForWebMap builds a hint from it when the default web map
	 * names no app.
	 */
	private String key = null;
	private final static String CLASS_NAME = "com.ralrerix.web.config.esri.ESRIConfigHelper";
	/**
	 * Scope id passed to NameConversionBlockBuilder when the nameConversions list is built.
	 */
	private final static String ESRI_NAME_CONVERSION_SCOPE_ID = "1";
	/**
	 * Copied from the apps node; when true, readESRIWebMapToken returns null for an uncached hint
	 * and getJSonConfiguration sends app credentials instead of a token.
	 */
	private boolean isClientAuthentication = false;
	
	private final static String EXTRA_INFO = "extrainfo";
	private final static String EXTRA_INFO_PRIMARY_ID = "primaryId";
	private final static String EXTRA_INFO_SECONDARY_ID = "secondaryId";
	/**
	 * Built from the gateway address when the helper is created; getJSonConfiguration uses it to
	 * decrypt the hint's app id and secret.
	 */
	private final CryptoSessionKey crypto = new CryptoSessionKey(MapGateway.getGatewayAddress());

	public ESRIConfigHelper() {
		
	}

	public ESRIConfigHelper(ESRIConfigurationInfo esriConfigurationInfo,
			MapNameConversions mapNameConversion, Messages msgs) {
		this.esriConfig = esriConfigurationInfo;
		this.nameConversion = mapNameConversion;
		this.msgs = msgs;
		// Must follow the assignment of esriConfig, because it reads the apps node from that
		// field.
		retrieveKeyFromAppsNode();
	}

	/**
	 * Returns an outer block whose property "ec" holds the configuration block; the token or
	 * credential properties are chosen from the default web map and the cache.
	 */
	public Block getJSonConfiguration(ESRIConfigurationInfo esriConfigInfo)
			throws TaskException {
		Block esriJsonConfigBlock = createESRIJSONConfigurationBlock(
				esriConfigInfo, nameConversion);
		Block jsonStringBlock = BlockFactory.getInstance().newBlock();
		jsonStringBlock.setOrCreateProperty(
				ESRIConfigurationInfo.NODE_ESRICONFIGURATION, "Block",
				esriJsonConfigBlock);
		/*
		 * useESRICloud is 0 when there is no default web map, 1 otherwise.
		 */
		esriJsonConfigBlock.setOrCreateProperty(
				"useESRICloud",
				"String", fetchUseESRICloudValue());
		// The token stays null when there is no default web map, when it is public, or under
		// client authentication when nothing is cached yet.
		String token = null;
		token = fetchToken();
		if (token != null) {
			esriJsonConfigBlock.setOrCreateProperty(
					"token", "String", token);
		} else if (isClientAuthentication ){
			// client authentication: pass the app credentials of the default web map to the client
			ESRIWebMapInfo defaultWebMapInfo = this.getDefaultWebMap();
			// Credentials are sent only for a non-public default web map; getHintForWebMap throws
			// TaskException if its app cannot be resolved.
			if (defaultWebMapInfo != null && !defaultWebMapInfo.isPublic()) {
				EsriWebMapHint hint = getHintForWebMap(defaultWebMapInfo);
				Block extraInfoBlock = BlockFactory.getInstance().newBlock();
				// Decrypted id and secret go under extrainfo as primaryId and secondaryId.
				extraInfoBlock.setOrCreateProperty(EXTRA_INFO_PRIMARY_ID, "String", crypto.decrypt(hint.getAppID()));
				extraInfoBlock.setOrCreateProperty(EXTRA_INFO_SECONDARY_ID, "String", crypto.decrypt(hint.getAppSecret()));
				esriJsonConfigBlock.setOrCreateProperty(EXTRA_INFO, "Block", extraInfoBlock);
			}
		}
		return jsonStringBlock;
	}

	/**
	 * This method creates the JSON configuration block that is transported to
	 * the client.
	 */
	public Block createESRIJSONConfigurationBlock(
			ESRIConfigurationInfo esriConfigurationInfo,
			MapNameConversions nameConversion) throws TaskException {
		ESRIConfigurationInfo esriConfigInfo = esriConfigurationInfo;
		
		/*
		 * All block entries added to this configBlock. This was we can return
		 * back this block to the JSON builder framework .
		 */
		Block configBlock = BlockFactory.getInstance().newBlock();
		
		/*
		 * -- Base Maps Information --
		 * 
		 * <bma key="" isDyn="" value="" /> <bma key="" isDyn="" value="" />
		 * 
		 * BaseMaps Info List as configBlock
		 */
		BaseMapsInfoList baseMapsInfoList = esriConfigInfo.getBaseMaps();
		// The list is attached before it is filled, so "bms" is present even when there are no
		// base maps.
		BlockList baseMapsListBlock = BlockFactory.getInstance().newBlockList();
		configBlock.setOrCreateProperty("bms", "List", baseMapsListBlock);
		for (int i = 0; i < baseMapsInfoList.size(); i++) {
			BaseMapInfo baseMapInfo = baseMapsInfoList.getBaseMap(i);
			Block baseMapBlock = BlockFactory.getInstance().newBlock();
			baseMapBlock.setOrCreateProperty("key", "String", baseMapInfo.getKey());
			baseMapBlock.setOrCreateProperty("isDyn", "String", baseMapInfo.getIsDyn());
			String proxyURL = baseMapInfo.getProxyURL();
			// An empty proxy URL is left out rather than sent as an empty string.
			if (StringUtils.isNotEmpty(proxyURL)) {
				baseMapBlock.setOrCreateProperty("proxyURL", "String", proxyURL);
			}
			baseMapBlock.setOrCreateProperty("value", "String", baseMapInfo.getNodeValue());
			baseMapsListBlock.add(baseMapBlock);
		}
		
		/*
		 * -- Ralrerix Projects Information --
		 * 
		 * <pj id="" /> <pj id="" /> RalrerixProjects as configBlock
		 */
		RalrerixProjectsInfoList microProjectsInfoList = esriConfigInfo
				.getRalrerixProjects();
		BlockList microProjectsListBlock = BlockFactory.getInstance().newBlockList();
		configBlock.setOrCreateProperty("pjs", "List", microProjectsListBlock);

		// Each project becomes a block with its id and an "at" list holding one block per
		// attribute.
		for (int i = 0; i < microProjectsInfoList.size(); i++) {
			RalrerixProjectInfoList microProjectInfo = microProjectsInfoList.getRalrerixProject(i);
			Block microProjectBlock = BlockFactory.getInstance().newBlock();
			microProjectBlock.setOrCreateProperty("id", "String", microProjectInfo.getId());
			microProjectsListBlock.add(microProjectBlock);
			
			BlockList microAttributesListBlock = BlockFactory.getInstance().newBlockList();
			microProjectBlock.setOrCreateProperty("at", "List", microAttributesListBlock);
			
			/*
			 * RalrerixProjectInfo is of type List<RalrerixAttributeInfo>
			 * 
			 * RalrerixProjectInfo size represents the number of attributes
			 * under it.
			 */
			for (int j = 0; j < microProjectInfo.size(); j++) {
				RalrerixAttributeInfo microAttributeInfo = microProjectInfo.getRalrerixAttribute(j);
				Block microAttributeBlock = BlockFactory.getInstance().newBlock();
				
				/*
				 * Create blocks for query field, on premise maple layer URL and
				 * esri attribute as these are directly under attribute.
				 */
				ESRIOnPremiseMapLayerUrlInfo esriOnPremiseMapLayerUrlInfo = microAttributeInfo.getMapLayerUrl();
				microAttributeBlock.setOrCreateProperty("id", "String", microAttributeInfo.getId());
				// The map layer URL, query field and attribute children are read directly, so each
				// attribute needs all three.
				microAttributeBlock.setOrCreateProperty("ml", "String", esriOnPremiseMapLayerUrlInfo.getNodeValue());
				microAttributeBlock.setOrCreateProperty("qf", "String", microAttributeInfo.getESRIQueryField().getNodeValue());
				microAttributeBlock.setOrCreateProperty("ea", "String", microAttributeInfo.getESRIAttribute().getNodeValue());
				
				/*
				 * All these attributes will be part of microAttributesListBlock
				 * which is a List object.
				 */
				microAttributesListBlock.add(microAttributeBlock);
			}
		}
		// The jsapiurl element is read without a check, so the configuration must contain it.
		String jsAPIURL = esriConfigInfo.getJSAPIURL().getAttUrl();
		configBlock.setOrCreateProperty("jsapiurl", "String", jsAPIURL);
		
		// Layers, shapes and roles helpers return null when their node is absent; the property is
		// then omitted, whereas bms, pjs and webmaps are always present.
		BlockList areaLayersBlock = getLayersConfigurationBlock(esriConfigInfo);
		if (areaLayersBlock != null) {
			configBlock.setOrCreateProperty("layers", "List", areaLayersBlock);
		}
		
		BlockList shapesConfig = getShapesConfigurationBlock(esriConfigInfo);
		if (shapesConfig != null) {
			configBlock.setOrCreateProperty("shapes", "List", shapesConfig);
		}
		
		ESRIWebMapsInfoList webmapsInfoList = esriConfigInfo.getESRIWebMaps();
		BlockList webmapsListBlock = BlockFactory.getInstance().newBlockList();
		configBlock.setOrCreateProperty("webmaps", "List", webmapsListBlock);
		for (int i = 0; i < webmapsInfoList.size(); i++) {
			ESRIWebMapInfo webMapInfo = webmapsInfoList.getESRIWebMap(i);
			Block webMapBlock = BlockFactory.getInstance().newBlock();
			webMapBlock.setOrCreateProperty("app", "String", webMapInfo.getApp());
			// default and isPublic are sent as Boolean rather than String.
			webMapBlock.setOrCreateProperty("default", "Boolean", webMapInfo.isDefault());
			webMapBlock.setOrCreateProperty("id", "String", webMapInfo.getID());
			webMapBlock.setOrCreateProperty("isPublic", "Boolean", webMapInfo.isPublic());
			webmapsListBlock.add(webMapBlock);
		}
		
		BlockList rolesconfig = getRolesConfigurationBlock(esriConfigInfo);
		if (rolesconfig != null) {
			configBlock.setOrCreateProperty("roles", "List", rolesconfig);
		}
		
		// The apps node and its list are read directly here, so a configuration reaching this
		// point needs both.
		ESRICloudAppsInfo esriCloudAppInfo = esriConfigInfo.getESRICloudApps();
		ESRICloudAppsInfoList cloudAppsInfoList = esriCloudAppInfo.getAppList();
		BlockList cloudAppsListBlock = BlockFactory.getInstance().newBlockList();
		configBlock.setOrCreateProperty("applist", "List", cloudAppsListBlock);
		for (int i = 0; i < cloudAppsInfoList.size(); i++) {
			ESRICloudAppInfo cloudAppInfo = cloudAppsInfoList.getESRICloudApp(i);
			Block cloudAppBlock = BlockFactory.getInstance().newBlock();
			cloudAppBlock.setOrCreateProperty("AppID", "String", cloudAppInfo.getAppID());
			cloudAppBlock.setOrCreateProperty("AppSecret", "String", cloudAppInfo.getAppSecret());
			cloudAppBlock.setOrCreateProperty("id", "String", cloudAppInfo.getID());
			cloudAppsListBlock.add(cloudAppBlock);
		}
		
		//retrieve proxyURL information
		ESRIProxyURLList proxyURLs = esriConfigInfo.getProxyURLs();
		BlockList proxyURLsListBlock = BlockFactory.getInstance().newBlockList();
		configBlock.setOrCreateProperty("proxyURLs", "List", proxyURLsListBlock);
		for (int i =0; i <proxyURLs.size(); i++){
			ESRIProxyURL proxyURL = proxyURLs.getProxyURL(i);
			Block proxyURLBlock = BlockFactory.getInstance().newBlock();
			proxyURLBlock.setOrCreateProperty("value", "String",proxyURL.getNodeValue());
			proxyURLBlock.setOrCreateProperty("alwaysUse", "String",proxyURL.getAlwaysUse());
			proxyURLsListBlock.add(proxyURLBlock);
		}
		
		// Both prefix lists feed one "urlPrefixes" list: entries from the "urlPrefixs" node first,
		// then those from "urlPrefixes", each under the property "urlPrefix".
		ESRIURLPrefixList urlPrefixList = esriConfigInfo.getURLPrefixList();
		ESRIURLPrefixListNew urlPrefixListNew = esriConfigInfo.getURLPrefixListNew();
		BlockList urlPrefixListBlock = BlockFactory.getInstance().newBlockList();
		configBlock.setOrCreateProperty("urlPrefixes", "List", urlPrefixListBlock);
		for (int i = 0; i < urlPrefixList.size(); i++)
		{
			ESRIURLPrefix urlPrefix = (ESRIURLPrefix)urlPrefixList.get(i);
			Block urlPrefixBlock = BlockFactory.getInstance().newBlock();
			urlPrefixBlock.setOrCreateProperty(ESRIURLPrefix.NODE_URL_PREFIX, "String", urlPrefix.getNodeValue());
			urlPrefixListBlock.add(urlPrefixBlock);
		}
		// prefixes from the "urlPrefixes" node are added to the same list as those from "urlPrefixs"
		for (int i = 0; i < urlPrefixListNew.size(); i++)
		{
			ESRIURLPrefix urlPrefixNew = (ESRIURLPrefix)urlPrefixListNew.get(i);
			Block urlPrefixNewBlock = BlockFactory.getInstance().newBlock();
			urlPrefixNewBlock.setOrCreateProperty(ESRIURLPrefix.NODE_URL_PREFIX, "String", urlPrefixNew.getNodeValue());
			urlPrefixListBlock.add(urlPrefixNewBlock);
		}
		
		// Built last from the nameConversion argument, not from the field.
		configBlock.setOrCreateProperty("nameConversions",
				"List", NameConversionBlockBuilder.getNameConversionList(nameConversion,ESRI_NAME_CONVERSION_SCOPE_ID));
		return configBlock;
	}

	/**
	 * Returns null when the configuration has no roles node; an empty node gives an empty list.
	 * Each role becomes a block with id and name.
	 */
	public BlockList getRolesConfigurationBlock(ESRIConfigurationInfo esriConfigInfo) {

		GeoRolesInfoList geoRolesInfoList = esriConfigInfo.getGeoRoles();
		if (geoRolesInfoList == null)
			return null;

		BlockList geoRolesListBlock = BlockFactory.getInstance().newBlockList();

		for (int i = 0; i < geoRolesInfoList.size(); i++) {

			GeoRoleInfo geoRolesInfo = geoRolesInfoList.getGeoRole(i);

			Block roleBlock = BlockFactory.getInstance().newBlock();
			roleBlock.setOrCreateProperty("id", "String",
					geoRolesInfo.getID());
			roleBlock.setOrCreateProperty("name", "String",
					geoRolesInfo.getName());
			geoRolesListBlock.add(roleBlock);
		}
		return geoRolesListBlock;
	}

	/**
	 * Returns null when there is no layers node; otherwise one block per layer with id, ml, title,
	 * type and scope.
	 */
	public BlockList getLayersConfigurationBlock(ESRIConfigurationInfo esriConfigInfo) {

		AreaLayersInfoList areaLayersInfoList = esriConfigInfo.getESRIAreaLayers();
		if (areaLayersInfoList == null)
			return null;

		BlockList areaLayersListBlock = BlockFactory.getInstance().newBlockList();

		for (int i = 0; i < areaLayersInfoList.size(); i++) {

			AreaLayerInfo layerInfo = areaLayersInfoList.getAreaLayer(i);
			Block layerBlock = BlockFactory.getInstance().newBlock();
			layerBlock.setOrCreateProperty("id", "String",
					layerInfo.getID());
			layerBlock.setOrCreateProperty("ml", "String",
					layerInfo.getMapLayerUrl());
			layerBlock.setOrCreateProperty("title", "String",
					layerInfo.getTitle());
			layerBlock.setOrCreateProperty("type", "String",
					layerInfo.getType());
			layerBlock.setOrCreateProperty("scope", "String",
					layerInfo.getScope());
			areaLayersListBlock.add(layerBlock);
		}
		return areaLayersListBlock;
	}

	/**
	 * Returns null when there is no shapes node; otherwise one block per shape with 15 properties,
	 * of which default and custom are Boolean, sfr is Integer and the rest are String.
	 */
	public BlockList getShapesConfigurationBlock(ESRIConfigurationInfo esriConfigInfo) {

		ESRIGeoShapesInfoList geoShapesInfoList = esriConfigInfo.getGeoShapes();
		if (geoShapesInfoList == null)
			return null;

		BlockList geoShapesListBlock = BlockFactory.getInstance().newBlockList();

		for (int i = 0; i < geoShapesInfoList.size(); i++) {

			ESRIGeoShapeInfo shapeInfo = geoShapesInfoList.getGeoShape(i);
			Block shapesBlock = BlockFactory.getInstance().newBlock();
			shapesBlock.setOrCreateProperty("default",
					"Boolean", shapeInfo.isDefault());
			shapesBlock.setOrCreateProperty(
					"desc", "String",
					shapeInfo.getDesc());
			shapesBlock.setOrCreateProperty("descDesktop", "String",
					shapeInfo.getDescDesktop());
			shapesBlock.setOrCreateProperty(
					"descFlash", "String",
					shapeInfo.getDescFlash());
			shapesBlock.setOrCreateProperty(
					"descWeb", "String",
					shapeInfo.getDescWeb());
			shapesBlock.setOrCreateProperty("ea",
					"String", shapeInfo.getESRIAtttribute());
			shapesBlock.setOrCreateProperty("id", "String",
					shapeInfo.getID());
			shapesBlock.setOrCreateProperty("layerId",
					"String", shapeInfo.getLayerId());
			shapesBlock.setOrCreateProperty("qf",
					"String", shapeInfo.getQueryField());
			shapesBlock.setOrCreateProperty("roleId",
					"String", shapeInfo.getRoleId());
			shapesBlock.setOrCreateProperty("custom",
					"Boolean", shapeInfo.isCustomShape());
			shapesBlock.setOrCreateProperty("plugin",
					"String", shapeInfo.getPluginName());
			shapesBlock.setOrCreateProperty("sf",
					"String", shapeInfo.getSecondaryField());
			shapesBlock.setOrCreateProperty("sfr",
					"Integer", shapeInfo.getSecondaryFieldRole());
			shapesBlock.setOrCreateProperty("shapeKey",
					"String", shapeInfo.getShapeKey());
			geoShapesListBlock.add(shapesBlock);
		}
		return geoShapesListBlock;
	}

	private String fetchUseESRICloudValue() {
		if (null == getDefaultWebMap()){
			return "0";
		}else{
			return "1";
		}
	}
	
	private String fetchToken() throws TaskException {
		/*
		 * Returns the cached token of the default web map when that map is
		 * not public, null otherwise.
		 */
		String jsonToken = null;
		// get default webmap
		ESRIWebMapInfo defaultWebMapInfo = this.getDefaultWebMap();
		if (defaultWebMapInfo != null && !defaultWebMapInfo.isPublic()) {
			EsriWebMapHint hint = getHintForWebMap(defaultWebMapInfo);
			jsonToken = readESRIWebMapToken(hint);
		}
		return jsonToken;
	}

	// Under client authentication, returns null if no token is cached yet
	private String readESRIWebMapToken(EsriWebMapHint hint)
			throws TaskException {
		EsriMapCache cache = null;
		ESRIWebToken espToken = null;
		try {
			cache = EsriMapCache.getInstance();
			// Outside client authentication the cache is asked for the token directly, whether or
			// not it holds the hint.
			if (isClientAuthentication == true && !cache.contains(hint)){
				return null;
			}
			else{
				espToken = cache.getToken(hint);
				return espToken.getToken();
			}
		} catch (CacheException ce) {
			// A cache failure is logged as SEVERE and rethrown wrapped in TaskException.
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "readESRIWebMapToken",
					"CacheException " + ce.getMessage(), ce);
			throw new TaskException(ce);
		}
	}

	/**
	 * The first web map flagged default wins; null when the list is empty or none is flagged.
	 * Example: maps A (not default), B (default), C (default) give B.
	 */
	private ESRIWebMapInfo getDefaultWebMap() {
		ESRIWebMapInfo defaultWebMapInfo = null;
		ESRIWebMapsInfoList webmapsInfoList = esriConfig.getESRIWebMaps();
		ESRIWebMapInfo webMapInfo = null;
		for (int i = 0; i < webmapsInfoList.size(); i++) {
			webMapInfo = webmapsInfoList.getESRIWebMap(i);
			if (webMapInfo.isDefault()) {
				defaultWebMapInfo = webMapInfo;
				break;
			}
		}
		return defaultWebMapInfo;
	}
	
	/**
	 * Builds the cache hint in one of two ways. With no app id, the hint comes from key and msgs,
	 * and an empty key throws message 11726. With an app id, cloud apps are searched for a
	 * trimmed, case-insensitive id match, e.g. app "main" matches id " Main ". The first match
	 * must have a non-blank app id and secret, otherwise message 11725 is thrown, and no match
	 * also throws 11725.
	 */
	private EsriWebMapHint getHintForWebMap(ESRIWebMapInfo defaultWebMapInfo) throws TaskException {
		EsriWebMapHint hint = null;
		String appId = defaultWebMapInfo.getApp();
		
		if (StringUtils.isEmpty(appId)) {
			if (StringUtils.isEmpty(key)) {
				throw new TaskException(getDescriptor(11726));
			}
			hint = new EsriWebMapHint(key,msgs);
			return hint;
		}
		else {
			ESRICloudAppsInfo cloudAppsInfo = esriConfig.getESRICloudApps();
			if (cloudAppsInfo != null) {
				ESRICloudAppsInfoList cloudAppsInfoList = cloudAppsInfo.getAppList();
				if (cloudAppsInfoList != null) {
					for (int j = 0; j < cloudAppsInfoList.size(); j++) {
						ESRICloudAppInfo cloudAppInfo = cloudAppsInfoList.getESRICloudApp(j);
						String tempID = cloudAppInfo.getID();
						if ((tempID != null) && tempID.trim().equalsIgnoreCase(appId)) {
							String esriAppId = cloudAppInfo.getAppID();
							String appSecret = cloudAppInfo.getAppSecret();
							if ((esriAppId != null) && (esriAppId.trim().length() != 0) && (appSecret != null) && 
									(appSecret.trim().length() != 0)) {
								hint = new EsriWebMapHint(esriAppId, appSecret);
								break;
							} else {
								throw new TaskException(getDescriptor(11725));
							}
						}
					}
					
				}
			}
			if (hint == null) {
				throw new TaskException(getDescriptor(11725));
			}
		}
		return hint;
	}

	/**
	 * key is reset first; isClientAuthentication keeps its previous value when there is no apps
	 * node. A missing key element leaves key null.
	 */
	private void retrieveKeyFromAppsNode() {
		key = null;
		ESRICloudAppsInfo appsInfo = esriConfig.getESRICloudApps();
		if (appsInfo == null)
			return;
		isClientAuthentication = appsInfo.isClientAuthentication();
		ESRICloudAppKeyInfo keyInfo = appsInfo.getESRICloudKey();
		if (keyInfo == null)
			return;
		//In case its not atribute but a node value
		key = keyInfo.getNodeValue();
	}
	
	/**
	 * Looks up "mstrWeb." followed by the code, e.g. 11725 gives "mstrWeb.11725"; without msgs the
	 * result is an empty string.
	 */
	private String getDescriptor(int errorCode) {
		String sError = "";
		if (msgs != null) {
			sError = msgs.getString("mstrWeb." + errorCode);
		}

		return sError;
	}
	
	/**
	 * Reports through "ec": "1" on success, "0" otherwise. Empty token or appID, or no default web
	 * map, gives "0". A public default map gives "1" without caching. A hint that does not accept
	 * appID gives "0". Otherwise the token is cached and "1" returned, and a cache failure throws
	 * TaskException.
	 */
	public Block cacheToken(TaskRequestContext context, String jsonTokenString, String appID) throws TaskException {
		Block resultBlock = BlockFactory.getInstance().newBlock();
		EsriMapCache cache = null;
		String errorCode = "0";
		String successCode = "1";
		ESRIWebMapInfo defaultWebMapInfo = this.getDefaultWebMap();
		if (!(StringUtils.isEmpty(jsonTokenString) || StringUtils.isEmpty(appID)) && defaultWebMapInfo != null) {
			if (defaultWebMapInfo.isPublic()) {
				resultBlock.setOrCreateProperty("ec", 
						"String", successCode);
				return resultBlock;
			}
			else {
				EsriWebMapHint hint = getHintForWebMap(defaultWebMapInfo);
				// The token is cached only when appID matches the app of the default web map's
				// hint, so a client cannot store a token under another app.
				if (hint.compareAppId(appID)) {
					cache = EsriMapCache.getInstance();
					try {
						cache.put(hint, new ESRIWebToken(jsonTokenString));
						Log.logger.logp(Level.WARNING,
								"com.ralrerix.web.config.esri.ESRIConfigHelper",
								"cacheTheToken",
								"Client Authentication::Successfully cached the token");
						resultBlock.setOrCreateProperty("ec", 
								"String", successCode);
						return resultBlock;
					} catch (CacheException e) {
						Log.logger.logp(Level.SEVERE,
								"com.ralrerix.web.config.esri.ESRIConfigHelper",
								"cacheTheToken",
								"JSONException - tokenString not cached", e);
						throw new TaskException(e.getMessage()
								+ "JSONException - tokenString not cached");
					}
				} else {
					resultBlock.setOrCreateProperty("ec", "String", errorCode);
					return resultBlock;
				}
			}
		} else {
			resultBlock.setOrCreateProperty("ec", "String", errorCode);
			return resultBlock;
		}
	}
}
