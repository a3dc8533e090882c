/*
 * Serves map shapes from numbered binary files. loadShapeObjects reads each file's record index
 * into a NameLookup of names, aliases and ids per shape type. FileIOReader later decodes a shape's
 * coordinate block into a MultiGeoPolygon on demand. loadObjects must run first, because it sets
 * the key field and creates the tile service and hierarchy that later calls use. Requests resolve
 * ids or names through the NameLookup held in NameLookupCache under that key, can filter them by a
 * bounding box, and wrap each hit in a MapShape whose data key is the record's position in
 * mapList, which getCachedGeoData turns back into geometry through MapShapeCache.
 */
package com.ralrerix.web.app.maps;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.MSTRAccessDeniedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.cache.SimpleHint;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One shared instance is built when the class loads, so its key, tile service and hierarchy are
 * common to all callers.
 */
public class MapShapeRepository implements MapObjectRepository<MapShape> {

	private static final String suffix = ".mstrdat";
	private static final String dbName = "shapesRepository";
	/**
	 * Marker doubles in the coordinate stream: the outer one starts a new polygon, and the inner
	 * one starts a hole ring in the current polygon.
	 */
	private static final double OUTER_SEGMENT_SEPERATOR = 9999d;
	private static final double INNER_SEGMENT_SEPERATOR = 8888d;

	private static final MapShapeRepository instance = new MapShapeRepository();
	private MapShapeCache cache;
	/**
	 * Set once loadObjects has built the tile service and hierarchy; after that, calls only update
	 * key.
	 */
	private boolean parsed = false;
	
	private static final String SPLITER = ":";
	
	private static int  getIntValue(byte[] bptr){
		return getIntValue(bptr, 0, 4);
	}

	private static int getIntValue(byte[] bptr, int offset){
		return getIntValue(bptr, offset, 4);
	}

	/**
	 * Builds a little-endian integer from len bytes starting at offset, walking from the last byte
	 * to the first. Example: bytes 01 02 00 00 give 0, 0, 2, then (2 << 8) + 1 = 513.
	 */
	private static int getIntValue(byte[] bptr, int offset, int len){
		int value = 0;
		for(int i  = len -1; i >= 0 ; i--){
			value = (value << 8) + (0xFF&bptr[offset+i]);
		}
		return value;
	}

	/**
	 * Builds the key for name, alias and id lookups, lowercasing the text so lookups ignore case,
	 * e.g. ("Texas", "3") gives "texas:3"; the type is kept as given.
	 */
	protected static String getKey(String name, String type) {
		return name.toLowerCase() + SPLITER + type;
	}
	
	/**
	 * Decodes the record at position index in the current key's mapList, using that record's start
	 * and size within its own file; MapShapeCache calls this on a miss, and an index outside
	 * mapList throws.
	 */
	public MultiGeoPolygon getShapeData(int index) {
		MapShapeInfo mapInfo = lookupCache.getCachedLookupObject(key).mapList.get(index);
		GeoData data = mapInfo.reader.getData(mapInfo.start, mapInfo.size);
		return (MultiGeoPolygon) data;
	}
		
	public static MapShapeRepository getInstance() {
		return instance;
	}
	
	private MapShapeRepository() {
		cache = MapShapeCache.getInstance();		
		lookupCache = NameLookupCache.getInstance();
	}
	
	/**
	 * Reads coordinate blocks from one shape file; offset is where that file's data section
	 * begins, and each record's start is relative to it.
	 */
	private class FileIOReader {
		int offset;
		File file;
		public FileIOReader(File file, int offset) {
			super();
			this.file = file;
			this.offset = offset;
		}

