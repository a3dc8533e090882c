/*
 * Builds the ESRI map configuration for a client, either as an XML string or as a block tree for
 * JSON output. processRequest loads the configuration and the map name conversions from the page
 * manager. It stores them in fields together with the localized messages and the key from the apps
 * node, then hands over to the superclass. The generate methods and their helpers read those
 * fields rather than taking them as arguments. The XML path serializes the configuration and then
 * inserts an optional token, the useESRICloud flag and the name-conversion XML before the closing
 * ec tag. The JSON path copies each configuration list into nested blocks under "ec". A token is
 * found through the default web map and a hint built either from the apps key or from a matching
 * cloud app's credentials.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.web.app.PageManager;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.config.AreaLayerInfo;
import com.ralrerix.web.config.AreaLayersInfoList;
import com.ralrerix.web.config.GeoRoleInfo;
import com.ralrerix.web.config.GeoRolesInfoList;
import com.ralrerix.web.config.esri.BaseMapInfo;
import com.ralrerix.web.config.esri.BaseMapsInfoList;
import com.ralrerix.web.config.esri.ESRICloudAppInfo;
import com.ralrerix.web.config.esri.ESRICloudAppKeyInfo;
import com.ralrerix.web.config.esri.ESRICloudAppsInfo;
import com.ralrerix.web.config.esri.ESRICloudAppsInfoList;
import com.ralrerix.web.config.esri.ESRIConfigurationInfo;
import com.ralrerix.web.config.esri.ESRIWebMapInfo;
import com.ralrerix.web.config.esri.ESRIWebMapsInfoList;
import com.ralrerix.web.config.esri.ESRIGeoShapeInfo;
import com.ralrerix.web.config.esri.ESRIGeoShapesInfoList;
import com.ralrerix.web.config.esri.ESRIOnPremiseMapLayerUrlInfo;
import com.ralrerix.web.config.esri.RalrerixAttributeInfo;
import com.ralrerix.web.config.esri.RalrerixProjectInfoList;
import com.ralrerix.web.config.esri.RalrerixProjectsInfoList;
import com.ralrerix.web.config.nameconversion.MapNameConversions;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskRequestContext;

import org.w3c.dom.Node;

/**
 * This class implements a task to obtain the ESRI configuration. 
 */
public class GetESRIConfigurationTask extends AbstractGetMapConfigurationTask { 

	//Key parsed from the apps node.
	private String key = null;	
	
	//Used to append ESRI token/ESRI namesconversions to configuration XML String.
	private String ecTag = "</ec>";
	/**
	 * Holds the inner configuration block built by the most recent getJSonConfiguration call; it
	 * is replaced on every call.
	 */
	private Block configJsonBlock;
	
	/**
	 * Assigned per request in processRequest; getDefaultWebMap, getHintForWebMap and
	 * retrieveKeyFromAppsNode read it, so they depend on processRequest having run first.
	 */
	private ESRIConfigurationInfo esriConfig;
	private static final String CLASS_NAME = "GetESRIConfigurationTask";

	/**
	 * Set in processRequest from the page manager and serialized by getXMLConfiguration; the XML
	 * string field below is overwritten on each such call.
	 */
	protected MapNameConversions nameConversion;
	protected String ESRINameConversionsXMLString;

	//Localized messages
	private Messages msgs = null;	

	// TASK DEFINITION
	public GetESRIConfigurationTask() {		
		// The description passed here is the task's descriptor text for the superclass.
		super("Returns ESRI Configuration xml."); 
	}

