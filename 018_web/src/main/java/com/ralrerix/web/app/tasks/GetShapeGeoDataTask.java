/*
 * Serves geographic shape data for a map request in one of two forms. processRequest reads the
 * parameters and gets a shape repository from the shared factory. It then loads shapes either from
 * the server's shape folder or from a custom shape configuration. A lookup is answered with a JSON
 * tree holding the tile map, name list and hierarchy; a query is answered with the matched shapes,
 * written as JSON text or as one binary buffer. Each inner serializer is passed to the repository
 * through addMatchedMapObject, and its serialize writes only what addMapObjects and addIdKeyMap
 * stored in it.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.maps.GeoDataByteSerializer;
import com.ralrerix.web.app.maps.GeoDataJSONSerializer;
import com.ralrerix.web.app.maps.GeoDataOutput;
import com.ralrerix.web.app.maps.GeoDataRequestResultVisitor;
import com.ralrerix.web.app.maps.KMLShapeRepository;
import com.ralrerix.web.app.maps.LookupRequest;
import com.ralrerix.web.app.maps.MapObjectFactory;
import com.ralrerix.web.app.maps.MapObjectRepository;
import com.ralrerix.web.app.maps.MapObjectSerializer;
import com.ralrerix.web.app.maps.MapShape;
import com.ralrerix.web.app.maps.QueryRequest;
import com.ralrerix.web.app.maps.TreeSerializer;
import com.ralrerix.web.app.maps.config.ShapeConfigInfo;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.config.shape.MSTRShapeConfigurationInfo;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This task retrieves the geo data instances of a shape. 
 *
 */
public class GetShapeGeoDataTask extends AbstractAppTask {

	//task input parameters
	private static final String PARAM_NAME_SHAPE_TYPE = "shapeType";
	private static final String PARAM_NAME_SHAPE = "shapes";
	private static final String PARAM_NAME_BOUNDING_BOX = "boundingBox";
	private static final String PARAM_NAME_SEARCH_TYPE = "searchType";
	private static final String PARAM_NAME_LOOKUP = "lookup";
	private static final String PARAM_NAME_SHAPEID = "configId";
	private static final String PARAM_NAME_CUSTOM = "custom";
	private static final String PARAM_NAME_DATASOURCE_KEY = "dataSourceKey";
	
	//Supported Output type
	private static final String GEODATA_JSON_OUTPUTTYPE = "json";
	private static final String GEODATA_BYTE_OUTPUTTYPE = "binary";
	
	/**
	 * Appended directly to the serverConfigFilesDefaultLocation config value, so that value must
	 * end with a path separator for the folder path to resolve.
	 */
	private static final String shapeRepositoryPath = "maps/shapes/";
	/**
	 * Passed to ShapeConfigInfo together with the configured shape id when custom shapes are
	 * loaded.
	 */
	private static final String pluginPath = "plugins/";
	
	/**
	 * One factory is shared by every instance and request of this task; it supplies both the
	 * repository and the lookup and query request objects.
	 */
	private static final MapObjectFactory factory = new MapObjectFactory();
	
	
	//taskParameterMetadata
	protected TaskParameterMetadata shapeTypeParam = addParameterMetadata( PARAM_NAME_SHAPE_TYPE, "Shape type", false, null);
	protected TaskParameterMetadata shapesParam = addParameterMetadata( PARAM_NAME_SHAPE, "List of the shapes, can be a collection of ids, or names. Using search type value to distinguish.", false, null);
	protected TaskParameterMetadata boundingBoxParam = addParameterMetadata( PARAM_NAME_BOUNDING_BOX, "The bounding box", false, null);
	protected TaskParameterMetadata searchTypeParam = addParameterMetadata( PARAM_NAME_SEARCH_TYPE, "The search type other than passing ids, 1 for searching by id, 2 for searching by name, if searching by path use : connect child type and parent type", false, null);
	protected TaskParameterMetadata lookupParam = addParameterMetadata( PARAM_NAME_LOOKUP, "The lookup string for getting the tile, name, hierachy info", false, null);
	/**
	 * Unlike the other parameters, this one is registered in the constructor rather than at its
	 * declaration.
	 */
	protected TaskParameterMetadata dataSourceKeyParam;
	protected TaskParameterMetadata shapeIdParam = addParameterMetadata( PARAM_NAME_SHAPEID, "The shape id from the configure file", false, null);
	/**
	 * Its default is the string false, so built-in shapes are used unless the request asks
	 * otherwise; the flag chooses both the repository kind and the loading path.
	 */
	protected TaskParameterMetadata customParam = addParameterMetadata( PARAM_NAME_CUSTOM, "The custom flag indicate the shape data is from custom shape source", false, "false");
	
