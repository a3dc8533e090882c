package com.ralrerix.web.app.tasks;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.SimpleHint;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.maps.config.ShapeConfigInfo;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.config.esri.ESRIConfigurationInfo;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/** Get Mapbox polygon geoID based on geo attribute element <br>
 * <br>
 * Parameters: <br>
 * 1) shapeId: shape ID of mapbox layer config key <br>
 * 2) queryField: JSON array of objects holding the element name "n" and, optionally, the parent
 * name "pn" <br>
 * 3) parentKey: key for parent name if it is an secondary search for geo role attribute (child
 * name) <br>
 * 4) secondShapeId: shape ID of secondary mapbox layer config key, used for secondary search for
 * geo role attribute (child name) <br>
 * 5) worldView: worldview filter for Mapbox enterprise boundary
 */
public class GetMapBoxPolygonIDTask extends AbstractAppTask
{
    private static final String TASK_DESC = "Get Mapbox polygon geoID based on geo attribute elements";
    
    private static final String SPLITTER = "\u001e"; 
    public static final String PARAM_shapeId = "shapeId";
    public static final String PARAM_queryField = "queryField"; 
    public static final String PARAM_parentKey = "parentKey";
    public static final String PARAM_secondShapeId = "secondShapeId";   
    public static final String PARAM_worldView = "worldView";
    private final String CLASS_NAME = "GetMapBoxPolygonIDTask";
    
    private static final String TilesetName = "TilesetName";
    private static final String PointLayerName = "PointLayerName";
    private static final String PolyLayerName = "PolyLayerName";
    
    
    // When Parsing zip code, if can't find in the input file, search the following files with candidate postfix.
    private static final String GEO_ROLE_ZIP_CODE = "8";
    private static final String[] zipcodeSearchList =  {"p3.json", "p4.json", "p1.json"};
    
    private static final String WORLDVIEW_ALL = "all";
    private static final String WORLDVIEW_US = "US";
    
    // task parameters
    private TaskParameterMetadata shapeIdParam = addParameterMetadata(PARAM_shapeId, "shape ID of mapbox layer config", true, null);
    private TaskParameterMetadata queryFieldParam = addParameterMetadata(PARAM_queryField, "values of query field in map geo-attribute", true, null);
    private TaskParameterMetadata parentKeyParam = addParameterMetadata(PARAM_parentKey, "parent key for secondary geo role search", false, null);
    private TaskParameterMetadata secondShapeIdParam = addParameterMetadata(PARAM_secondShapeId, "secondary shape ID of mapbox layer config for secondary geo role search", false, null);
    private TaskParameterMetadata worldViewParam = addParameterMetadata(PARAM_worldView, "worldview filter for Mapbox enterprise boundary", true, WORLDVIEW_US);
   
    public GetMapBoxPolygonIDTask()
    {
        super(TASK_DESC);
    }
    
    /**
     * Get stack trace from exception class
     * 
     * @param e Input exception
     * @return Output stack trace of e in string
     */
    private String getStackTrace(Exception e)
    {
        StringWriter sw = new StringWriter();
        PrintWriter printWriter = new PrintWriter(sw);
        e.printStackTrace(printWriter);
        return sw.toString();
    }