	// EXECUTION FUNCTION
	public void processRequest(TaskRequestContext context, MarkupOutput output) throws TaskException {

		// The cast requires the context to be an AppTaskRequestContext; any other context type
		// fails here with a ClassCastException.
		AppContext ac = ((AppTaskRequestContext) context).getAppContext();

		PageManager pm = ac.getPageManager();

		// With no configuration the message is written to the output before the exception is
		// thrown, so the client still receives text while the task fails.
		esriConfig = pm.getESRIConfiguration();
		if(esriConfig == null) {
			String msg = "Invalid ESRI Configuration";
			output.append(msg);
			throw new TaskException(msg);
		}

		nameConversion = pm.getMapNameConversion();

		//Get the localized resources
		msgs = ac.getMessages();

		// Must follow the assignment of esriConfig, because it reads the cloud apps node from it.
		retrieveKeyFromAppsNode();

		// Every field the generate methods use (esriConfig, nameConversion, msgs, key) is assigned
		// above, before delegation.
		super.processRequest(context, output);
	}	

	/**
	 *  Output the configuration as an XML file to be parsed by the client application. 
	 **/
	protected void generateXMLConfiguration(TaskRequestContext context, MarkupOutput output) throws TaskException {

		output.append(getXMLConfiguration(esriConfig, nameConversion));
	}

	/**
	 *  Output the configuration as a JSON string to be parsed by the client application. 
	 *  
	 **/
	protected void generateJSonConfiguration(TaskRequestContext context, MarkupOutput output) throws TaskException {

		// The root block is the wrapper returned by getJSonConfiguration, with the actual
		// configuration under its "ec" property.
		context.setRootBlock(getJSonConfiguration(esriConfig), output);
	}

	/**
	 * Returns a wrapper block whose single "ec" property holds the detailed configuration block;
	 * the inner block also receives useESRICloud as "1" or "0" from fetchUseESRICloudValue.
	 */
	protected Block getJSonConfiguration(ESRIConfigurationInfo esriconfig) throws TaskException{

		configJsonBlock = createESRIJSONConfigurationBlock(esriconfig);
		Block CB = BlockFactory.getInstance().newBlock();
		CB.setOrCreateProperty( "ec", "Block", configJsonBlock);
		configJsonBlock.setOrCreateProperty("useESRICloud", "String", fetchUseESRICloudValue());

		String token = null;
		if(null != token){
			configJsonBlock.setOrCreateProperty("token", "String", token);
		}
		return CB;
	}

