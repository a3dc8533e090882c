/*
 * Answers a shape-data request by finding the shape file configured for a shape ID, matching its
 * features against a list of query values, and writing the matches as object-literal text along
 * with a continuation offset. processRequest reads the ESRI configuration from the page manager
 * and parses the request parameters. It then picks the SHP or KML reader by file extension and
 * wraps that reader's feature list with generateJSONResult. Each reader scans records from the
 * requested offset and emits one name/type/data entry per match. It stops early once its buffer
 * capacity reaches CAPACITY_LIMIT, and in that case it reports the index to resume from; otherwise
 * the offset is -1.
 */
package com.ralrerix.web.app.tasks;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.PageManager;
import com.ralrerix.web.app.maps.GeoData;
import com.ralrerix.web.app.maps.GeoDataJSONSerializer;
import com.ralrerix.web.app.maps.config.ShapeConfigInfo;
import com.ralrerix.web.app.maps.kml.KMLObject;
import com.ralrerix.web.app.maps.kml.KMLParser;
import com.ralrerix.web.app.maps.kml.KMLParserException;
import com.ralrerix.web.app.maps.shp.Polygon;
import com.ralrerix.web.app.maps.shp.SHPParser;
import com.ralrerix.web.app.maps.shp.Shape;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.config.esri.ESRIConfigurationInfo;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This task is used to get shape data of specific ESRI Customed Map server group. It supports KML and SHP shape.
 * The output is a json object, which contains geography data of each shape object in ESRI.
 * Here is the parameters of this task: 
	String shapeId: user defined shape id.
	String queryField: values of the query field, separated by the record separator character
	int offset: index of the first shape object to retrieve
 */
public class GetESRIKMLConfigurationTask extends AbstractAppTask {
	private static final String TASK_DESC = "Get ESRI KML xml file and analyze it";
	public static final String PARAM_shapeId = "shapeId";
	public static final String PARAM_queryField = "queryField";
	public static final String PARAM_offset = "offset";
	
	public static final String PLUGIN_FOLDER = "plugins/";
	private final String CLASS_NAME = "GetESRIKMLConfigurationTask";

	/**
	 * Character code 30, the ASCII record separator: loadQueryStr splits incoming query values on
	 * it, and generateQueryStr joins values with it.
	 */
	private static final String SPLITTER = "" + (char) 30;

	/**
	 * The three parameter definitions are registered as field initializers, so they exist before
	 * the constructor body runs and before any request is processed.
	 */
	private TaskParameterMetadata shapeIdParam = addParameterMetadata(PARAM_shapeId,
			"shape ID of the ESRI customed shape", true, null);
	private TaskParameterMetadata queryFieldParam = addParameterMetadata(PARAM_queryField,
			"values of query field in ESRI map geo-attribute", true, null);
	private TaskParameterMetadata offsetParam = addParameterMetadata(PARAM_offset,
			"the offset of the custom shape objects start to retrieve", true, 0);

	/**
	 * This field is replaced on every request and only gates the null check in processRequest;
	 * shape lookup uses a separate local configuration.
	 */
	private ESRIConfigurationInfo esriConfig;
	
	/**
	 * 15 * 1024 * 1024 = 15,728,640 characters, compared against StringBuffer capacity (allocated
	 * size), which can be larger than the text actually appended, so a scan may stop before that
	 * much output exists.
	 */
	private static final int CAPACITY_LIMIT = 15 * 1024 *1024;

	public GetESRIKMLConfigurationTask() {
		super(TASK_DESC);

	}
	
	/**
	 * Renders the full stack trace as text so it can be passed to the logger as a single message.
	 */
	private String getStackTrace(Exception ex){
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		return sw.toString();
	}