		/**
		 * Reads size bytes at offset + pos and decodes them as little-endian doubles. The file is
		 * opened per call, and reads through one reader are serialized on its monitor. Any failure
		 * returns null, including a block that ends between a latitude and its longitude.
		 */
		public MultiGeoPolygon getData(int pos, int size) {

			int len = 0;
			try {				
				// len counts the bytes still to decode; it stays -1 when the read hits end of
				// file, so the loop is skipped and a shape with one empty polygon is returned.
				len = -1;
				ByteBuffer buffer = ByteBuffer.allocate(size);
				synchronized(this)	{
					try (RandomAccessFile rf = new RandomAccessFile(file, "r")) {
						rf.seek(offset + pos);
						buffer.order(ByteOrder.LITTLE_ENDIAN);
						len = rf.getChannel().read(buffer);
					} catch (Exception ex) {
						Log.logger.logp(com.ralrerix.utils.log.Level.WARNING, "MapShapeRepository", "getData",ex.getMessage());
						return null;
					}
				}
				
				// The first polygon and its outer ring exist before any marker, so a block that
				// starts with an outer marker leaves this first polygon empty.
				MultiGeoPolygon shape = new MultiGeoPolygon();

				GeoPolygon polygon = new GeoPolygon();
				GeoPath path = new GeoPath();
				GeoPath path_holes = null;
				shape.addGeoPolygon(polygon);
				polygon.addRing(path);
				
				// flip limits the buffer to the bytes actually read.
				buffer.flip();
				while(len > 0) {
					double lat = buffer.getDouble();
					len = len - 8;
					// Trace for doubles 10, 20, 8888, 11, 21, 9999, 30, 40: point (10, 20) goes to
					// the first outer ring, (11, 21) to a hole of that polygon, and (30, 40) to
					// the outer ring of a second polygon.
					if( lat == OUTER_SEGMENT_SEPERATOR) {
						polygon = new GeoPolygon();
						shape.addGeoPolygon(polygon);
						// Clearing path_holes sends later points to the new outer ring instead of
						// the previous polygon's hole.
						path_holes = null;
						path = new GeoPath();
						polygon.addRing(path);
						continue;
					} else if( lat == INNER_SEGMENT_SEPERATOR){
						path_holes = new GeoPath();
						polygon.addRing(path_holes);
						continue;
					}
					else {
						// Any other double is a latitude, and the longitude always follows it.
						GeoPoint point = new GeoPoint();
						double lng = buffer.getDouble();
						len = len - 8;					
						point.setPoint(new LatLng(lat, lng));
						if(path_holes!=null) {
							path_holes.addPoint(point);
						}
						else {
							path.addPoint(point);
						}
					}
				};
				return shape;
			}
			catch (Exception e) {
				return null;
			}
		}		
	}
	
	/**
	 * One index record: start and size locate its coordinate block relative to the reader's
	 * offset, and index is its position in NameLookup.mapList, counted across all files of one
	 * load.
	 */
	private class MapShapeInfo{
	    int index; 
	    int id;
		int type;
		String name;
		String alias;
		int start;
		int size;
		FileIOReader reader;
		public MapShapeInfo(int id, int type, String name, String alias, int start,
				int size, int index, FileIOReader reader) {
			super();
			this.id = id;
			this.type = type;
			this.name = name;
			this.alias = alias;
			this.start = start;
			this.size = size;
			this.index = index;
			this.reader = reader;
		}
		public String getAlias() {
			return alias;
		}
		public String getId() {
			return Integer.toString(id);
		}
		public String getName() {
			return name;
		}
		
	}
		
	
	/**
	 * Lookup tables from one load. nameSet and aliasSet map getKey(text, type) to every record
	 * with that text, and idMap maps getKey(id, type) to one record. typedNames and typedAliases
	 * list each distinct text per type in the spelling seen first.
	 */
	private static class NameLookup {
		public Map<String,List<MapShapeInfo>> nameSet = new HashMap<String,List<MapShapeInfo>>();
		public Map<String,List<MapShapeInfo>> aliasSet = new HashMap<String,List<MapShapeInfo>>();
		public Map<String,MapShapeInfo> idMap = new HashMap<String,MapShapeInfo>();
		public List<MapShapeInfo> mapList = new ArrayList<MapShapeInfo>(); 
		public Map<String,List<String>> typedNames = new HashMap<String,List<String>>();
		public Map<String,List<String>> typedAliases = new HashMap<String,List<String>>(); 
	

		public String getAlias(String id, String type) {
			MapShapeInfo info = null;
			if(idMap.keySet().contains(getKey(id, type)))
			{
				info = idMap.get(getKey(id, type));				
			}			
			return info == null? null : info.getAlias();
		}
		
		public List<String> getAliasesForType( String type)
		{
			List<String> list = null;
			if(typedAliases.keySet().contains(type)) {
				list = typedAliases.get(type);
			}
			return list;
		}

