/*
 * Finds the polygon IDs in a Mapbox layer lookup JSON file whose attribute values match requested
 * names, and writes them out with the file's tileset and layer names. processRequest reads the
 * shape configuration and builds a ParamsConfig. generateQueryInfo then fills its name set and its
 * name-to-parent map from the queryField array, and getDataStrJSON runs searchFeatures, which
 * checks each entry of the file's "data" object. When nothing matches and the geo role is the zip
 * code one, fallback files in the same folder are searched. With a secondary shape, a matching
 * entry is kept only if its parent also resolves to an allowed parent name.
 */
package com.ralrerix.web.app.tasks;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.maps.config.ShapeConfigInfo;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.config.esri.ESRIConfigurationInfo;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GetMapBoxPolygonIDTask extends AbstractAppTask {
	private static final String TASK_DESC = "Get Mapbox polygon geoID based on geo attribute elements";
	
	private static final String SPLITTER = "\u001e";
	public static final String PARAM_shapeId = "shapeId";
	public static final String PARAM_queryField = "queryField";
	public static final String PARAM_parentKey = "parentKey";
	public static final String PARAM_secondShapeId = "secondShapeId";
	
	private final String CLASS_NAME = "GetMapBoxPolygonIDTask";
	
	private static final String TilesetName = "TilesetName";
	private static final String PointLayerName = "PointLayerName";
	private static final String PolyLayerName = "PolyLayerName";
	/**
	 * Geo role ID that makes getDataStrJSON try the fallback files below.
	 */
	private static final String GEO_ROLE_ZIP_CODE = "8";
	/**
	 * Fallback file names, tried in this order in the primary file's folder; the search stops at
	 * the first file that yields a match.
	 */
	private static final String[] zipcodeSearchList = new String[]{"p3.json", "p4.json", "p1.json"};
	
	private TaskParameterMetadata shapeIdParam;
	private TaskParameterMetadata queryFieldParam;
	private TaskParameterMetadata parentKeyParam;
	private TaskParameterMetadata secondShapeIdParam;
	
	public GetMapBoxPolygonIDTask(){
		super(TASK_DESC);
		shapeIdParam = addParameterMetadata(PARAM_shapeId, "shape ID of mapbox layer config",
                            true, null);
		queryFieldParam = addParameterMetadata(PARAM_queryField, "values of query field in map geo-attribute",
                                true, null);
		parentKeyParam = addParameterMetadata(PARAM_parentKey, "parent key for secondary geo role search",
                                false, null);
		secondShapeIdParam = addParameterMetadata(PARAM_secondShapeId, "secondary shape ID of mapbox layer config for secondary geo role search",
                                false, null);
	}
	
	/**
	 * Renders the full stack trace into a string so the logger gets it as the message text.
	 */
	private String getStackTrace(Exception e) { 
	    StringWriter writer = new StringWriter();
	    PrintWriter printWriter = new PrintWriter(writer);
	    e.printStackTrace(printWriter);
	    return writer.toString();
	}

	/**
	 * Order matters: ParamsConfig must exist before generateQueryInfo fills its set and map, and
	 * both must be done before the search reads them.
	 */
	public void processRequest(TaskRequestContext context, MarkupOutput output) throws TaskException {
		try{					
			AppContext appContext = ((AppTaskRequestContext) context).getAppContext();
			ESRIConfigurationInfo configInfo = appContext.getPageManager().getMultiMapConfiguration().getESRIConfiguration();

			RequestKeys requestKeys = context.getRequestKeys();
			String shapeIDS = shapeIdParam.getValue(requestKeys);
			String secondShapeIDS = secondShapeIdParam.getValue(requestKeys);
			String parentKey = parentKeyParam.getValue(requestKeys);
			
			ShapeConfigInfo info = new ShapeConfigInfo(configInfo, shapeIDS, null);
			String[] shapeKeys = getMatchKeysByShapeKey(info.getQueryField());
			// shapePath and geoRoleId are read now because info is replaced below when a secondary
			// shape is given.
			String shapePath = FileLoader.getInstance().getRealPath(info.getPath());
			
			String geoRoleId = info.getGeoRoleId();
			
			boolean search4Second = false;
			String[] secondShapeKeys = null;
			JsonObject secondDataObj = null;
			// A non-empty secondShapeId turns on the parent check; the secondary file is loaded
			// once here and its "data" object is reused for every candidate entry.
			if(StringUtils.isNotEmpty(secondShapeIDS)){
				search4Second = true;
				info = new ShapeConfigInfo(configInfo, secondShapeIDS, null);
				secondShapeKeys = getMatchKeysByShapeKey(info.getQueryField());
				secondDataObj = getRootObjectByPath(FileLoader.getInstance().getRealPath(info.getPath())).getAsJsonObject("data");
			}
			
			ParamsConfig paramsConfig = new ParamsConfig(shapeKeys, parentKey, search4Second, secondShapeKeys, secondDataObj);
			
			String queryJson = queryFieldParam.getValue(requestKeys);
			generateQueryInfo(queryJson, paramsConfig);
			
			output.append(getDataStrJSON(shapePath, geoRoleId, paramsConfig));
		}catch(NullPointerException ne){
			com.ralrerix.web.app.tags.Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", getStackTrace(ne)); //$NON-NLS-1$
			throw new TaskException("Please see the error log for more details.");
		}catch(Exception e){
			com.ralrerix.web.app.tags.Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", getStackTrace(e)); //$NON-NLS-1$
			throw new TaskException(e);
		}
	}
	
	/**
	 * Turns the comma-separated query field into trimmed lower-case keys, for example "Name, ZIP"
	 * gives ["name","zip"], and null gives ["name"]. JsonObject.get is case-sensitive, so property
	 * names in the file must be lower case to be found.
	 */
	private String[] getMatchKeysByShapeKey(String shapeKey){
		if(shapeKey == null){
			return new String[] { "name" };
		}
		String[] shapeKeys = shapeKey.toLowerCase().split(",");
		int len = shapeKeys.length;
		for(int i=0; i<len; i++){
			shapeKeys[i] = shapeKeys[i].trim();
		}
		
		return shapeKeys;
	}
	
	/**
	 * If the primary file and the fallbacks all fail to match, the unmatched result of the last
	 * file tried (p1.json) is returned. Example: primary unmatched, p3 unmatched, p4 matched, so
	 * the loop ends and p1 is never read.
	 */
	private StringBuffer getDataStrJSON(String shapePath, String geoRoleId, ParamsConfig paramsConfig) throws TaskException{
		FeatureResult result = searchFeatures(shapePath, paramsConfig);
		
		if(!result.isMatched() && GEO_ROLE_ZIP_CODE.equals(geoRoleId)){
			String folderPath = getLookupFolder(shapePath);
			int i= 0;
			while(i < zipcodeSearchList.length && !result.isMatched()){
				result = searchFeatures(folderPath + zipcodeSearchList[i++], paramsConfig);
			}
		}
		
		return result.getDataStr();
	}
	
	/**
	 * Keeps the trailing separator so a file name can be appended directly: with "/" as separator,
	 * "/maps/zip/a.json" gives "/maps/zip/". A path with no separator gives "", so the fallback
	 * names are used as relative paths.
	 */
	private String getLookupFolder(String shapePath){
		int index = shapePath.lastIndexOf(File.separator);
		if(index >= 0){
			return shapePath.substring(0, index + 1);
		}else{
			return "";
		}
	}
	
	/**
	 * Reads the whole file as UTF-8 JSON; a missing file or a root that is not an object is logged
	 * and rethrown as TaskException. The finally block closes the reader and then the stream.
	 */
	private JsonObject getRootObjectByPath(String path) throws TaskException{
		InputStreamReader in = null;
		FileInputStream inputStream = null;
		try {  
			inputStream = new FileInputStream(path);
			in = new InputStreamReader(inputStream, "UTF-8");
			JsonParser parser = new JsonParser();
			return parser.parse(in).getAsJsonObject();
		}catch (Exception e) {  
			com.ralrerix.web.app.tags.Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", getStackTrace(e)); //$NON-NLS-1$
			throw new TaskException(e);
		}finally{
			if(in != null) try { in.close(); } catch (IOException e) { e.printStackTrace(); }
			if(inputStream != null) try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * The output uses unquoted property names (TilesetName, data, n, bd, pn), so it is an object
	 * literal rather than strict JSON. Every entry is examined, so several IDs can match.
	 */
	private FeatureResult searchFeatures(String shapePath, ParamsConfig paramsConfig) throws TaskException{
		try{
			String[] shapeKeys = paramsConfig.getMatchKeys();
			HashSet<String> queryFieldSet = paramsConfig.getQueryFieldSet();
			String parentKey = paramsConfig.getParentKey();
			boolean search4Second = paramsConfig.isSearch4Second();
			
			StringBuffer result = new StringBuffer();
			boolean matched = false;
			int len = shapeKeys.length;
			
			JsonObject rootObj = getRootObjectByPath(shapePath);
			// The three header fields must be present; for a missing one get returns null, and the
			// resulting exception is wrapped as TaskException.
			String tilesetName = rootObj.get(TilesetName).getAsString();
			String pointLayerName = rootObj.get(PointLayerName).getAsString();
			String polyLayerName = rootObj.get(PolyLayerName).getAsString();
			JsonObject root = rootObj.getAsJsonObject("data");
			
			result.append("{" + TilesetName + ":\"" + tilesetName);
			result.append("\"," + PolyLayerName + ":\"" + polyLayerName);
			result.append("\"," + PointLayerName + ":\"" + pointLayerName + "\",data:{");
			
			Set<Map.Entry<String, JsonElement>> mapJsonSet = root.entrySet();
			for (Map.Entry<String, JsonElement> entry : mapJsonSet){
				String id = entry.getKey();
				JsonObject item = entry.getValue().getAsJsonObject();
				
				// Match keys are tried in order. The first key whose lower-cased value is in the
				// query set decides the entry, and the break after appending keeps an entry from
				// being written twice.
				for(int i=0; i<len; i++){
					JsonElement nameEle = item.get(shapeKeys[i]);
					if(nameEle != null){
						String geoName = nameEle.getAsString().toLowerCase();  
						// queryFieldSet holds names exactly as requested while geoName is
						// lower-cased, so only lower-case query names can match.
						if(queryFieldSet.contains(geoName)){
							StringBuffer sb = null;
							if(search4Second){
								JsonElement parentNameEle = item.get(parentKey);
								FeatureResult fr = getSecondGeoName(geoName, parentNameEle, paramsConfig);
								if(fr.isMatched()){
									sb = fr.getDataStr();
								}else{
									// A failed parent check drops the entry without trying its
									// remaining keys.
									break;
								}
							}
							
							// Example: entry "123" with name "austin", bounds [1,2,3,4] and parent
							// "tx" appends "123":{n:"austin",bd:[1,2,3,4],pn:"tx"},
							result.append("\"" + id + "\":{n:\"" + geoName + "\"");
							
							JsonArray bounds = item.getAsJsonArray("bounds");
							if(bounds != null){
								result.append(",bd:" + bounds.toString());
							}
							
							if(sb != null){
								result.append(",pn:\"" + sb + "\"");
							}
							
							result.append("},");
							
							matched = true;
							break;
						}
					}
				}
			}
			
			// Drops the comma after the last entry. When nothing was appended the last character
			// is '{', so the result ends with data:{}}.
			if(result.charAt(result.length()-1) == ','){
				result.deleteCharAt(result.length()-1);
			}
			result.append("}}");
			
			return new FeatureResult(result, matched);
			
		}catch (Exception e) {
			com.ralrerix.web.app.tags.Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", getStackTrace(e)); //$NON-NLS-1$
			throw new TaskException(e);
		}
	}
	
	/**
	 * Gives three outcomes. If the name has no parent constraint, it is a match with null data, so
	 * the entry is kept without pn. If the parent attribute is missing, is absent from the
	 * secondary data (looked up with its exact case), or has no key value in the allowed set, it
	 * is no match. Otherwise it is a match carrying the lower-cased parent name.
	 */
	private FeatureResult getSecondGeoName(String geoName, JsonElement parentNameEle, ParamsConfig paramsConfig){
		HashSet<String> secondGeoSet = paramsConfig.getQueryFieldMap().get(geoName);
		if(secondGeoSet != null && secondGeoSet.size() > 0){
			if(parentNameEle != null){
				JsonObject secondDataObj = paramsConfig.getSecondDataObj();
				String[] secondShapeKeys = paramsConfig.getSecondMatchKeys();
				String parentName = parentNameEle.getAsString();
				JsonObject parentInfo = secondDataObj.getAsJsonObject(parentName);
				if(parentInfo == null){
					return new FeatureResult(null, false);
				}else{
					int len = secondShapeKeys.length;
					for(int i=0; i<len; i++){
						JsonElement nameEle = parentInfo.get(secondShapeKeys[i]);
						if(nameEle != null){
							String geoName2 = nameEle.getAsString().toLowerCase();  
							if(secondGeoSet.contains(geoName2)){
								return new FeatureResult(new StringBuffer(geoName2), true);
							}
						}
					}
				}
			}
			return new FeatureResult(null, false);
		}else{
			return new FeatureResult(null, true);
		}
		
	}
	
	/**
	 * Expects an array of objects such as [{"n":"a","pn":"x"},{"n":"a","pn":"y"}], which gives the
	 * set {a} and the map a→{x,y}. Entries with a missing or empty n are skipped, and pn is
	 * recorded only when the secondary search is on.
	 */
	private void generateQueryInfo(String queryJson, ParamsConfig paramsConfig) throws TaskException{
		boolean search4Second = paramsConfig.isSearch4Second();
		HashSet<String> queryFieldSet = paramsConfig.getQueryFieldSet();
		HashMap<String, HashSet<String>> queryFieldMap = paramsConfig.getQueryFieldMap();
		try {
			JsonParser parser = new JsonParser();
			JsonArray array = parser.parse(queryJson).getAsJsonArray();
			for(int i=0; i<array.size(); i++){
				JsonElement ele = array.get(i);
				JsonObject obj = ele.getAsJsonObject();
				JsonElement nameJE = obj.get("n");
				String geoName = nameJE != null ? nameJE.getAsString() : null;
				if(StringUtils.isNotEmpty(geoName)){
					queryFieldSet.add(geoName);
					if(search4Second){
						JsonElement parengNameJE = obj.get("pn");
						String parentGeoName = parengNameJE != null ? parengNameJE.getAsString() : null;
						if(StringUtils.isNotEmpty(parentGeoName)){
							HashSet<String> secondPGeoSet = queryFieldMap.get(geoName);
							if(secondPGeoSet == null){
								secondPGeoSet = new HashSet<String>();
							}
							secondPGeoSet.add(parentGeoName);
							queryFieldMap.put(geoName, secondPGeoSet);
						}						
					}
				}
			}
		} catch (Exception e) {
			com.ralrerix.web.app.tags.Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", getStackTrace(e)); //$NON-NLS-1$
			throw new TaskException(e);
		}
	}
	
	/**
	 * Pairs the built text with a match flag; getSecondGeoName returns null text for both a
	 * non-match and an unconstrained match.
	 */
	private class FeatureResult{
		private StringBuffer dataStr;
		private boolean matched;
		
		public FeatureResult(StringBuffer dataStr, boolean matched){
			this.dataStr = dataStr;
			this.matched = matched;
		}
		
		public StringBuffer getDataStr() {
			return dataStr;
		}
		
		public boolean isMatched() {
			return matched;
		}
	}
	
	/**
	 * Per-request holder. The set and the map start empty and are filled in place through their
	 * getters by generateQueryInfo, then read by the search methods. The secondary keys and data
	 * stay null when no secondary shape is given.
	 */
	private class ParamsConfig{
		private String[] matchKeys;
		private HashSet<String> queryFieldSet;
		private String parentKey;
		private boolean search4Second;
		private String[] secondMatchKeys;
		private JsonObject secondDataObj;
		HashMap<String, HashSet<String>> queryFieldMap;
		
		public ParamsConfig(String[] matchKeys, String parentKey, boolean search4Second, String[] secondMatchKeys, JsonObject secondDataObj){
			this.matchKeys = matchKeys;
			this.queryFieldSet = new HashSet<String>();
			this.parentKey = parentKey;
			this.search4Second = search4Second;
			this.secondMatchKeys = secondMatchKeys;
			this.secondDataObj = secondDataObj;
			this.queryFieldMap = new HashMap<String, HashSet<String>>();
		}

		public String[] getMatchKeys() {
			return matchKeys;
		}

		public HashSet<String> getQueryFieldSet() {
			return queryFieldSet;
		}

		public String getParentKey() {
			return parentKey;
		}

		public boolean isSearch4Second() {
			return search4Second;
		}

		public String[] getSecondMatchKeys() {
			return secondMatchKeys;
		}

		public JsonObject getSecondDataObj() {
			return secondDataObj;
		}
		
		public HashMap<String, HashSet<String>> getQueryFieldMap() {
			return queryFieldMap;
		}
		
	}

}