	public GetShapeGeoDataTask() {
		super("Get map shapes data task");
		dataSourceKeyParam = addParameterMetadata( PARAM_NAME_DATASOURCE_KEY, "The data source key point to the proper repository", false, null);
	}
	
	/**
	 * @param context : request context,
	 * @param output : output,
	 * @throws TaskException
	 */
	@Override
	public void processRequest(TaskRequestContext context, MarkupOutput output) throws TaskException {
		
		RequestKeys rk = context.getRequestKeys();
		
		String shapeType = shapeTypeParam.getValue(rk);
		String lookup = lookupParam.getValue(rk);
		String searchType = searchTypeParam.getValue(rk);
		String shapes = shapesParam.getValue(rk);
		String configId = shapeIdParam.getValue(rk);
		Boolean custom = customParam.getBooleanValue(rk);
		String dataSourceKey = dataSourceKeyParam.getValue(rk);
		String boundingBox = boundingBoxParam.getValue(rk);
		
		// The request's content type, not a parameter, selects JSON or binary output for queries;
		// it is compared case-insensitively, and any other value appends no shape data.
		String contentType = context.getContentType();
		
		// A lookup can stand in for the shape type, because shapeType must hold an integer string
		// for Integer.parseInt below whenever shapes are loaded.
		if(shapeType == null && lookup != null) {
			shapeType = getTargetShapeType(lookup);
		}
		
		//5: shape objects; 1002 for custom shape sources, 1001 otherwise
		MapObjectRepository geoDataRequestResult = factory.getMapObjectRepository(5, custom ? 1002 : 1001);
		// Stays null when custom is set and a data source key comes without a config id; nothing
		// is loaded then, and the query below reuses the incoming key.
		String loadedKey = null;
		if(!custom){
			// Built-in shapes load from the server's shape folder; the returned key identifies the
			// loaded set for a later lookup.
			loadedKey = geoDataRequestResult.loadObjects(((AppTaskRequestContext) context).getAppContext().getConfigParameter("serverConfigFilesDefaultLocation") + shapeRepositoryPath, Integer.valueOf(Integer.parseInt(shapeType)));
		} else if(dataSourceKey == null || configId != null) {
			MSTRShapeConfigurationInfo config = ((AppTaskRequestContext) context).getAppContext().getPageManager().getShapeConfiguration();
			ShapeConfigInfo info = new ShapeConfigInfo(config, configId, pluginPath);
			
			//Pass the query field defined in the KMLFile Info to the KMLShapeRepository
			searchType = info.getQueryField();
			((KMLShapeRepository) geoDataRequestResult).setQueryField(searchType);
			
			loadedKey = geoDataRequestResult.loadObjects(info.getPath(), Integer.valueOf(Integer.parseInt(shapeType)), info.getNamePathConfig());
			// The key just loaded replaces the incoming data source key, so a following query
			// addresses this set.
			dataSourceKey = loadedKey;
		}
		
		// Lookup output needs a key loaded in this request, so a lookup against an existing data
		// source key without a reload falls through to the query path.
		if (lookup != null && loadedKey != null) { 
			//The lookup case just needs to output the result for name list, tile map, and the hierarchy.
			LookupRequest request = factory.createLookupRequest(loadedKey, shapeType, searchType, lookup);
			generateLookupJSONOutput(request, geoDataRequestResult, output);
		} else {
			QueryRequest request = factory.createQueryRequest(dataSourceKey, shapeType, searchType, shapes, boundingBox);
			if (contentType.equalsIgnoreCase(GEODATA_JSON_OUTPUTTYPE)) {
				generateShapeJSONOutput(request, geoDataRequestResult, output); 
			} else if (contentType.equalsIgnoreCase(GEODATA_BYTE_OUTPUTTYPE)) {
				generateShapeByteDataOutput(request, geoDataRequestResult, output);
			}
		}
		
		// Called last, after this task has appended its own output.
		super.processRequest(context, output);
	}
	