	/**
	 * Each section creates an empty list and attaches it under its tag before filling it, so an
	 * empty source list still produces an empty list property rather than a missing one.
	 */
	private Block createESRIJSONConfigurationBlock(ESRIConfigurationInfo configInfo) throws TaskException{

		Block configBlock = BlockFactory.getInstance().newBlock();

		final String tagBMKey = "key";
		final String tagBMValue = "value";
		final String tabBMS = "bms";
		BaseMapsInfoList baseMapsList = configInfo.getBaseMaps();
		BlockList bmsList = BlockFactory.getInstance().newBlockList();
		configBlock.setOrCreateProperty(tabBMS, "List", bmsList);
		// Each base map becomes a block with its key and its node value.
		for (int i = 0; i < baseMapsList.size(); i++) {
			BaseMapInfo bmInfo = baseMapsList.getBaseMap(i);
			Block b = BlockFactory.getInstance().newBlock();
			b.setOrCreateProperty( tagBMKey, "String", bmInfo.getKey() );
			b.setOrCreateProperty( tagBMValue, "String", bmInfo.getNodeValue());
			bmsList.add(b);
		}

		final String tagPJId = "id";
		final String tagPJs = "pjs";
		RalrerixProjectsInfoList projectsList = configInfo.getRalrerixProjects();
		BlockList pjsList = BlockFactory.getInstance().newBlockList();
		configBlock.setOrCreateProperty(tagPJs, "List", pjsList);
		// Each project becomes a block with its id and a nested "at" list holding one block per
		// attribute of that project.
		for (int i = 0; i < projectsList.size(); i++) {
			RalrerixProjectInfoList projectInfo = projectsList.getRalrerixProject(i);
			Block p = BlockFactory.getInstance().newBlock();
			p.setOrCreateProperty( tagPJId, "String", projectInfo.getId());
			pjsList.add(p);

			final String tagAtId = "id";
			final String tagAts = "at";
			final String tagAtMLUrl = "ml";
			final String tagAtQField = "qf";
			final String tagAtEA = "ea";
			BlockList attsList = BlockFactory.getInstance().newBlockList();
			p.setOrCreateProperty(tagAts, "List", attsList);

			// Each attribute carries its id plus the node values of its map layer URL (ml), query
			// field (qf) and ESRI attribute (ea).
			for (int j = 0; j < projectInfo.size(); j++) {
				RalrerixAttributeInfo mattInfo = projectInfo.getRalrerixAttribute(j);
				Block attr = BlockFactory.getInstance().newBlock();
				ESRIOnPremiseMapLayerUrlInfo mapLayerUrlInfo = mattInfo.getMapLayerUrl();
				attr.setOrCreateProperty( tagAtId, "String", mattInfo.getId() );
				attr.setOrCreateProperty( tagAtMLUrl, "String", mapLayerUrlInfo.getNodeValue() );
				attr.setOrCreateProperty( tagAtQField, "String", mattInfo.getESRIQueryField().getNodeValue() );
				attr.setOrCreateProperty( tagAtEA, "String", mattInfo.getESRIAttribute().getNodeValue() );
				attsList.add(attr);
			}//end for j
		}//end for i

		final String tabLAYERS = "layers";
		final String tabLAYERSID = "id";
		final String tabLAYERSML = "ml";
		final String tabLAYERSTITLE = "title";
		final String tabLAYERSTYPE = "type";
		AreaLayersInfoList esriLayersList = configInfo.getESRIAreaLayers();
		BlockList layersList = BlockFactory.getInstance().newBlockList();
		configBlock.setOrCreateProperty(tabLAYERS, "List", layersList);
		// Each area layer contributes its id, map layer URL, title and type as strings.
		for (int i = 0; i < esriLayersList.size(); i++) {
			AreaLayerInfo gInfo = esriLayersList.getAreaLayer(i);
			Block b = BlockFactory.getInstance().newBlock();
			b.setOrCreateProperty( tabLAYERSID, "String", gInfo.getID() );
			b.setOrCreateProperty( tabLAYERSML, "String", gInfo.getMapLayerUrl() );
			b.setOrCreateProperty( tabLAYERSTITLE, "String", gInfo.getTitle() );
			b.setOrCreateProperty( tabLAYERSTYPE, "String", gInfo.getType());
			layersList.add(b);
		}

		final String tagGSDefault = "default";
		final String tagGSDesc = "desc";
		final String tagGSDescDesktop = "descDesktop";
		final String tagGSDescFlash = "descFlash";
		final String tagGSDescWeb = "descWeb";
		final String tagGSEaAtttribute = "ea";
		final String tagGSId = "id";
		final String tagGSLayerId = "layerId";
		final String tagGSQueryField = "qf";
		final String tagGSRoleId = "roleId";
		final String tagGSCustomShape= "custom";
		final String tagGSSecondaryField= "sf";
		final String tagGSSecondaryFieldRole = "sfr";
		final String tabGEOSHAPES = "shapes";
		ESRIGeoShapesInfoList geoShapesList = configInfo.getGeoShapes();
		BlockList shapesList = BlockFactory.getInstance().newBlockList();
		configBlock.setOrCreateProperty(tabGEOSHAPES, "List", shapesList);
		// Shape blocks mix property types: default and custom are Boolean, sfr is Integer, and the
		// remaining values are strings.
		for (int i = 0; i < geoShapesList.size(); i++) {
			ESRIGeoShapeInfo gInfo = geoShapesList.getGeoShape(i);
			Block b = BlockFactory.getInstance().newBlock();
			b.setOrCreateProperty( tagGSDefault, "Boolean", gInfo.isDefault());
			b.setOrCreateProperty( tagGSDesc, "String", gInfo.getDesc());
			b.setOrCreateProperty( tagGSDescDesktop, "String", gInfo.getDescDesktop());
			b.setOrCreateProperty( tagGSDescFlash, "String", gInfo.getDescFlash());
			b.setOrCreateProperty( tagGSDescWeb, "String", gInfo.getDescWeb());
			b.setOrCreateProperty( tagGSEaAtttribute, "String", gInfo.getESRIAtttribute());
			b.setOrCreateProperty( tagGSId, "String", gInfo.getID());
			b.setOrCreateProperty( tagGSLayerId, "String", gInfo.getLayerId());
			b.setOrCreateProperty( tagGSQueryField, "String", gInfo.getQueryField());
			b.setOrCreateProperty(tagGSRoleId, "String", gInfo.getRoleId());
			b.setOrCreateProperty(tagGSCustomShape, "Boolean", gInfo.isCustomShape());
			b.setOrCreateProperty(tagGSSecondaryField, "String", gInfo.getSecondaryField());
			b.setOrCreateProperty(tagGSSecondaryFieldRole, "Integer", gInfo.getSecondaryFieldRole());
			shapesList.add(b);
		}


		final String tagWMApp = "app";
		final String tagWMDefault = "default";
		final String tagWMId = "id";
		final String tagWMPublic = "isPublic";
		final String tabESWEBMAPS = "webmaps";

		ESRIWebMapsInfoList esriWebMapsList = configInfo.getESRIWebMaps();
		BlockList webmapsList = BlockFactory.getInstance().newBlockList();
		configBlock.setOrCreateProperty(tabESWEBMAPS, "List", webmapsList);

		// Web maps keep default and isPublic as Booleans; the same flags drive getDefaultWebMap
		// and fetchToken on the XML path.
		for (int i = 0; i < esriWebMapsList.size(); i++) {
			ESRIWebMapInfo wmInfo = esriWebMapsList.getESRIWebMap(i);
			Block b = BlockFactory.getInstance().newBlock();
			b.setOrCreateProperty( tagWMApp, "String", wmInfo.getApp());
			b.setOrCreateProperty( tagWMDefault, "Boolean", wmInfo.isDefault());
			b.setOrCreateProperty( tagWMId, "String", wmInfo.getID() );
			b.setOrCreateProperty( tagWMPublic, "Boolean", wmInfo.isPublic());
			webmapsList.add(b);
		}

		final String tagGRId = "id";
		final String tagGRName = "name";
		final String tabGEOROLES = "roles";

		GeoRolesInfoList geoRolesList = configInfo.getGeoRoles();
		BlockList rolesList = BlockFactory.getInstance().newBlockList();
		configBlock.setOrCreateProperty(tabGEOROLES, "List", rolesList);

		// Geo roles contribute only their id and name.
		for (int i = 0; i < geoRolesList.size(); i++) {
			GeoRoleInfo geoRole = geoRolesList.getGeoRole(i);
			Block b = BlockFactory.getInstance().newBlock();
			b.setOrCreateProperty(tagGRId, "String", geoRole.getID());
			b.setOrCreateProperty(tagGRName, "String", geoRole.getName());
			rolesList.add(b);
		}

		final String tagCloudApp = "AppID";
		final String tagCloudKey = "AppSecret";
		final String tagCloudId = "id";
		final String tagCloudList = "applist";

		ESRICloudAppsInfoList cloudAppsList = configInfo.getESRICloudApps().getAppList();
		BlockList appList = BlockFactory.getInstance().newBlockList();
		configBlock.setOrCreateProperty(tagCloudList, "List", appList);

		// For each cloud app, its AppID, AppSecret and id are copied into the "applist" entries.
		for (int i = 0; i < cloudAppsList.size(); i++) {
			ESRICloudAppInfo cloudAppInfo = cloudAppsList.getESRICloudApp(i);
			Block b = BlockFactory.getInstance().newBlock();
			b.setOrCreateProperty( tagCloudApp, "String",  cloudAppInfo.getAppID());
			b.setOrCreateProperty( tagCloudKey, "String", cloudAppInfo.getAppSecret() );
			b.setOrCreateProperty( tagCloudId, "String", cloudAppInfo.getID() );

			appList.add(b);
		}

		return configBlock;
	}