    @Override
    public void processRequest(TaskRequestContext reqCtx, MarkupOutput output) throws TaskException
    {
        try
        {
            ESRIConfigurationInfo esriConfiguration = ((AppTaskRequestContext) reqCtx).getAppContext().getPageManager().getMultiMapConfiguration().getESRIConfiguration();
            
            // read task input parameters
            RequestKeys requestKeys = reqCtx.getRequestKeys();
            String shapeId = shapeIdParam.getValue(requestKeys);
            String seconderyShapeId = secondShapeIdParam.getValue(requestKeys);
            String parentKey = parentKeyParam.getValue(requestKeys);
            String worldView = worldViewParam.getValue(requestKeys);
            
            // create config instance
            ShapeConfigInfo shapeFileInfo = new ShapeConfigInfo(esriConfiguration, shapeId, null);
            String[] matchKeys = getMatchKeysByShapeKey(shapeFileInfo.getQueryField());

            String filePath = FileLoader.getInstance().getRealPath(shapeFileInfo.getPath());
            String geoType = shapeFileInfo.getGeoRoleId();
            
            boolean search4Second = false;
            String[] secondMatchKeys = null;
            JsonObject secondDataObj = null;
            if (StringUtils.isNotEmpty(seconderyShapeId))
            {
                search4Second = true;
                ShapeConfigInfo secondShapeFileInfo = new ShapeConfigInfo(esriConfiguration, seconderyShapeId, null);
                secondMatchKeys = getMatchKeysByShapeKey(secondShapeFileInfo.getQueryField());
                
                secondDataObj = 
                    getRootObjectByPath(FileLoader.getInstance().getRealPath(secondShapeFileInfo.getPath())).getAsJsonObject("data");
            }

            ParamsConfig paramsConfig = new ParamsConfig(matchKeys, parentKey, worldView, search4Second, secondMatchKeys, secondDataObj);
            generateQueryInfo(queryFieldParam.getValue(requestKeys), paramsConfig);

            StringBuffer strResult = getDataStrJSON(filePath, geoType, paramsConfig);
            output.append(strResult);
        }
        catch (NullPointerException npe)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", this.getStackTrace(npe));
            throw new TaskException("Please see the error log for more details.");
        }
        catch(Exception e)
        {
        	Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", this.getStackTrace(e));
        	throw new TaskException(e);
        }
    }
    
    // return geo attribute key names in mapbox config file in lower case
    public String[] getMatchKeysByShapeKey(String queryField)
    {
        // return "name" if query field is not specified in the config file
        if(queryField == null)
        {
            return new String[]{"name"};
        }
        
        String[] matchKeys = queryField.toLowerCase().split(",");
        int count = matchKeys.length;
        for(int i = 0; i < count; i++)
        {
        	// Removing the leading and trailing white spaces around each key of the query field
        	matchKeys[i] = matchKeys[i].trim();
        }
        return matchKeys;
    }

    /**
     * Get geoID and more geo property in a map_shape: n:geoName,
     *
     * @param filePath location of the file to match GeoID
     * @param geoType GeoRoleID of the map_shape
     * @param paramsConfig parameter info for searching
     * @return Web2 string with geoID, map_shape and more geo property info
     * @throws TaskException
     */
    public StringBuffer getDataStrJSON(String filePath, String geoType, ParamsConfig paramsConfig) throws TaskException
    {       
        FeatureResult result = searchFeatures(filePath, paramsConfig);
        if(!result.isMatched() && GEO_ROLE_ZIP_CODE.equals(geoType))
        {
            // The match isn't found and the geoRoleId is 'ZipCode'. Now trying to match geoID with all the files containing the zip info
            String lookupFolder = getLookupFolder(filePath);
            int i = 0;
            
            while(i < zipcodeSearchList.length && !result.isMatched())
            {
                result = searchFeatures(lookupFolder + zipcodeSearchList[i++], paramsConfig);
            }
        }
        return result.getDataStr();
    }
    
    private String getLookupFolder(String filePath)
    {
        int index = filePath.lastIndexOf(File.separator);
        String folder = "";
        if(index >= 0)
        {
            folder = filePath.substring(0, index + 1);
        }
        return folder;
    }
    
    /** 
     * get the root object of a mapbox shape file from the cache
     * 
     * @param filePath map_shape file path
     * @return root object of the shape file
     * @throws TaskException 
     */
    public JsonObject getRootObjectByPath(String filePath) throws TaskException
    {
        try
        {
            JsonObject rootObject = (JsonObject) MapBoxBoundaryCache.getInstance().get(new SimpleHint(filePath));
            return rootObject;
        }
        catch(Exception e)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", this.getStackTrace(e));
            throw new TaskException(e);
        }
    }
    
    private JsonObject getFeatureByWorldView(JsonObject dataJsonObj, String worldView)
    {
        if (dataJsonObj == null)
        {
            return null;
        }
        if (dataJsonObj.has(worldView))
        {
            return dataJsonObj.getAsJsonObject(worldView);
        }
        else if(dataJsonObj.has(WORLDVIEW_ALL))
        {
            return dataJsonObj.getAsJsonObject(WORLDVIEW_ALL);
        }
        return null;
    }
    
    /**
     * Search features with matched query name in a file
     * 
     * @param filePath Input shape of mapbox in file
     * @param paramsConfig Inputs for feature searching
     * @return StringBuffer containing geoID and more geo property in a map_shape: n:geoName,...
     * @throws TaskException
     */
    private FeatureResult searchFeatures(String filePath, ParamsConfig paramsConfig) throws TaskException
    {
        try
        {
            String[] matchKeys = paramsConfig.getMatchKeys();
            HashSet<String> queryFieldSet = paramsConfig.getQueryFieldSet();
            String parentKey = paramsConfig.getParentKey();
            boolean search4Second = paramsConfig.isSearch4Second();
            
            StringBuffer strResult = new StringBuffer();
            boolean isMatched = false;
            int count =  matchKeys.length;
            JsonObject rootJsonObj = getRootObjectByPath(filePath);
            String queryFieldStr, geoId, geoName;
            JsonObject dataJsonObj, properties;
            JsonElement jsonValueTmp;
            
            String tmpTilesetName = rootJsonObj.get(TilesetName).getAsString();
            String tmpPointLayerName = rootJsonObj.get(PointLayerName).getAsString();
            String tmpPolyLayerName = rootJsonObj.get(PolyLayerName).getAsString();
            
            dataJsonObj = rootJsonObj.getAsJsonObject("data");
            strResult.append("{" + TilesetName + ":\"" + tmpTilesetName);
            strResult.append("\"," + PolyLayerName + ":\"" + tmpPolyLayerName); 
            strResult.append("\"," + PointLayerName + ":\"" + tmpPointLayerName);            
            strResult.append("\",data:{");

            for (Map.Entry<String, JsonElement> entry : dataJsonObj.entrySet())
            {
                geoId = entry.getKey();
                properties = entry.getValue().getAsJsonObject();
                
                for (int i = 0; i < count; i++)
                {
                    jsonValueTmp = properties.get(matchKeys[i]);
                    if (jsonValueTmp != null)
                    {
                        queryFieldStr = jsonValueTmp.getAsString().toLowerCase();
                        if (queryFieldSet.contains(queryFieldStr))
                        {                           
                            geoName = queryFieldStr;
                            if (search4Second)
                            {
                                FeatureResult result2 =
                                    getSecondGeoName(queryFieldStr, properties.get(parentKey), paramsConfig);

                                if (result2.isMatched())
                                {
                                    strResult.append("\"" + geoId + "\":{n:\"" + geoName + "\"");
                                    
                                    JsonArray boundsArray = properties.getAsJsonArray("bounds");
                                    if (boundsArray != null)
                                    {
                                        strResult.append(",bd:" + boundsArray.toString());
                                    }
                                    
                                    StringBuffer pn = result2.getDataStr();
                                    if (pn != null)
                                    {
                                        strResult.append(",pn:\"" + pn + "\"");
                                    }
                                    strResult.append("},");
                                    isMatched = true;
                                }
                            }
                            else
                            {
                                strResult.append("\"" + geoId + "\":{n:\"" + geoName + "\"");
                                
                                // Only append bounds field when the feature has one
                                JsonArray boundsArray = properties.getAsJsonArray("bounds");
                                if (boundsArray != null)
                                {
                                    strResult.append(",bd:" + boundsArray.toString());
                                }    
                                strResult.append("},");
                                isMatched = true;
                            }
                            break;
                        }
                    }
                }
            }
            
            if (strResult.charAt(strResult.length() - 1) == ',')
            {
                strResult.deleteCharAt(strResult.length() - 1);
            }
            strResult.append("}}");   
            return new FeatureResult(strResult, isMatched);
        }
        catch (Exception ex)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", this.getStackTrace(ex));
            throw new TaskException(ex);
        }
    } 
    
    // find corresponding district name by its parent name
    private FeatureResult getSecondGeoName(String geoName, JsonElement parentEle, ParamsConfig paramsConfig)
    {       
        HashSet<String> allPossibleGeoNames =  paramsConfig.getQueryFieldMap().get(geoName);
        
        // no parent name was given for this geo name, so it matches as it is
        if (allPossibleGeoNames == null || allPossibleGeoNames.size() <= 0)
        {
            return new FeatureResult(null, true);
        }
        
        if (parentEle != null)
        {
            JsonObject secondDataObj = paramsConfig.getSecondDataObj();
            String[] matchKeys2 = paramsConfig.getSecondMatchKeys();
        
            JsonObject subProperties = secondDataObj.getAsJsonObject(parentEle.getAsString());
            if (subProperties == null)
            {
                return new FeatureResult(null, false);
            }

            JsonElement jsonValueTmp;
            for (String matchKey : matchKeys2)
            {
                jsonValueTmp = subProperties.get(matchKey);
                if (jsonValueTmp != null)
                {
                    String queryFieldStr = jsonValueTmp.getAsString().toLowerCase();
                    if (allPossibleGeoNames.contains(queryFieldStr))
                    {
                        return new FeatureResult(new StringBuffer(queryFieldStr), true);
                    }
                }
            }
        }
        return new FeatureResult(null, false);           
    }
    
    /**
     * Convert query_info string in query params into json format, generate strQueryField to storing
     * query names, and pnQueryMap to storing query name pair for secondary search, i.e. mapping from
     * a query name to its parent names
     * 
     * @param strQueryInfo Input query info
     * @param paramsConfig Parameters for searching
     * @throws TaskException
     */
    public void generateQueryInfo(String strQueryInfo, ParamsConfig paramsConfig) throws TaskException
    {
        boolean search4Second = paramsConfig.isSearch4Second();
        HashSet<String> strQueryField = paramsConfig.getQueryFieldSet();
        HashMap<String, HashSet<String>> pnQueryMap = paramsConfig.getQueryFieldMap();
        
        try
        {
            // String to JsonArray
            JsonArray result = new JsonParser().parse(strQueryInfo).getAsJsonArray();
            JsonObject jobj;
            JsonElement jsonVal;
            
            String queryFieldStr;
            for (int i = 0; i < result.size(); i++)
            {
                jobj = result.get(i).getAsJsonObject();
                
                queryFieldStr = (jsonVal = jobj.get("n")) != null ? jsonVal.getAsString() : null;
                if (StringUtils.isNotEmpty(queryFieldStr))
                {
                    strQueryField.add(queryFieldStr);
                    
                    if (search4Second)
                    {
                        String geoRoleName = (jsonVal = jobj.get("pn")) != null ? jsonVal.getAsString() : null;
                        if (StringUtils.isNotEmpty(geoRoleName))
                        {
                            HashSet<String> geoRoleNamePair = pnQueryMap.get(queryFieldStr);
                            if (geoRoleNamePair == null)
                            {
                                geoRoleNamePair = new HashSet<String>();
                            }
                            geoRoleNamePair.add(geoRoleName);
                            pnQueryMap.put(queryFieldStr, geoRoleNamePair);
                        }
                    }
                }
            }   
        }
        catch (Exception ex)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", this.getStackTrace(ex));
            throw new TaskException(ex);
        }
    }
    
    public class ParamsConfig
    {
        private String[] matchKeys; 
        private HashSet<String> queryFieldSet;
        private String parentKey;
        private String worldView;
        private boolean search4Second;
        private String[] secondMatchKeys;
        private JsonObject secondDataObj; 
        
        // maps each query name to the parent names given for it
        // Only used in secondary query
        HashMap<String, HashSet<String>> queryFieldMap;
        
        public ParamsConfig(String[] matchKeys, String parentKey, String worldView, boolean search4Second, String[] secondMatchKeys, JsonObject secondDataObj)
        {
            // geo role key
            this.matchKeys = matchKeys;
            
            // secondary search key range and query info
            this.queryFieldSet = new HashSet<String>();
            this.parentKey = parentKey;
            this.worldView = worldView;
            this.search4Second = search4Second;
            this.secondMatchKeys = secondMatchKeys;
            this.secondDataObj = secondDataObj;
            this.queryFieldMap = new HashMap<String, HashSet<String>>();
        }

        public String[] getMatchKeys()
        {
            return matchKeys;
        }

        public HashSet<String> getQueryFieldSet()
        {
            return queryFieldSet;
        }

        public String getParentKey()
        {
            return parentKey;
        }

        public String getWorldView()
        {
            return worldView;
        }

        public boolean isSearch4Second()
        {
            return search4Second;
        }

        public String[] getSecondMatchKeys()
        {
            return secondMatchKeys;
        }

        public JsonObject getSecondDataObj()
        {
            return secondDataObj;
        }

        public HashMap<String, HashSet<String>> getQueryFieldMap()
        {
            return queryFieldMap;
        }
    }
    
    private class FeatureResult
    {
        private StringBuffer dataStr;
        private boolean matched;
        
        public FeatureResult(StringBuffer result, boolean matched)
        {
            this.dataStr = result;
            this.matched = matched;
        }
        
        
        public StringBuffer getDataStr()
        {
            return dataStr;
        }

        public boolean isMatched()
        {
            return matched;
        }
    }
}