	/**
	 * With lookup "7:abc" the split gives "7" and "abc" and the method returns "7"; a lookup with
	 * no colon is returned whole.
	 */
	private String getTargetShapeType(String lookup) {
		String targetShapeType = null;
		
		//The lookup now only contains the targest map shape type
		targetShapeType = lookup.split(":")[0];
	
		return targetShapeType;
	}
	
	//-------------------------------------------------------
	//Generate the JSON output for the shape lookup requests
	//-------------------------------------------------------
	private void generateLookupJSONOutput(LookupRequest request, GeoDataRequestResultVisitor<MapShape> geoDataRequestResult, MarkupOutput output) {
		StringBuilder lookupResult = new StringBuilder();
		//Create the root serializer
		TreeSerializer rootSerializer =  new JSONSerializer();
		//Create the childSerializer that holds the lookup result
		TreeSerializer lookupSerializer = rootSerializer.addChildSerializer("lookup");
		// The result is a single object {"lookup":{...}}, and the repository writes the tile map,
		// name list and hierarchy straight into this child beside dataSourceKey.
		lookupSerializer.setValue("dataSourceKey", geoDataRequestResult.getLookupKey(request));
		geoDataRequestResult.addTileMap(request, lookupSerializer);
		geoDataRequestResult.addNameList(request, lookupSerializer);
		geoDataRequestResult.addHierarchy(request, lookupSerializer);
		
		//Serialize all the json from the root serializer.
		rootSerializer.serialize(lookupResult);
		output.append(lookupResult);
	}
	
	//-------------------------------------------
	//Generate JSON output for the shape requests
	//-------------------------------------------
	private void generateShapeJSONOutput(QueryRequest request, GeoDataRequestResultVisitor<MapShape> geoDataRequestResult, MarkupOutput output) {
		// The repository visits the serializer with the shapes that match the request, and
		// serialize must follow, since it only reads what that visit stored.
		MapObjectSerializer<MapShape> serializer = new MapObjectJSONSerializer();
		geoDataRequestResult.addMatchedMapObject(request, serializer);
		GeoDataOutput resultStr = serializer.serialize();
		output.append(resultStr.getString());
	}
	
	//--------------------------------------------
	//Generate byteBuffer output for shape requests
	//--------------------------------------------
	private void generateShapeByteDataOutput(QueryRequest request, GeoDataRequestResultVisitor<MapShape> geoDataRequestResult, MarkupOutput output) {
		MapObjectSerializer<MapShape> serializer = new MapObjectByteBufferSerializer();
		geoDataRequestResult.addMatchedMapObject(request, serializer);
		GeoDataOutput bin = serializer.serialize();
		// The whole backing array is appended, which has exactly the capacity computed in
		// MapObjectByteBufferSerializer.serialize.
		output.append(bin.getBinary().array());
	}
	
	//--------------------------
	//JSON Serializer
	//--------------------------
	private class JSONSerializer implements TreeSerializer {
		
		/**
		 * Nested objects by name; adding a child under an existing name replaces the earlier one.
		 */
		private Map<String, JSONSerializer> childSerializers;
		/**
		 * Written as quoted JSON strings, with keys and values inserted exactly as given.
		 */
		private Map<String, String> propertyValues;
		private Map<String, List<?>> listValues;
		
		public JSONSerializer() {
			childSerializers = new HashMap<String, JSONSerializer>();
			propertyValues = new HashMap<String, String>();
			listValues = new HashMap<String, List<?>>();
		}
		@Override
		public void serialize(StringBuilder json) {
			
			// Properties come first, then lists, then children, each group in HashMap iteration
			// order, so key order in the output is not fixed. With property a=1, list b=[2] and an
			// empty child c, the result is {"a":"1","b":[2],"c":{}}.
			json.append("{");
			
			int index = 0;
			int size = propertyValues.size();
			
			//append all the properties first
			boolean hasProperty = false;
			if(size > 0) {
				for(Map.Entry<String, String> entry: propertyValues.entrySet()) {
					json.append("\"" + entry.getKey() + "\":");
					json.append("\"" + entry.getValue() + "\"");
					//append this to separate properties
					if(index < size - 1) {
						json.append(",");
					}
					index++;
				}
				
				hasProperty = true;
			}
			
			index = 0;
			size = listValues.size();
			if(size > 0) {
				// A group that follows a non-empty earlier group needs a leading comma to join
				// them.
				if(hasProperty) {
					json.append(",");
					index = 0;
				}
			
				for(Map.Entry<String, List<?>> entry: listValues.entrySet()) {
					json.append("\"" + entry.getKey() + "\":");
					serializeJSONForArrayList(json, entry.getValue());
					if(index < size - 1) {
						json.append(",");
					}
					index++;
				}
				
				hasProperty = true;
			}
			
			index = 0;
			size = childSerializers.size();
			
			if (size > 0) {
				if(hasProperty) {
					json.append(",");
				}
			
				for (Map.Entry<String, JSONSerializer> entry : childSerializers.entrySet()) {
					json.append("\"" + entry.getKey() + "\":");
					// Recursing here lets children nest to any depth.
					entry.getValue().serialize(json);
					if (index < size - 1) {
						json.append(",");
					}
					index++;
				}
			}
			
			json.append("}");
		}
		
