/*
 * Maps geographic names sent by the client to Mapbox polygon IDs. processRequest resolves the
 * shape's file and match keys from the ESRI configuration and builds a ParamsConfig.
 * generateQueryInfo fills that config's name set and name-to-parent map from the request's JSON,
 * and searchFeatures then scans the cached boundary file for matches. When a second shape is
 * given, a polygon is kept only if its parent feature's name is among the parents requested for
 * that name. Zip code lookups without a match retry other files in the same folder, and the first
 * matching result is written to the output.
 */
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

public class GetMapBoxPolygonIDTask extends AbstractAppTask
{
	public GetMapBoxPolygonIDTask()
	{
		super(TASK_DESC);
	}

	/**
	 * Renders the full stack trace as text so that it can be written to the log.
	 */
	private String getStackTrace(Exception e)
	{
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	@Override
	public void processRequest(TaskRequestContext paramTaskRequestContext,
			MarkupOutput paramMarkupOutput) throws TaskException
	{
		try
		{
			// A null anywhere along this chain surfaces as the NullPointerException caught below.
			ESRIConfigurationInfo esriConfig = ((AppTaskRequestContext) paramTaskRequestContext)
					.getAppContext().getPageManager()
					.getMultiMapConfiguration().getESRIConfiguration();
			RequestKeys requestKeys = paramTaskRequestContext.getRequestKeys();
			String shapeKey = this.shapeIdParam.getValue(requestKeys);
			String secondShapeKey = this.secondShapeIdParam
					.getValue(requestKeys);
			String parentKey=this.parentKeyParam.getValue(requestKeys);
			String worldView = this.worldViewParam.getValue(requestKeys);
			
			// ShapeConfigInfo supplies this shape's query field, boundary file path and geo role
			// id.
			ShapeConfigInfo shapeConfigInfo = new ShapeConfigInfo(esriConfig,
					shapeKey, null);
			String[] matchKeyList=getMatchKeysByShapeKey(shapeConfigInfo.getQueryField());
			String shapeInfoFilePath = FileLoader.getInstance().getRealPath(
					shapeConfigInfo.getPath());
			String geoRole = shapeConfigInfo.getGeoRoleId();
			boolean search4Second = false;
			String[] secondMatchKeyList=null;
			JsonObject secondLayerDataObj=null;
			// The second-shape search is enabled only for a non-empty secondShapeKey. In that case
			// the second file's "data" object is loaded once and reused for every parent lookup.
			if (StringUtils.isNotEmpty(secondShapeKey))
			{
				search4Second = true;
				ShapeConfigInfo secondShapeConfigInfo = new ShapeConfigInfo(
						esriConfig, secondShapeKey, null);
				secondMatchKeyList=getMatchKeysByShapeKey(secondShapeConfigInfo.getQueryField());
				secondLayerDataObj=this.getRootObjectByPath(FileLoader.getInstance()
						.getRealPath(secondShapeConfigInfo.getPath())).getAsJsonObject("data");
			}
			// The config's name set and map start empty here; generateQueryInfo fills them in
			// place, and it must do so before any search runs.
			ParamsConfig config=new ParamsConfig(matchKeyList,parentKey,worldView,search4Second,secondMatchKeyList,secondLayerDataObj);
			String queryValue = this.queryFieldParam.getValue(requestKeys);
			generateQueryInfo(queryValue,config);

			paramMarkupOutput.append(getDataStrJSON(shapeInfoFilePath,
					geoRole,config));
		}catch (NullPointerException e)
		{
			Log.logger.logp(Level.SEVERE, CLASS_NAME,
					"processRequest", getStackTrace(e));
			throw new TaskException("Please see the error log for more details.");
		}
		catch (Exception e)
		{
			Log.logger.logp(Level.SEVERE, CLASS_NAME,
					"processRequest", getStackTrace(e));
			throw new TaskException(e);
		}
	}
	
	/**
	 * Lowercases the query field, splits it on commas and trims each part; for example "Name,
	 * Abbr" becomes ["name","abbr"]. A null field yields ["name"].
	 */
	private String[] getMatchKeysByShapeKey(String shapeField)
	{
		if(shapeField==null)
		{
			return new String[]{"name"};
		}
		String[] ary=shapeField.toLowerCase().split(",");
		for(int i=0,size=ary.length;i<size;i++)
		{
			ary[i]=ary[i].trim();
		}
		return ary;
	}

	// searches the given file; for zip codes without a match, the
	// alternate lookup files in the same folder are searched in order
	private StringBuffer getDataStrJSON(String filePath, String geoRoleId,ParamsConfig config)
			throws TaskException
	{
		// For any role other than zip code, this first result is returned whether or not it
		// matched. In the zip code fallback, the result from the last file searched is returned
		// even when it is unmatched.
		FeatureResult result=searchFeatures(filePath,config);

		if (!result.isMatched() && GEO_ROLE_ZIP_CODE.equals(geoRoleId))
		{
			// The folder ends with a separator, so the fallback file names can be appended
			// directly.
			String folder=getLookupFolder(filePath);
			int i=0;
			while(i<zipcodeSearchList.length&&!result.isMatched())
			{
				result=searchFeatures(folder+ zipcodeSearchList[i++],config);
			}
		}
		return result.getDataStr();
	}
	
	private String getLookupFolder(String file)
	{
		// Only File.separator is recognised; for "/a/b/c.json" on a system using "/" the result is
		// "/a/b/". With no separator found, an empty prefix is returned, so the fallback names
		// stay relative.
		int i=file.lastIndexOf(File.separator);
		if(i>=0)
		{
			return file.substring(0,i+1);
		}
		return "";
	}

	private JsonObject getRootObjectByPath(String path) throws TaskException
	{
		try
		{
			// Boundary JSON comes from MapBoxBoundaryCache, keyed by the file path; any failure is
			// logged and wrapped in a TaskException.
			return (JsonObject) MapBoxBoundaryCache.getInstance().get(
					new SimpleHint(path));
		} catch (Exception e)
		{
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest",
					getStackTrace(e));
			throw new TaskException(e);
		}
	}