		/**
		 * Returns the ids of records whose alias matches case-insensitively within the type, or
		 * null when none is registered.
		 */
		public List<String> matchedAliases(String alias, String type) {
			List<String> list = null;	
			if(aliasSet.keySet().contains(getKey(alias, type)))	{
				List<MapShapeInfo>  infos = aliasSet.get(getKey(alias, type));
				if(infos!=null) {
					list = new ArrayList<String>();
					for (Iterator<MapShapeInfo> iterator=infos.iterator();iterator.hasNext();) {
						MapShapeInfo info = iterator.next();
						list.add(info.getId());				
					}						
				}
			}			
			return list;
		}

		/**
		 * Tries the text as a name first and falls back to the alias table when no name matches,
		 * so an abbreviation also works here; returns null if neither matches.
		 */
		public List<String> matchedNames(String name, String type) {
			List<String> list = null;
			if(nameSet.keySet().contains(getKey(name, type)))
			{
				List<MapShapeInfo>  infos = nameSet.get(getKey(name, type));
				if(infos!=null)
				{
					list = new ArrayList<String>();
					for (Iterator<MapShapeInfo> iterator=infos.iterator();iterator.hasNext();)
					{
						MapShapeInfo info = iterator.next();
						list.add(info.getId());				
					}
				}
				else
				{
					list = matchedAliases(name, type);
				}
			}
			else
				list = matchedAliases(name, type);
			
			return list;
		}

		public String getName(String id, String type) {
			MapShapeInfo info = null;
			if(idMap.keySet().contains(getKey(id, type)))
			{
				info = idMap.get(getKey(id, type));				
			}			
			return info == null? null : info.getName();
		}
		
		public List<String> getNamesForType( String type)
		{
			List<String> list = null;
			if(typedNames.keySet().contains(type)) {
				list = typedNames.get(type);
			}
			return list;
		}
		