		@Override
		public TreeSerializer addChildSerializer(String name) {
			JSONSerializer child = new JSONSerializer();
			childSerializers.put(name, child);
			return child;
		}
		
		@Override
		public void setValue(String key, String value) {
			propertyValues.put(key, value);
		}
		
		@Override
		public <T> void setValue(String key, List<T> list) {
			listValues.put(key, list);
		}
		
		//serialize a property's array list values
		private <T> void serializeJSONForArrayList(StringBuilder json, List<T> list) {
			json.append("[");
			int index = 0;
			int size = list.size();
			for(int i = 0; i < size; i ++) {
				Object obj = list.get(i);
				if(obj instanceof String) {
					json.append("\"" + list.get(i) + "\"");
				} else if(obj instanceof Integer) {
					json.append(obj);
				}
				index++;
				if(index < size) {
					json.append(",");
				}
			}
			json.append("]");
		}
	}
	
	//--------------------------------------------
	//JSON serializer for the map objects
	//--------------------------------------------
	private class MapObjectJSONSerializer implements MapObjectSerializer<MapShape> {

		/**
		 * Maps a shape id to the key added to that shape's JSON entry; it stays null unless
		 * addIdKeyMap was called.
		 */
		private Map<String, String> idKeyMap;
		private List<MapShape> shapes;
		
		@Override
		public void addIdKeyMap(Map<String, String> idKeyMap) {
			this.idKeyMap = idKeyMap;
		}	

		@Override
		public void addMapObjects(List<MapShape> shapes) {
			this.shapes = shapes;
		}
		
		@Override
		public GeoDataOutput serialize() {
			// Each shape's data comes from getCachedData with this serializer and is inserted raw,
			// so that data must already be valid JSON.
			GeoDataJSONSerializer shapeSerializer = new GeoDataJSONSerializer(1);
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			// Null or empty shapes give "[]". Each shape becomes {"id": "7", "key": "k", "data":
			// ...}, and the key pair appears only when the map contains the id.
			if(shapes != null && shapes.size() > 0) {
				int index = 0;
				int size = shapes.size();
				for(MapShape shape: shapes) {
					String id = shape.getId();
					sb.append("{\"id\": \"");
					sb.append(id);
					if(idKeyMap != null && idKeyMap.containsKey(id)) {
						sb.append("\", \"key\": \"" + idKeyMap.get(id));
					}
					sb.append("\", \"data\": ");
					sb.append(shape.getCachedData(shapeSerializer).getString());
					sb.append("}");
				
					index ++;
					if(index< size) {
						sb.append(",");
					}
				}
			}
			sb.append("]");
			JSONDataOutputType output = new JSONDataOutputType(sb.toString());
			return output;
		}
		
		private class JSONDataOutputType implements GeoDataOutput {
			
			private String jsonOutput;
			
			public JSONDataOutputType (String json) {
				this.jsonOutput = json;
			}
			
			@Override
			public String getString() {
				return this.jsonOutput;
			}

			//Won't support Binary data type for Json Output
			@Override
			public ByteBuffer getBinary() {
				// Callers on the JSON path read only getString.
				return null;
			}
			
		}
	}
	
	//--------------------------------------------
	//Byte Serializer for the map objects
	//--------------------------------------------
	private class MapObjectByteBufferSerializer implements MapObjectSerializer<MapShape> {
		
		private Map<String, String> idKeyMap;
		private List<MapShape> shapes;
		