	/**
	 * Builds the XML by serializing the configuration and the name conversions, each into a fresh
	 * document, then inserting pieces just before the first "</ec>". Because each insertion lands
	 * directly before that tag, pieces appear in call order. For example, "<ec>..</ec>" becomes
	 * "<ec>..<token>t</token>\n<useESRICloud>1</useESRICloud>\n<names/>\n</ec>".
	 */
	protected String getXMLConfiguration(ESRIConfigurationInfo esriconfig, MapNameConversions nameConversion) throws TaskException {

		//Get ESRI Configuration as XML String
		DOMSupport f = DOMSupport.newInstance();
		Node node = esriconfig.toXML(f.newDocument());
		// The serialized configuration is kept in the inherited configXMLString field as well as
		// used to seed the buffer below.
		configXMLString = f.serialize(node, true);

		Node node1 = nameConversion.toXML(f.newDocument());
		ESRINameConversionsXMLString = f.serialize(node1, true);

		StringBuffer xmlString = new StringBuffer(configXMLString);

		// A token is present only when a default web map exists and is not public; otherwise no
		// token element is added.
		String token = fetchToken();
		if(null != token){

			String tokenInXML = "<token>" + token + "</token>";
			xmlString = appendTagtoConfigXML(xmlString.toString(), tokenInXML);
		}

		//Adding useESRICloud node to configuration xml, before the closing ec tag.
		String useESRICloudValue =
				"<useESRICloud>" + fetchUseESRICloudValue() + "</useESRICloud>";
		xmlString = appendTagtoConfigXML(xmlString.toString(), useESRICloudValue);

		//Appended ESRI namesconversions to configuration XML String
		xmlString = appendTagtoConfigXML(xmlString.toString(), ESRINameConversionsXMLString);

		return xmlString.toString();
	}