	/**
	 * Prefers the entry under the requested world view, then the one under "all", and returns null
	 * otherwise, including for a null feature.
	 */
	private JsonObject getFeatureByWorldView(JsonObject feature,
			String worldView)
	{
		if(feature==null)
		{
			return null;
		}
		if (feature.has(worldView))
		{
			return feature.getAsJsonObject(worldView);
		}
		if (feature.has(WORLDVIEW_ALL))
		{
			return feature.getAsJsonObject(WORLDVIEW_ALL);
		}
		return null;
	}

	/**
	 * Writes a header from the root's tileset and layer names, then adds one entry per matching
	 * polygon. For each feature the match keys are tried in order, and the first key whose value
	 * is a requested name decides the outcome.
	 */
	private FeatureResult searchFeatures(String filePath,ParamsConfig config)
			throws TaskException
	{
		try
		{
			String[] matchKeyList=config.getMatchKeys();
			HashSet<String> queryFields=config.getQueryFieldSet();
			String parentKey=config.getParentKey();
			boolean search4Second=config.isSearch4Second();

			StringBuffer sb = new StringBuffer();
			boolean matched = false;
			int len = matchKeyList.length;
			JsonObject rootObj = getRootObjectByPath(filePath);
			// The root must hold these three string fields; if one is missing, the resulting
			// exception is wrapped as a TaskException.
			String TS = rootObj.get(TilesetName).getAsString();
			String PL = rootObj.get(PolyLayerName).getAsString();
			String PS = rootObj.get(PointLayerName).getAsString();
			JsonObject layerDataObj = rootObj.getAsJsonObject("data");
			sb.append("{" + TilesetName + ":\"" + TS + "\"");
			sb.append("," + PolyLayerName + ":\"" + PL + "\"");
			sb.append("," + PointLayerName + ":\"" + PS + "\"");
			sb.append(",data:{");
			for (Map.Entry<String, JsonElement> entry : layerDataObj
					.entrySet())
			{
				String polygonId = entry.getKey();
				JsonObject feature = entry.getValue().getAsJsonObject();
				for (int j = 0; j < len; j++)
				{
					JsonElement queryField = feature
							.get(matchKeyList[j]);
					// A match key that the feature does not have is skipped, and the next key is
					// tried.
					if (queryField != null)
					{
						String lowerCasedQueryValue = queryField
								.getAsString().toLowerCase();
						// The feature value is lowercased but the requested names are stored
						// exactly as sent. A feature named "Texas" therefore matches a request of
						// "texas" but not one of "Texas".
						if (queryFields.contains(lowerCasedQueryValue))
						{
							if (!search4Second)
							{
								sb.append("\"" + polygonId + "\"" + ":{n:\""
										+ lowerCasedQueryValue + "\"");
								JsonArray bounds = feature
										.getAsJsonArray("bounds");
								
								if (bounds != null)
								{
									sb.append(",bd:"
											+ bounds.toString());
								}
								sb.append("},");
								matched = true;
								
								// Breaking here means each polygon is written at most once, even
								// when several keys would match.
								break;
							} else
							{
								// Passes the feature's value under parentKey, which is looked up
								// as a key in the second shape's data.
								FeatureResult secondResult = getSecondGeoName(lowerCasedQueryValue,feature.get(parentKey),config);
								
								if (!secondResult.isMatched())
								{
									// A failed parent check drops this polygon entirely; no
									// further match keys are tried for it.
									break;
								}
								sb.append("\"" + polygonId + "\"" + ":{n:\""
										+ lowerCasedQueryValue + "\"");
							
								JsonArray bounds = feature
										.getAsJsonArray("bounds");
								
								if (bounds != null)
								{
									sb.append(",bd:"
											+ bounds.toString());
								}
								StringBuffer secondGeoSB = secondResult.getDataStr();
								if (secondGeoSB != null)
								{
									// "pn" holds the matched parent name in lower case. It is left
									// out when no parents were requested for this name, because
									// dataStr is null in that case.
									sb.append(",pn:\"" + secondGeoSB + "\"");
								}
								sb.append("},");
								matched = true;
								break;
							}
							
						}
					}
				}
			}
			// Removes the comma after the last entry. When nothing matched, the last character is
			// the "{" opened by data, so nothing is removed. Example output:
			// {TilesetName:"t",PolyLayerName:"p",PointLayerName:"s",data:{"12":{n:"texas",bd:[...]}}}.
			if (sb.charAt(sb.length() - 1) == ',')
			{
				sb.deleteCharAt(sb.length() - 1);
			}
			sb.append("}}");
			return new FeatureResult(sb, matched);
		} catch (Exception e)
		{
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest",
					getStackTrace(e));
			throw new TaskException(e);
		}
	}

	/**
	 * Has three outcomes. A name with no requested parents yields (null, true) and is accepted
	 * without a check. A missing parent key, a parent absent from the second data or no matching
	 * parent name yields (null, false). A match yields the lowercased parent name and true.
	 */
	private FeatureResult getSecondGeoName(String firstLowerCasedQueryValue, JsonElement parentQueryField
			,ParamsConfig config)
	{
		HashSet<String> secondGeoSet=config.getQueryFieldMap().get(firstLowerCasedQueryValue);
		if (secondGeoSet != null&&secondGeoSet.size()>0)
		{
			if (parentQueryField != null)
			{
				JsonObject secondObj = config.getSecondDataObj();
				String lowCase;
				String[] secondMatchKeyList=config.getSecondMatchKeys();
				JsonObject parentFeature = secondObj.getAsJsonObject(parentQueryField.getAsString());
				
				if(parentFeature==null)
				{
					return new FeatureResult(null,false);
				}
				for (int i = 0, len = secondMatchKeyList.length; i < len; i++)
				{
					JsonElement secondQueryField = parentFeature
							.get(secondMatchKeyList[i]);
					if (secondQueryField != null)
					{
						lowCase=secondQueryField.getAsString()
								.toLowerCase();
						// Parent names are stored exactly as sent, so they must be in lower case
						// to match.
						if (secondGeoSet.contains(lowCase))
						{
							return new FeatureResult(new StringBuffer(lowCase),true);
						}
					}
				}
			}
			return new FeatureResult(null,false);
		}
		return new FeatureResult(null,true);
	}

	/**
	 * Expects a JSON array of objects with "n" and an optional "pn". For example,
	 * [{"n":"springfield","pn":"illinois"},{"n":"springfield","pn":"ohio"}] gives the set
	 * {springfield} and the map springfield→{illinois, ohio}. Entries with an empty or missing "n"
	 * are skipped. "pn" is ignored unless the second-shape search is on.
	 */
	private void generateQueryInfo(String queryInfo,ParamsConfig config) throws TaskException
	{
		boolean search4Second=config.isSearch4Second();
		HashSet<String> queryFields=config.getQueryFieldSet();
		HashMap<String, HashSet<String>> queryFieldMap=config.getQueryFieldMap();
		try
		{
			JsonArray arr = (JsonArray) new JsonParser().parse(queryInfo)
					.getAsJsonArray();
			JsonObject obj;
			String name;
			JsonElement ele;
			
			for (int i = 0, len = arr.size(); i < len; i++)
			{
				obj = arr.get(i).getAsJsonObject();
				ele = obj.get("n");
				name = ele == null ? null : ele.getAsString();
				if (StringUtils.isNotEmpty(name))
				{
					queryFields.add(name);
					if (search4Second)
					{
						ele = obj.get("pn");
						String parentQueryField = (ele == null ? null : ele
								.getAsString());
						if (StringUtils.isNotEmpty(parentQueryField))
						{
							HashSet<String> secondSet = queryFieldMap
									.get(name);
							if (secondSet == null)
							{
								secondSet = new HashSet<String>();
							}
							secondSet.add(parentQueryField);
							// Putting the set back is what stores a newly created set; for a set
							// already in the map, it simply replaces it with itself.
							queryFieldMap.put(name, secondSet);
						}
					}
				}
			}
		} catch (Exception e)
		{
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest",
					getStackTrace(e));
			throw new TaskException(e);
		}
	}
		
	/**
	 * Holds the per-request search settings. Only the name set and the map change after
	 * construction, and they are filled through their getters.
	 */
	private class ParamsConfig
	{
		private String[] matchKeys;
		private HashSet<String> queryFieldSet;
		private String parentKey;
		private String worldView;
		private boolean search4Second;
		private String[] secondMatchKeys;
		private JsonObject secondDataObj;
		HashMap<String, HashSet<String>> queryFieldMap;
		public ParamsConfig(String[] matchKeys, String parentKey,
				String worldView, boolean search4Second,
				String[] secondMatchKeys, JsonObject secondDataObj)
		{
			super();
			this.matchKeys = matchKeys;
			this.queryFieldSet=new HashSet<String>();
			this.parentKey = parentKey;
			this.worldView = worldView;
			this.search4Second = search4Second;
			this.secondMatchKeys = secondMatchKeys;
			this.secondDataObj = secondDataObj;
			queryFieldMap = new HashMap<String, HashSet<String>>();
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
	
	public static final String PARAM_shapeId = "shapeId";
	public static final String PARAM_queryField = "queryField";
	public static final String PARAM_parentKey = "parentKey";
	public static final String PARAM_secondShapeId = "secondShapeId";
	public static final String PARAM_worldView = "worldView";
	private final String CLASS_NAME = "GetMapBoxPolygonIDTask";
	private static final String TilesetName = "TilesetName";
	private static final String PointLayerName = "PointLayerName";
	private static final String PolyLayerName = "PolyLayerName";
	
	private static final String GEO_ROLE_ZIP_CODE = "8";//just for zip code
	/**
	 * These files are tried in this order, relative to the primary file's folder, until one of
	 * them matches.
	 */
	private static final String[] zipcodeSearchList= new String[]{"p3.json","p4.json","p1.json"};
	private static final String WORLDVIEW_ALL="all";
	private static final String WORLDVIEW_US="US";
	private static final String TASK_DESC = "Get Mapbox polygon geoID based on geo attribute elements";
	private static final String SPLITTER = "\u001e";
	/**
	 * Field initializers register the parameters on each instance after the superclass constructor
	 * returns. shapeId, queryField and worldView are required; worldView defaults to WORLDVIEW_US.
	 */
	private TaskParameterMetadata shapeIdParam = addParameterMetadata(
			PARAM_shapeId, "shape ID of mapbox layer config", true, null);
	private TaskParameterMetadata queryFieldParam = addParameterMetadata(
			PARAM_queryField, "values of query field in map geo-attribute",
			true, null);
	private TaskParameterMetadata parentKeyParam=addParameterMetadata(PARAM_parentKey, "parent key for secondary geo role search", false, null);
	private TaskParameterMetadata secondShapeIdParam = addParameterMetadata(
			PARAM_secondShapeId,
			"secondary shape ID of mapbox layer config for secondary geo role search", false,
			null);
	private TaskParameterMetadata worldViewParam = addParameterMetadata(
			PARAM_worldView, "worldview filter for Mapbox enterprise boundary",
			true, WORLDVIEW_US);

	/**
	 * Pairs a search's output buffer with whether anything matched; the buffer is null in some
	 * results from getSecondGeoName.
	 */
	private class FeatureResult{
		
		private StringBuffer dataStr;
		private boolean matched;
		public FeatureResult(StringBuffer str,boolean matched)
		{
			this.dataStr=str;
			this.matched=matched;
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