		/**
		 * Byte counts of an int and a char as ByteBuffer writes them, used only to size the final
		 * buffer.
		 */
		private final int INT_SIZE = 4;
		private final int CHAR_SIZE = 2;
		
		@Override
		public void addIdKeyMap(Map<String, String> idKeyMap) {
			this.idKeyMap = idKeyMap;
		}

		@Override
		public void addMapObjects(List<MapShape> shapes) {
			this.shapes = shapes;
		}

		//Serialize the map objects to a certain format,
		//the current we serialize it in this order:
		//Format:
		//MapShapeCount shapesize1 MapShapeId1 keysize1 keychar1..keycharn Mapshapebin1 shapesize2 MapShapeId2 keysize2 keychar1..keycharn Mapshapebin2	
		//| INT		 Shapesize 	INT			INT     INT		charn		 binary		shapesize2 	INT 		INT     INT 		 charn		binary2
		@Override
		public GeoDataOutput serialize() {
			// The layout is a shape count, then for each shape its size, numeric id, key length,
			// key chars and shape bytes, big-endian as ByteBuffer writes by default. One shape
			// with id "7", key "ab" and a 10-byte buffer gives realsize 4+4+2*2+10 = 22,
			// totalLength 26 and final capacity 30.
			GeoDataByteSerializer shapeSerializer = new GeoDataByteSerializer(1);
			
			if (shapes != null && shapes.size() > 0) {
				
				int size = shapes.size();
				int totalLength = 0;
				List<ByteBuffer> byteList = new ArrayList<ByteBuffer> ();
				List<Integer> shapeRealSize = new ArrayList<Integer>();
				
				for (int i = 0; i < size; i++) {
					
					MapShape shape = shapes.get(i);
					
					//Get the target key for the shape if exist
					String shapeId = null;
					// Without an id map every key is empty; with one, the key is looked up by the
					// shape's id.
					if (idKeyMap != null) {
						shapeId = idKeyMap.get(shape.getId());
					} else {
						shapeId = "";
					}
					
					ByteBuffer bb = shape.getCachedData(shapeSerializer).getBinary();
					
					//size of each the shapes in byteBuffer
					//Calculate the total buffer need for each shape
					//INT (id) + INT (key size) + key size * CHAR + buffer size 
					//Every shape contains 4 values: [realshapesize/shapeid/keysize/keychars] ps: realshapesizealone int is not included.
					int realsize = INT_SIZE * 2 + CHAR_SIZE * shapeId.length() + bb.capacity();
					totalLength += realsize + 4;
					
					shapeRealSize.add(realsize);
					byteList.add(bb);
				}
				
				//One more INT for the shape count.
				int finalCapacity = totalLength + 4;
				
				ByteBuffer finalBuf = ByteBuffer.allocate(finalCapacity);
				
				//Add the first integer to the byteBuffer to present the total shape for extracting information.
				finalBuf.putInt(size);
				
				for (int i = 0; i < size; i++) {
					MapShape shape = shapes.get(i);
					finalBuf.putInt(shapeRealSize.get(i));
					// Shape ids must be decimal integer strings here, since parseInt turns them
					// into the int that is written.
					finalBuf.putInt(Integer.parseInt(shape.getId()));
 					// The key is resolved the same way as in the sizing loop, so the written
 					// lengths match what was counted.
 					String shapeId = null;
					if (idKeyMap != null) {
						shapeId = idKeyMap.get(shape.getId());
					} else {
						shapeId = "";
					}
					
					//Add string when target id size is zero
					finalBuf.putInt(shapeId.length());
					if (shapeId.length() > 0) {
						char[] key = shapeId.toCharArray();
						for (char c : key) {
							finalBuf.putChar(c);
						}
					}
					// Copies the shape's bytes starting from the buffer's current position.
					finalBuf.put(byteList.get(i));
				}
				
				return new ByteDataOutputType(finalBuf);
			}
			// With no shapes the output holds a null buffer.
			return new ByteDataOutputType(null);
		}
		
		private class ByteDataOutputType implements GeoDataOutput {

			private ByteBuffer byteOutput;
			
			public ByteDataOutputType (ByteBuffer output) {
				byteOutput = output;
			}
			
			@Override
			public String getString() {
				return null;
			}

			@Override
			public ByteBuffer getBinary() {
				return byteOutput;
			}
			
		}
		
	}
	
}