	/**
	 * Returns "1" when any web map is flagged default and "0" otherwise; both output formats use
	 * this value.
	 */
	private String fetchUseESRICloudValue() {

		if(null == getDefaultWebMap()){
			return "0";
		}

		return "1";
	}

	/**
	 * Returns null when there is no default web map or it is public. Otherwise it resolves a hint
	 * and reads the token from the cache, and either step may throw TaskException.
	 */
	private String fetchToken() throws TaskException {

		String token = null;
		/*
		 * get token for the default webmap of the configuration, unless it is public.
		 */
		ESRIWebMapInfo defaultWebMapInfo = getDefaultWebMap();
		if (null != defaultWebMapInfo && !defaultWebMapInfo.isPublic()) {
			EsriWebMapHint esriMapHint = getHintForWebMap(defaultWebMapInfo);
			token = readESRIWebMapToken(esriMapHint);
		}
		return token;
	}


	/**
	 * Replaces the first occurrence of ecTag with the injected text, a newline and ecTag again.
	 * For example, "<ec><a/></ec>" with "<x/>" gives "<ec><a/><x/>\n</ec>". The result is a new
	 * buffer and the input string is left unchanged.
	 */
	private StringBuffer appendTagtoConfigXML(String xmlString, String injTag) {

		StringBuffer tempXmlString = null;
		String tempXmlTag =	injTag + "\n" + ecTag;
		tempXmlString = new StringBuffer(xmlString);
		int start = xmlString.indexOf(ecTag);
		tempXmlString.replace(start, start+ecTag.length(), tempXmlTag);
		return tempXmlString;
	}