		/**
		 * The name joins the type's list only when its lowercased key is new, so "Texas" and
		 * "TEXAS" share one entry listed as whichever came first, while every record is still
		 * added under the key.
		 */
		public void addNameToSet(String type, String name, MapShapeInfo info) {
			
				List<String> l1 = typedNames.get(type);
				if(l1 == null) {
					l1 = new ArrayList<String>();
					typedNames.put(type, l1);					
				}

				List<MapShapeInfo> l = nameSet.get(getKey(name, type));
				if(l==null) {
					l = new ArrayList<MapShapeInfo>();
					nameSet.put(getKey(name, type), l);					
					l1.add(name);
				}
				
				l.add(info);
			
		}
		public void addAliasToSet(String type, String alias, MapShapeInfo info) {
			List<String> l1 = typedAliases.get(type);
			if(l1 == null) {
				l1 = new ArrayList<String>();
				typedAliases.put(type, l1);					
			}
			
			List<MapShapeInfo> l = aliasSet.get(getKey(alias, type));
			if(l==null) {
				l = new ArrayList<MapShapeInfo>();
				aliasSet.put(getKey(alias,type), l);
				l1.add(alias);
			}
			l.add(info);
		}
		/**
		 * A later record with the same id and type replaces the earlier one.
		 */
		public void addToIdMap(String type, String id, MapShapeInfo info) {
			idMap.put(getKey(id, type), info);			
		}
	}
	
	
	/**
	 * Reads cacheKey + repoName + index + suffix for index 1, 2, 3 and so on into one NameLookup,
	 * stopping at the first file that cannot be opened or read. Each file has a 16-byte header,
	 * then end records of id, type, zero-terminated name and alias, start and size, then a data
	 * section.
	 */
	public static NameLookup loadShapeObjects(String  cacheKey, String repoName) {		
		int count, start, end, i = 0;
		boolean loaded = false;
		int index = 1;
		byte[] header = new byte[16];
		byte[] record = new byte[4];
		int recordCnt = 0;
		NameLookup lookup = new NameLookup();
		do {			
			FileInputStream inputStream = null;
			BufferedInputStream input = null;
			File file = null;
			
			try {
				file = FileUtil.newFile(FileLoader.getInstance().getRealPath(cacheKey +repoName + index + suffix));
				inputStream = new FileInputStream(file); 
				input = new BufferedInputStream(inputStream);
				count = input.read(header);
				if(count < header.length) {
					// truncated file: move on to the next one
					index++;
					// continue in a do-while jumps to the loop test and skips the index++ below,
					// so the index advances only once here.
					continue;
				}
				start = getIntValue(header, 4);
				end = getIntValue(header, 8);
				// The int in header bytes 12 to 15 gives the length of the record section, so the
				// data section starts after it and the header.
				count = getIntValue(header, 12);
				FileIOReader reader = instance.new FileIOReader(file,  count + header.length);
				for (i = 0; i < end; i++) {
					count = input.read(record);
					if(count < record.length)
						continue;
					int id = getIntValue(record);
					count = input.read(record);
					if(count < record.length)
						continue;
					int type = getIntValue(record);
					
					StringBuilder sb = new StringBuilder();
					int temp;
					// Each byte becomes one char with the same code, so names are read as
					// single-byte text.
					while(((temp = (byte)input.read()) != 0) ) {
						sb.append((char)(temp & 0xFF));
					}
					String name = sb.toString();
					sb = new StringBuilder();
					while(((temp = (byte)input.read()) != 0) ) {
						sb.append((char)(temp & 0xFF));
					}
					String alias = sb.toString();
					
					count = input.read(record);
					if(count < record.length)
						continue;
					int shapeStart = getIntValue(record);

					count = input.read(record);
					if(count < record.length)
						continue;
					int shapeSize = getIntValue(record);
					String key = Integer.toString(type);
					String id1 = Integer.toString(id);
					// recordCnt is not reset between files, so info.index stays unique across the
					// whole load and equals the record's mapList position.
					MapShapeInfo info = instance.new MapShapeInfo(id, type, name, alias == null? null : alias, shapeStart, shapeSize, recordCnt++, reader);
					lookup.addNameToSet(key, name, info);
					lookup.addAliasToSet(key, alias, info);
					lookup.addToIdMap(key, id1, info);
					lookup.mapList.add(info);
				}

			} catch (FileNotFoundException e) {
				// Reaching a missing or unreadable file is the normal end of the loop, and records
				// read before the error are kept.
				loaded = true;
			} catch (IOException e) {
				loaded = true;
			} catch (MSTRAccessDeniedException e) {
				loaded = true;
			}
			finally {
				
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						Log.logger.logp(com.ralrerix.utils.log.Level.WARNING, "MapShapeRepository", "loadShapeObjects",e.getMessage());
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						Log.logger.logp(com.ralrerix.utils.log.Level.WARNING, "MapShapeRepository", "loadShapeObjects",e.getMessage());
					}
				}
			}
			index++;
			
		} while (!loaded);

		return lookup;
	}
	/**
	 * Key of the loaded data set; every lookup reads the NameLookupCache entry under it.
	 */
	public String key;
	private ShapeHierarchy shapeHierarchy;
	private NameLookupCache lookupCache;
	

	/**
	 * Keeps only ids that have a record of the given type and silently drops the rest. Each
	 * MapShape gets its record's mapList index as its data key, which MapShapeCache later parses
	 * back into an index.
	 */
	private List<MapShape> getMapShapes(int type, List<String>  shapeIdList)
	{
		List<MapShape> shapeList = new ArrayList<MapShape>();

		Map<String,MapShapeInfo> idMap = lookupCache.getCachedLookupObject(key).idMap;
		
		for (String id : shapeIdList) {
			MapShapeInfo info = idMap.get(getKey(id, Integer.toString(type)));
			if(info!=null)
				shapeList.add(new MapShape(Integer.toString(info.id),info.type, info.name, Integer.toString(info.index),this));
		}
		return shapeList;
	}
	
	/**
	 * bounds is "swLat,swLng,neLat,neLng": "10,20,30,40" gives south-west (10, 20) and north-east
	 * (30, 40), and the tile service narrows the ids to that box. Any other number of parts skips
	 * the filter, and a non-numeric part throws.
	 */
	private List<MapShape> returnShapes(int type, List<String>  shapeIdList, String bounds)
	{
		List<MapShape> shapeList = null;
		
		if(StringUtils.isNotEmpty(bounds)) {
			String[] s = bounds.split(",");
			if(s.length == 4) {
					LatLng sw = new LatLng(Double.parseDouble(s[0].trim()), Double.parseDouble(s[1].trim()));
					LatLng ne = new LatLng(Double.parseDouble(s[2].trim()), Double.parseDouble(s[3].trim()));
					
					shapeIdList = tileService.filterShapesInTiles(sw, ne, type, shapeIdList);
					
					shapeList = getMapShapes(type, shapeIdList);
			}
			else
				shapeList = getMapShapes(type, shapeIdList);
		}
		else
			shapeList = getMapShapes(type, shapeIdList);
				
		return shapeList;
	}
	
	private  TileService tileService;
	
	@Override
	public String loadObjects(String key, Integer recordCount ,Map<String, String> params) {
		return loadObjects(key, recordCount);
	}
	
	/**
	 * The first call reads the files for key, builds the tile service and hierarchy for it, and
	 * marks the repository parsed. Later calls only switch key and keep the tile service and
	 * hierarchy built from the first key.
	 */
	@Override
	public String loadObjects(String key, Integer recordCount ) {
		if(!parsed) {
			loadShapeObjects(key, dbName);
			if(tileService == null) {
				tileService = new TileService(key);
			}
			if(shapeHierarchy == null) {
				shapeHierarchy = new ShapeHierarchy(key);
			}
			lookupCache = NameLookupCache.getInstance();
			parsed = true;
		}
		this.key = key;
		return this.key;
	}
	
	@Override
	public String getLookupKey(LookupRequest request) {
		return key;
	}

	/**
	 * Only the first requested type is used; each tile entry is written under "tiles" with its key
	 * as text mapped to its list.
	 */
	@Override
	public void addTileMap(LookupRequest request, TreeSerializer serializer) {
		
		List<Integer> typeHierachy = request.lookupTypeHierarchy();
		
		if(typeHierachy!=null && typeHierachy.size()>0)
		{
			TreeSerializer treeSerializer = serializer.addChildSerializer("tiles");
			Integer shapeType = typeHierachy.get(0);			
			Map<Integer, List<Integer>> map = tileService.getTilesMapForType(shapeType);
			if(map!=null && !map.isEmpty())
			{
				for (Map.Entry<Integer, List<Integer>> entry : map.entrySet()) {
					treeSerializer.setValue(Integer.toString(entry.getKey()), entry.getValue());
				}
			}
		}
	}
	
	/**
	 * For each requested type, writes every name (or alias, when that type's field entry is
	 * "abbr") mapped to the ids carrying it. With no field hierarchy every type uses names;
	 * otherwise it needs one entry per type.
	 */
	@Override
	public void addNameList(LookupRequest request, TreeSerializer serializer) {
		List<Integer> typeHierachy; 
		typeHierachy = request.lookupTypeHierarchy();
		List<String> fieldHierarchy = request.queryFieldHierarchy();
		NameLookup lookup = lookupCache.getCachedLookupObject(key);
		if(typeHierachy!=null && typeHierachy.size()>0)
		{	
			TreeSerializer treeSerializer = serializer.addChildSerializer("names");
			int typeCount = typeHierachy.size();
			for(int typeIdx = 0; typeIdx < typeCount; typeIdx++)
			{
				Integer shapeType = typeHierachy.get(typeIdx);
				String fieldName = fieldHierarchy==null ? "name" : fieldHierarchy.get(typeIdx);
				String shapeTypeString = Integer.toString(shapeType);
				List<String> nameList = fieldName.equalsIgnoreCase("abbr") ?
						lookup.getAliasesForType(shapeTypeString) :
							lookup.getNamesForType(shapeTypeString);
				TreeSerializer child2 = treeSerializer.addChildSerializer(shapeTypeString);
				if(nameList!=null)
				{
					for (String name : nameList) {
						child2.setValue(name, fieldName.equalsIgnoreCase("abbr") ? lookup.matchedAliases(name, shapeTypeString) : lookup.matchedNames(name, shapeTypeString));
					}
				}
			}
		}		
	}
	
	/**
	 * Finds a chain of "child:parent" pairs from startType to endType, depth first, or null if
	 * none exists. Example: for {"1:2", "2:3"}, start 1 and end 3, "1:2" queues 2, the recursion
	 * from 2 finds "2:3", and the result is ["1:2", "2:3"]. Each recursion gets only the pairs not
	 * starting at the current type, so the set shrinks and the search ends.
	 */
	private static List<String> createMatchedPairs(Set<String> hierarchy, String startType, String endType)
	{
		Set<String> int_hierarchy = new HashSet<String> ();
		List<String> pairs = new ArrayList<String>();
		
		//tmp stores the parent type that intermediates between the current typeId and the endTypeId
		List<String> tmp = new ArrayList<String>();
		for (Iterator<String> iterator = hierarchy.iterator(); iterator.hasNext();) {
			String pair = iterator.next();
			String[] s = pair.split(":");
			String typeId = s[0];
			String parentTypeId = s[1];
			if(typeId.equalsIgnoreCase(startType))
			{
				// A direct pair returns at once, before the remaining pairs are scanned.
				if(parentTypeId.equalsIgnoreCase(endType))
				{
					//found the pair matching the current type to the end type
					pairs.add(pair);
					return pairs;
				}
				tmp.add(parentTypeId);
			}
			else
			{
				int_hierarchy.add(pair);	
			}			
		}
		
		for (Iterator<String> iterator = tmp.iterator(); iterator.hasNext();) {
			String shapeType = iterator.next();
			List<String> tmpList = createMatchedPairs(int_hierarchy, shapeType, endType);
			if(tmpList!=null)
			{
				//child was matched to the end type recursively
				pairs.add(startType+":"+ shapeType);
				pairs.addAll(tmpList);
				return pairs;
			}
		}
				
		return null;
	}
	
	/**
	 * For each neighbouring pair of requested types, writes every child-parent type pair on the
	 * chain between them, each holding that pair's mappings split on ':' into key and value; a
	 * type pair with no chain writes nothing.
	 */
	@Override
	public void addHierarchy(LookupRequest request, TreeSerializer serializer) {
		List<Integer> typeHierachy; 
		typeHierachy = request.lookupTypeHierarchy();
		if(typeHierachy!=null && typeHierachy.size() > 1)
		{
			TreeSerializer treeSerializer = serializer.addChildSerializer("hierarchy");
			
				for (int i = 0; i + 1 < typeHierachy.size(); i++) {
								
					String startTypeId = typeHierachy.get(i).toString();
					String endTypeId = typeHierachy.get(i+1).toString();			
					Set<String> hierarchy = shapeHierarchy.getChildParentKeys();
					List<String> l = createMatchedPairs(hierarchy, startTypeId, endTypeId);
					
					if(l!=null && !l.isEmpty())
					{						
						for (Iterator<String> iterator2 = l.iterator(); iterator2
								.hasNext();) {
							String pair = iterator2.next();
							List<String> hierarchies = shapeHierarchy.getChildParentPairForType(pair);
							TreeSerializer child2 = treeSerializer.addChildSerializer(pair);
							for (Iterator<String> iterator21 = hierarchies.iterator(); iterator21
									.hasNext();) {
								String[] hierarchy2 = iterator21.next().split(":");
								child2.setValue(hierarchy2[0], hierarchy2[1]);
							}
						}						
					}
				}			
		}		
	}
	
	/**
	 * Splits the objects string on ';'. With no field or an id field the trimmed parts are the
	 * ids, e.g. "48; 06" gives ["48", "06"]; otherwise they are resolved by name, alias or parent
	 * path. The ids are then filtered by the bounding box, and nothing is written when none
	 * remain.
	 */
	@Override
	public void addMatchedMapObject(QueryRequest request, MapObjectSerializer<MapShape> objSerialier) {
		String field = request.getQueryField();
		String shapes = request.getObjectsString();
		String[] s = null;
		if(shapes!=null)
		{
			 s = shapes.split(";");
			List<String> ids;
			if(field==null || GeoRequestBase.matchesQueryField(field, "id")==true)
			{
				ids = new ArrayList<String>();
				for (int i = 0; i < s.length; i++) 
					ids.add(s[i].trim());							
			}
			else
			{
				ids = retrieveShapeIds(field, request.getTargetType(), s, objSerialier);
			}
			
			String bound = request.getBoundingBoxString();
			
			List<MapShape> sl = returnShapes(request.getType(), ids, bound);
			
			if(sl!=null && sl.size()>0)
				objSerialier.addMapObjects(sl);		
		}
	}
	
	
	/**
	 * Maps each id to the query text that found it; a later text finding the same id overwrites
	 * the earlier one.
	 */
	private void updateIdKeyMap(List<String> ids, String key, Map<String, String> idKeyMap)
	{
		if(ids!=null)
		{	
			for (Iterator<String> iterator = ids.iterator(); iterator.hasNext();) {
				String shapeId = iterator.next();
				idKeyMap.put(shapeId, key);
			}
		}
	}
	
	private static final String SHAPE_NESTED_QUERY_PARTS_SEPERATOR = ":";
	private static final String SHAPE_NESTED_QUERY_SEPERATOR = "@";

	/**
	 * Resolves a path such as "Austin:3@Texas" with field "name:abbr": shapes of the given type
	 * named Austin are kept only if a parent of type 3 has the alias Texas. Returns null unless
	 * ':' comes after the first character and '@' after it, or when the shape text matches
	 * nothing.
	 */
	private List<String> getMatchedShapeIdByPath(String key, String type, String field) {
		
		//query string must contain the seperator
		if(key!=null && 
			key.indexOf(SHAPE_NESTED_QUERY_PARTS_SEPERATOR)>0 && 
			key.indexOf(SHAPE_NESTED_QUERY_SEPERATOR)>key.indexOf(SHAPE_NESTED_QUERY_PARTS_SEPERATOR))
		{
			String[] s = key.split(SHAPE_NESTED_QUERY_PARTS_SEPERATOR);
			String shapeName = s[0];
			String[] shapeParent = s[1].split(SHAPE_NESTED_QUERY_SEPERATOR);
			String shapeParentType = shapeParent[0];
			String shapeParentName = shapeParent[1];
				
			//field is always set when there is a '@' symbol
			s = field.split(SHAPE_NESTED_QUERY_PARTS_SEPERATOR);
			String shapeNameAttribute = s[0];
			String shapeParentNameAttribute = s[1]; 
			NameLookup lookup = lookupCache.getCachedLookupObject(this.key);
			
			List<String> shapeIds = null;
    	
			if(GeoRequestBase.matchesQueryField(shapeNameAttribute, "name"))
			{
				shapeIds = lookup.matchedNames(shapeName, type);
			}
			else if(GeoRequestBase.matchesQueryField(shapeNameAttribute, "abbr"))
			{
				shapeIds = lookup.matchedAliases(shapeName, type);
			}
			
			if(shapeIds==null)
				return null;
			
			//search the parents for comparison with the query components, create a list of those childen whose parents matched
			List<String> shapeIdsMatchingQuery = new ArrayList<String>();
			
			for (Iterator<String> iterator = shapeIds.iterator(); iterator.hasNext();) {
				String shapeId = iterator.next();
				// Each parent entry reads "type@id" and is split below.
				Set<String> parentIdList = shapeHierarchy.getParents(shapeId, type);
				//get the names of each parent
				for (Iterator<String> iterator2 = parentIdList.iterator(); iterator2
						.hasNext();) {
					String parentId = iterator2.next();
					String[] parentIdParts = parentId.split(SHAPE_NESTED_QUERY_SEPERATOR);
					String parentShapeId = parentIdParts[0]; 
					parentId = parentIdParts[1];
					
					String parentName = null;
					if(GeoRequestBase.matchesQueryField(shapeParentNameAttribute, "name"))
					{
						parentName = lookup.getName(parentId, parentShapeId);
					}
					else if(GeoRequestBase.matchesQueryField(shapeParentNameAttribute, "abbr"))
					{
						parentName = lookup.getAlias(parentId, parentShapeId);							
					}
					// A shape is added once per matching parent, so the result can hold
					// duplicates.
					if(parentShapeId.equals(shapeParentType) && shapeParentName.equalsIgnoreCase(parentName))
					{
						shapeIdsMatchingQuery.add(shapeId);
					}
				}
			}
			return shapeIdsMatchingQuery;			
		}	
		return null;
	}
	
	
	/**
	 * Resolves each query text by name, by alias or by parent path, depending on field, and
	 * collects all ids in order; texts that match nothing add nothing.
	 */
	private List<String> retrieveShapeIds(String field, String type, String[] shapeNames, MapObjectSerializer<MapShape> objSerializer)
	{
		List<String> shapeIds = new ArrayList<String>();
		Map<String, String> idKeyMap = new HashMap<String, String>();
		
		NameLookup lookup = lookupCache.getCachedLookupObject(key);
		
		for (int i = 0; i < shapeNames.length; i++) {
			String name = shapeNames[i];
			List<String> idlist = null;
			
			if(name!=null)
			{
				if(GeoRequestBase.matchesQueryField(field, "name"))
				{
					idlist = lookup.matchedNames(name, type);
				}
				else if(GeoRequestBase.matchesQueryField(field, "abbr"))
				{
					idlist = lookup.matchedAliases(name, type);
				}
				else
				{
					idlist = getMatchedShapeIdByPath(name, type, field);					
				}
			}
			
			if(idlist!=null && idlist.size()>0)
			{ 				
				shapeIds.addAll(idlist);
				updateIdKeyMap(idlist, name, idKeyMap);
			}
		}
		
		//the key objects map is retrieved out of loop after adding to it in the updateIdKeyMap
		objSerializer.addIdKeyMap(idKeyMap);
		
		return shapeIds;
	}
	
	/**
	 * Holds one NameLookup per data key; a miss loads it from that key's files with
	 * loadShapeObjects.
	 */
	private static class NameLookupCache extends CacheBase {
		
		private static final NameLookupCache instance = new NameLookupCache();
		
		public static NameLookupCache getInstance() {
			return instance;
		}
		
		/**
		 * Returns null when the cache reports a failure.
		 */
		public NameLookup getCachedLookupObject(String key)
		{
			NameLookup lookup = null;
			try {
				lookup = (NameLookup) get(new SimpleHint(key));					
			} catch (CacheException e) {				
			}
			return lookup;
		}
				
		private NameLookupCache() {
			super("NAMELOOKUPCACHE", false, -2, -3);
		}
		protected NameLookupCache(String cacheName, boolean enableScript, int maxSize,
				int maxExpires) throws IllegalArgumentException {
			super(cacheName, enableScript, maxSize, maxExpires);		
		}
		/**
		 * The hint object itself is the cache key.
		 */
		protected Object getKey(CacheHint arg0) throws CacheException {		
			return arg0;
		}
		@Override
		protected Object load(CacheHint arg0) throws CacheException {		
			NameLookup lookup =	MapShapeRepository.loadShapeObjects(((SimpleHint)arg0).toString(),dbName);		
			return lookup; 
		}
	}
	
	/**
	 * Holds decoded shapes keyed by mapList index; a miss decodes through getShapeData, which uses
	 * the repository's current key.
	 */
	private static class MapShapeCache extends CacheBase {
		
		
		private static final MapShapeCache shapeCache = new MapShapeCache();
		public static MapShapeCache getInstance() {
			return shapeCache;
		}
		private MapShapeCache() {
			super("MAPS", false, -2, -3);
		}
		protected MapShapeCache(String cacheName, boolean enableScript, int maxSize,
				int maxExpires) throws IllegalArgumentException {
			super(cacheName, enableScript, maxSize, maxExpires);		
		}
		protected Object getKey(CacheHint arg0) throws CacheException {		
			return arg0;
		}
		@Override
		protected Object load(CacheHint arg0) throws CacheException {		
			// The hint text must be an integer, or Integer.valueOf throws.
			MultiGeoPolygon data =	MapShapeRepository.instance.getShapeData(Integer.valueOf(((SimpleHint)arg0).getHint()));		
			return data; 
		}
	}
	/**
	 * On a miss the whole shape cache is cleared and the lookup retried once; a cache failure is
	 * logged and yields null.
	 */
	@Override
	public GeoData getCachedGeoData(String key) {
		CacheHint hint = new SimpleHint(key);
		GeoData data = null;		
		try {
			data = (MultiGeoPolygon) cache.get(hint);
			if(data == null) {
					cache.clear();
					data = (MultiGeoPolygon) cache.get(hint);
			}
		} catch (CacheException e) {
			Log.logger.logp(com.ralrerix.utils.log.Level.WARNING, "MapShapeRepository", "getCachedGeoData",e.getMessage());
			data = null;
		}	
		return data;
	}
}