	@Override
	public void processRequest(TaskRequestContext context, MarkupOutput mko)
			throws TaskException {
		try {

			// Assumes the context is an AppTaskRequestContext; any other type raises
			// ClassCastException, which the generic catch wraps in a TaskException.
			PageManager pg = ((AppTaskRequestContext) context)
					.getAppContext().getPageManager();
			this.esriConfig = pg.getESRIConfiguration();
			// The error text is written to the output before throwing, so the caller gets both the
			// message and the exception.
			if (esriConfig == null) {
				String errorMsg = "Invalid ESRI Configuration";
				mko.append(errorMsg);
				throw new TaskException(errorMsg);
			}

			RequestKeys requestKeys = context.getRequestKeys();

			// get input parameters from request text
			String shapeId = shapeIdParam.getValue(requestKeys);
			int offset = offsetParam.getIntValue(requestKeys);
			// The query values keep the case they were sent in, but the readers lowercase only the
			// file-side value before comparing, so a value containing uppercase letters cannot
			// match.
			ArrayList<String> query = loadQueryStr(queryFieldParam.getValue(requestKeys));

			// Shape lookup uses the multi-map configuration's ESRI info, and this local variable
			// shadows the field assigned above.
			ESRIConfigurationInfo esriConfig = pg.getMultiMapConfiguration()
					.getESRIConfiguration();

			// get shape configuration info
			ShapeConfigInfo shapeConfig = new ShapeConfigInfo(esriConfig,
					shapeId, PLUGIN_FOLDER);

			// query_field may be null: the SHP reader then accepts a match in any field, and the
			// KML reader falls back to the placemark name.
			String query_field = shapeConfig.getQueryField();
			String shapePath = shapeConfig.getPath();

			FileLoader fl = FileLoader.getInstance();
			// Only the SHP branch uses this resolved path; the KML reader reads
			// shapeConfig.getPath() directly.
			shapePath = fl.getRealPath(shapePath);
			FeatureResult res = null;

			// if file type is SHP
			if (shapePath.toLowerCase().endsWith(".shp")) {
				res = getDataStrSHP(shapePath, query, query_field,
						offset);

			} else if (shapePath.toLowerCase().endsWith(".kml")) { // if file
																	// type is
																	// KML
				res = getDataStrKML(shapeConfig, query,
						query_field, offset);

			}
			
			StringBuffer buffer = generateJSONResult(res);
			mko.append(buffer);

		} catch (NullPointerException ex) {
			// NullPointerException is logged with its trace and replaced by a generic message; any
			// other exception is logged and wrapped so its cause is preserved.
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", getStackTrace(ex));
			throw new TaskException("Please see the error log for more details.");
		} catch (Exception ex) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", getStackTrace(ex));
			throw new TaskException(ex);
		}
	}

	public FeatureResult getDataStrSHP(String shapePath,
			ArrayList<String> queryAttributes, String query_field, int offset)
			throws TaskException {
		try {
			// get file name
			int index = shapePath.lastIndexOf(File.separatorChar);
			String dir = shapePath.substring(0, index);
			String filename = shapePath.substring(index + 1,
					shapePath.lastIndexOf("."));
			// check file content
			SHPParser parser = new SHPParser(dir, filename);
			parser = parser.parse();

			int recordLength = parser.getShapeCount();
			int nFieldCount = parser.getFieldCount();

			StringBuffer sb = new StringBuffer();
			// Stays -1 unless the capacity cut-off fires, meaning every record from the offset
			// onward was examined.
			int index_resOffset = -1;
			// get all shapes
			for (int i = offset; i < recordLength; i++) {
				// Every shape in the file must be a Polygon instance; any other shape class throws
				// ClassCastException, which is wrapped in a TaskException.
				Polygon polygon = (Polygon) parser.getShapeByIndex(i);
				String[] arrRecord = parser.getRecordByIndex(i);
				Shape.TYPEEMUN type = polygon.getShapeType();

				// get query feature field name and value
				String query_name = null;
				// The first field whose trimmed, lowercased value is in the query list (and whose
				// name equals query_field when one is set) supplies the name, emitted in its
				// original case.
				for (int j = 0; j < nFieldCount; j++) {

					String strRecord = arrRecord[j].trim();
					String key = parser.getFieldByIndex(j).getName(); // find
																		// each
																		// field
																		// name
																		// and
																		// name
																		// value

					// get the field given by query_field and the value
					if (queryAttributes.contains(strRecord.toLowerCase())
							&& (query_field == null || query_field
									.equals(key))) {
						query_name = strRecord;
						break;
					}

				}

				if (query_name != null) {
					String jsonShape = this.getJsonResultSingleShape(query_name,
							this.getShapeTypeSHP(type),
							polygon.getString()).toString();
					sb.append(jsonShape);
					if (i < recordLength - 1) {
						sb.append(",");
					}
					// The size check runs after the append and only when records remain, so the
					// resume index always points at an unread record, e.g. stopping at i = 41
					// returns 42 for the next request's offset.
					if ((sb.capacity() >= CAPACITY_LIMIT)
							&& (i < recordLength - 1)) {
						index_resOffset = i + 1;
						break;
					}
				}
			}

			return new FeatureResult(sb, index_resOffset);

		} catch (NullPointerException ex) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", getStackTrace(ex));
			throw new TaskException("Please see the error log for more details.");
		} catch (Exception ex) {
			throw new TaskException(ex);
		}
	}

	/**
	 * get KML data and query data attribute from KML file
	 * 
	 * @param shapeConfig
	 * @param queryAttributes
	 * @param query_field
	 * @param offset
	 * @return FeatureResult
	 * @throws TaskException
	 */
	public FeatureResult getDataStrKML(ShapeConfigInfo shapeConfig,
			ArrayList<String> queryAttributes, String query_field, int offset)
			throws TaskException {
		try {
			KMLParser kmlParser = new KMLParser();
			// When configured, the name path tells the parser where to read each placemark's query
			// name.
			if (shapeConfig.getNamePathConfig() != null) { // if user add a
															// customed extra
															// node
				kmlParser.setQueryNamePath(shapeConfig.getNamePathConfig());
			}
			// Process
			ArrayList<KMLObject> result = kmlParser
					.processKMLFile(shapeConfig.getPath());
			int recordLength = result.size();
			StringBuffer sb = new StringBuffer();
			int index_resOffset = -1;
			GeoDataJSONSerializer serializer = new GeoDataJSONSerializer(2);
			for (int i = offset; i < recordLength; i++) {

				GeoData geoData = result.get(i).getGeoData();
				// The key is the query_field property when one is configured, otherwise the
				// placemark name; a null key is skipped.
				String key = (query_field != null) ? 
						result.get(i).getPropertyValue(query_field) : result.get(i).getName();

				if (key != null && (queryAttributes.indexOf(key.toLowerCase()) > -1)) {
					String jsonShape = getJsonResultSingleShape(key,
							this.getShapeTypeKML(geoData.getGeoType()),
							geoData.serialize(serializer).getString()).toString();
					sb.append(jsonShape);
					if (i < result.size() - 1) // if it is not the last node,
												// add
												// ","
						sb.append(",");
					// Same cut-off rule as the SHP reader: check after appending, and resume at i
					// + 1 only when records remain.
					if ((sb.capacity() >= CAPACITY_LIMIT) && (i < recordLength - 1)) {
						index_resOffset = i + 1;
						break;
					}
				}

			}

			return new FeatureResult(sb, index_resOffset);

		} catch (KMLParserException ex) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", getStackTrace(ex));
			throw new TaskException(ex);
		} catch (NullPointerException ex) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", getStackTrace(ex));
			throw new TaskException("Please see the error log for more details.");
		} catch (Exception ex) {
			throw new TaskException(ex);
		}
	}
	
	/**
	 * Reads a file with a top-level "features" array; each entry is written by
	 * getJsonResultOfMapBox with a trailing comma, which is stripped after the loop.
	 */
	@Deprecated
	private FeatureResult getDataStrJSON(String jsonPath, ArrayList<String> queryAttributes, String queryField,
							String extraInfoField, int offset) throws TaskException {
		FileReader fileReader = null;
		try {
			 
			 	fileReader = new FileReader(jsonPath);
		         JsonParser parser = new JsonParser();
		         JsonObject rootObj = parser.parse(fileReader).getAsJsonObject();
		         JsonArray features = rootObj.getAsJsonArray("features");
		         int recordLength = features.size();
		         StringBuffer sb = new StringBuffer();
		         int index_resOffset = -1;
		         // A single map is reused for every match and cleared before each entry, so
		         // attributes do not carry over between features.
		         HashMap<String,String> mapAttrs = new HashMap<String,String>() ;
		         if(queryField != null)
		        	 queryField = queryField.toLowerCase();
		         if(extraInfoField != null)
		        	 extraInfoField = extraInfoField.toLowerCase();
		         for(int i= offset ; i< recordLength;i++)
		         {
		        	 JsonObject feature=features.get(i).getAsJsonObject();
		        	 JsonObject featureProperties = feature.getAsJsonObject("properties");
		        	 // When the query field is missing on a feature, the variable itself is
		        	 // reassigned to "name", so later features are also looked up by "name".
		        	 if(queryField==null || !featureProperties.has(queryField))
		        		 queryField = "name"; 
		        	
		        	 JsonElement jsProp = featureProperties.get(queryField);
		        	 
		        	 // A feature without the property gets an empty id, which matches only if the
		        	 // query list contains an empty string.
		        	 String currId = (jsProp!=null)? jsProp.getAsString() : "";
		        	 
		        	 if(queryAttributes.indexOf(currId.toLowerCase())>-1)
		        	 {
		        		 mapAttrs.clear();
		        		 mapAttrs.put(queryField, currId); 
		        		 if(extraInfoField!=null && featureProperties.has(extraInfoField)) // get the other properties of feature
		        				 mapAttrs.put(extraInfoField,featureProperties.get(extraInfoField).getAsString()); 
		        		 JsonObject geometry = feature.getAsJsonObject("geometry");
		        		 StringBuffer f_sb = getJsonResultOfMapBox(mapAttrs,geometry.get("type").getAsString(),
		        				 geometry.getAsJsonArray("coordinates").toString());
		        		 sb.append(f_sb);
		        		 if(sb.capacity()>= CAPACITY_LIMIT && i<recordLength-1)
		        		 {
		        			 index_resOffset = i+1;
		        			 break;
		        		 }
		        	 }
		
		         }
		         // Removes the trailing comma that getJsonResultOfMapBox appends to every entry.
		         if (sb.length() > 0)
		        	 sb.deleteCharAt(sb.length()-1);
		         return new FeatureResult(sb,index_resOffset);
		}
		catch(Exception ex) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", getStackTrace(ex));
			throw new TaskException(ex);
		}
		finally{
			if(fileReader!=null)
				try {
					fileReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
	}

	/**
	 * Carries the comma-joined entry text together with the next offset to request, or -1 when the
	 * scan reached the end.
	 */
	private class FeatureResult {

		private StringBuffer dataStr;

		private int resOffset;

		public FeatureResult(StringBuffer dataStr, int resOffset) {
			this.dataStr = dataStr;
			this.resOffset = resOffset;
		}

		public StringBuffer getDataStr() {
			return this.dataStr;
		}

		public int getResOffset() {
			return this.resOffset;
		}

	}

	/**
	 * For entries "{a},{b}" and offset -1, this yields {features:[{a},{b}],offset:"-1"}; the
	 * offset is emitted as a quoted string and keys are unquoted.
	 */
	public StringBuffer generateJSONResult(FeatureResult res)
			throws TaskException {
		int resOffset = res.getResOffset();
		StringBuffer result = new StringBuffer("{features" + ":["
				+ res.getDataStr() + "]");
		result.append(",offset:\"" + resOffset + "\"");
		result.append("}");

		return result;
	}

	/**
	 * String.split drops trailing empty strings, so "a<RS>b<RS>" yields [a, b], an empty string
	 * yields [""], and a null query throws NullPointerException.
	 */
	public ArrayList loadQueryStr(String query) throws TaskException {
		String[] values = query.split(SPLITTER);
		ArrayList<String> list = new ArrayList<String>();
		for (String val : values) {
			list.add(val);
		}
		return list;

	}

	/**
	 * Joins values with a separator after each one, so [a, b] becomes "a<RS>b<RS>", which
	 * loadQueryStr splits back to [a, b].
	 */
	private String generateQueryStr(ArrayList<String> queryResult)
			throws TaskException {
		String query = "";
		for (String val : queryResult) {
			query += val + SPLITTER;
		}
		return query;
	}

	/**
	 * Produces text such as { name:"X", type:"polygon", data:<geodata>}, with the name and geodata
	 * inserted as given.
	 */
	private StringBuffer getJsonResultSingleShape(String name, String type,
			String geodata) throws TaskException {

		StringBuffer sb = new StringBuffer("{ name:\"");
		sb.append(name);
		sb.append("\",");
		sb.append(" type:\"").append(type).append("\",");
		sb.append(" data:");
		sb.append(geodata);
		sb.append("}");

		return sb;
	}

	/**
	 * get json result of mapbox shape file
	 * 
	 * @param mapAttrs
	 * @param geomtype
	 * @param coordinates
	 * @return StringBuffer
	 * @throws TaskException
	 */
	private StringBuffer getJsonResultOfMapBox(HashMap<String,String> mapAttrs, String geomtype,
			String coordinates) throws TaskException {
		// Attributes are written as key:"value" pairs in HashMap iteration order, and the entry
		// ends with "}," so callers must strip the last comma.
		StringBuffer sb = new StringBuffer("{attributes:{");
		int count=0;
		
		for(String key: mapAttrs.keySet()){
			if(count>0)
				sb.append(",");
			sb.append(key+":\""+mapAttrs.get(key)+"\"");
			count++;
		}
		
		
		sb.append("}");
		sb.append(",type:\"").append(geomtype).append("\",");
		sb.append("data:");
		sb.append(coordinates);
		sb.append("},");

		return sb;
	}

	/**
	 * Maps the numeric geometry codes 1 to 6 to type names; any other code becomes "undefined".
	 */
	private String getShapeTypeKML(int type) throws TaskException {
		String shapeType;

		switch (type) {
		case 1:
			shapeType = "point";
			break;
		case 2:
			shapeType = "multiPoint";
			break;
		case 3:
			shapeType = "polyline";
			break;
		case 4:
			shapeType = "multiPolyline";
			break;
		case 5:
			shapeType = "polygon";
			break;
		case 6:
			shapeType = "multiPolygon";
			break;
		default:
			shapeType = "undefined";
			break;
		}
		return shapeType;
	}

	/**
	 * Several SHP variants share a name (Polygon and PolygonZ both give "polygon"), and enum
	 * values not listed fall through to "undefined".
	 */
	private String getShapeTypeSHP(Shape.TYPEEMUN type) throws TaskException {
		String shapeType;

		switch (type) {
		case Point:
			shapeType = "point";
			break;
		case PointM:
			shapeType = "multiPoint";
			break;
		case PolygonM:
			shapeType = "multiPolygon";
			break;
		case Polygon:
			shapeType = "polygon";
			break;
		case PolygonZ:
			shapeType = "polygon";
			break;
		case PolyLine:
			shapeType = "polyline";
			break;
		case PolyLineM:
			shapeType = "multiPolyline";
			break;
		default:
			shapeType = "undefined";
			break;
		}
		return shapeType;
	}

}