	/**
	 * Read ESRI Token for default web map.
	 * @param esriMapHint hint used to look up the token
	 * @return token 
	 * @throws TaskException
	 */
	private String readESRIWebMapToken(EsriWebMapHint esriMapHint) throws TaskException {

		try {

			ESRIWebToken esriToken = null;
			// The token comes from the EsriMapCache singleton keyed by the hint; a CacheException
			// is logged at SEVERE and rethrown wrapped in a TaskException.
			esriToken = EsriMapCache.getInstance().getToken(esriMapHint);

			return esriToken.getToken();

		} catch (CacheException ex) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "readESRIWebMapToken", "CacheException " + ex.getMessage(), ex);
			throw new TaskException(ex);
		}
	}

	/**
	 * Get default web map configuration.
	 */
	private ESRIWebMapInfo getDefaultWebMap() {

		// The first web map flagged default wins; an empty list, or one with no default, yields
		// null.
		ESRIWebMapsInfoList esriWebMapsList = esriConfig.getESRIWebMaps();
		for (int i = 0; i < esriWebMapsList.size(); i++) {
			ESRIWebMapInfo wmInfo = esriWebMapsList.getESRIWebMap(i);
			if (wmInfo.isDefault()) {
				return wmInfo;
			}
		}

		return null;
	}

	/**
	 * Get hint for web map.
	 * <p>Hint is either a key, or a cloud app info
	 * @param wmInfo web map whose hint is resolved
	 * @return hint for the web map
	 */
	private EsriWebMapHint getHintForWebMap(ESRIWebMapInfo wmInfo) throws TaskException {

		//get the "app" attribute
		String app = wmInfo.getApp();

		//are we asked to resolve from key ?
		if (StringUtils.isEmpty(app)) {
			// When the web map names no app, the key read from the apps node is used together with
			// the localized messages; with no key, the task fails with descriptor 11726.
			if (StringUtils.isNotEmpty(key)){
				return new EsriWebMapHint(key, msgs);

			}
			//if we are here, this means that no key was registered in <apps>
			throw new TaskException(getDescriptor(11726));
		}

		// Otherwise the app name is matched against cloud app ids, trimmed and compared ignoring
		// case, so an app value of "main" matches an id of " Main ".
		ESRICloudAppsInfo apps = esriConfig.getESRICloudApps();
		if (apps != null) {
			ESRICloudAppsInfoList appsInfoList = apps.getAppList();
			if (appsInfoList != null) {
				for (int i = 0; i < appsInfoList.size(); i++) {
					ESRICloudAppInfo app2 = appsInfoList.getESRICloudApp(i);
					String id2 = app2.getID();
					if (id2 != null && id2.trim().equalsIgnoreCase(app)) {
						//we found it
						//see if we have app id and app secret
						String appID = app2.getAppID();
						String appSecret = app2.getAppSecret();
						// Both AppID and AppSecret must be non-blank after trimming. If the first
						// matching app lacks either, the method throws with descriptor 11725
						// instead of checking later apps.
						if (appID != null && appID.trim().length() != 0
								&& appSecret != null && appSecret.trim().length() != 0) {
							return new EsriWebMapHint(appID,appSecret);
						}//if
						//we miss something. Throw an exception
						throw new TaskException(getDescriptor(11725));
					}//if
				}//for i
			}//if appsInfoList
		}//if apps

		//if we are here, this means that the app Id we requested was not found. Throw an exception.
		throw new TaskException(getDescriptor(11725));
	}

	/**
	 * Read the key from the apps node of the ESRI configuration
	 */
	private void retrieveKeyFromAppsNode() {

		// Cleared first so that a key from an earlier request does not survive when this
		// configuration has no apps node or no key.
		key = null;

		ESRICloudAppsInfo cloudApps = esriConfig.getESRICloudApps();
		if (cloudApps == null) {
			return;
		}
		ESRICloudAppKeyInfo keyInfo = cloudApps.getESRICloudKey();
		if (keyInfo == null) {
			return;
		}
		key = keyInfo.getNodeValue();
	}

	/**
	 * Read the localized descriptor
	 * @param id descriptor number
	 * @return descriptor text, or an empty string if no messages are available
	 */
	protected String getDescriptor(int id) {
		// Yields an empty string while msgs is null, for example before processRequest has
		// assigned it.
		String ret ="";
		if (msgs != null) {
			// The message key is "mstrWeb." plus the number, so id 11725 looks up "mstrWeb.11725".
			ret = msgs.getString("mstrWeb." + id);
		}

		return ret;
	}

}//GetESRIConfigurationTask
