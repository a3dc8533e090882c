package com.ralrerix.web.app.maps;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.maps.kml.KMLObject;
import com.ralrerix.web.app.maps.kml.KMLParser;
import com.ralrerix.web.app.maps.kml.KMLParserException;
import com.ralrerix.web.app.tags.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shapes of custom KML files. A file is loaded once and kept under its path, which is the key of
 * the source in later requests. A shape's id is its position among the file's Placemarks; its name
 * is the value of the query field property when one is set and the Placemark has it, else the
 * Placemark's name. KML sources have no tiles and no type hierarchy: a lookup gets the names only.
 * A query with a bounding box ("south,west,north,east") gets the shapes with a point in it.
 */
public class KMLShapeRepository implements MapObjectRepository<MapShape> {

	private static final String CLASS_NAME = KMLShapeRepository.class.getName();

	private static final KMLShapeRepository instance = new KMLShapeRepository();

	private final Map<String, List<KMLObject>> sources = new ConcurrentHashMap<String, List<KMLObject>>();

	private String queryField;

	public static KMLShapeRepository getInstance() {
		return instance;
	}

	private KMLShapeRepository() {
	}

	/**
	 * Sets the property of the Placemarks that holds the shape names.
	 */
	public void setQueryField(String queryField) {
		this.queryField = queryField;
	}

	@Override
	public String loadObjects(String location, Integer recordCount) {
		return loadObjects(location, recordCount, null);
	}

	/**
	 * @param params the extended data paths of the properties to read (see
	 *            {@link KMLParser#setQueryNamePath(Map)}); may be null
	 * @return the path, or null when the file can't be read
	 */
	@Override
	public String loadObjects(String location, Integer recordCount, Map<String, String> params) {
		if (location == null) {
			return null;
		}
		if (!sources.containsKey(location)) {
			try {
				KMLParser parser = new KMLParser();
				if (params != null) {
					parser.setQueryNamePath(params);
				}
				sources.put(location, parser.processKMLFile(location));
			} catch (KMLParserException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "loadObjects", "Can't load the KML file " + location + ": " + e.getMessage());
				return null;
			}
		}
		return location;
	}

	private String getShapeName(KMLObject object) {
		if (StringUtils.isNotEmpty(queryField) && object.getPropertyValue(queryField) != null) {
			return object.getPropertyValue(queryField);
		}
		return object.getName();
	}

	@Override
	public String getLookupKey(LookupRequest request) {
		return request.getKey();
	}

	@Override
	public void addTileMap(LookupRequest request, TreeSerializer serializer) {
		// A KML source has no tiles.
	}

	/**
	 * Adds, under "names" and the target type, each shape name with the ids of the shapes of that
	 * name.
	 */
	@Override
	public void addNameList(LookupRequest request, TreeSerializer serializer) {
		List<KMLObject> objects = sources.get(request.getKey());
		if (objects == null) {
			return;
		}
		Map<String, List<String>> ids = new HashMap<String, List<String>>();
		for (KMLObject object : objects) {
			String name = getShapeName(object);
			if (name == null) {
				continue;
			}
			List<String> list = ids.get(name);
			if (list == null) {
				list = new ArrayList<String>();
				ids.put(name, list);
			}
			list.add(Integer.toString(object.getIndex()));
		}
		TreeSerializer names = serializer.addChildSerializer("names").addChildSerializer(String.valueOf(request.getTargetType()));
		for (Map.Entry<String, List<String>> entry : ids.entrySet()) {
			names.setValue(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public void addHierarchy(LookupRequest request, TreeSerializer serializer) {
		// A KML source has one level of shapes.
	}

	@Override
	public void addMatchedMapObject(QueryRequest request, MapObjectSerializer<MapShape> serializer) {
		List<KMLObject> objects = sources.get(request.getKey());
		String wanted = request.getObjectsString();
		if (objects == null || wanted == null) {
			return;
		}
		boolean byId = request.getQueryField() == null || GeoRequestBase.matchesQueryField(request.getQueryField(), "id");
		BoundingBox box = parseBoundingBox(request.getBoundingBoxString());
		List<MapShape> shapes = new ArrayList<MapShape>();
		Map<String, String> idKeyMap = new HashMap<String, String>();
		for (String part : wanted.split(";")) {
			String key = part.trim();
			for (KMLObject object : objects) {
				String id = Integer.toString(object.getIndex());
				boolean matches = byId ? id.equals(key) : key.equalsIgnoreCase(getShapeName(object));
				if (matches && (box == null || hasPointIn(object.getGeoData(), box))) {
					shapes.add(new MapShape(id, request.getType(), getShapeName(object), request.getKey() + "#" + id, this));
					if (!byId) {
						idKeyMap.put(id, key);
					}
				}
			}
		}
		if (!byId) {
			serializer.addIdKeyMap(idKeyMap);
		}
		if (!shapes.isEmpty()) {
			serializer.addMapObjects(shapes);
		}
	}

	/**
	 * @param key the path of the source, '#' and the id of the shape
	 */
	@Override
	public GeoData getCachedGeoData(String key) {
		int at = key == null ? -1 : key.lastIndexOf('#');
		if (at < 0) {
			return null;
		}
		List<KMLObject> objects = sources.get(key.substring(0, at));
		if (objects == null) {
			return null;
		}
		String id = key.substring(at + 1);
		for (KMLObject object : objects) {
			if (Integer.toString(object.getIndex()).equals(id)) {
				return object.getGeoData();
			}
		}
		return null;
	}

	/**
	 * @return the box of "south,west,north,east" (latitudes as y, longitudes as x), null when the
	 *         text is not four numbers
	 */
	static BoundingBox parseBoundingBox(String text) {
		if (StringUtils.isEmpty(text)) {
			return null;
		}
		String[] s = text.split(",");
		if (s.length != 4) {
			return null;
		}
		try {
			return new BoundingBox(Double.parseDouble(s[1].trim()), Double.parseDouble(s[0].trim()),
					Double.parseDouble(s[3].trim()), Double.parseDouble(s[2].trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * @return whether a point of the geometry lies in the box (edges included)
	 */
	static boolean hasPointIn(GeoData data, BoundingBox box) {
		if (data instanceof GeoPoint) {
			LatLng p = ((GeoPoint) data).getPoint();
			return p != null && p.getLng() >= box.getMinX() && p.getLng() <= box.getMaxX()
					&& p.getLat() >= box.getMinY() && p.getLat() <= box.getMaxY();
		}
		if (data instanceof GeoPath) {
			for (GeoPoint point : ((GeoPath) data).getPoints()) {
				if (hasPointIn(point, box)) {
					return true;
				}
			}
		} else if (data instanceof GeoPolygon) {
			for (GeoPath ring : ((GeoPolygon) data).getRings()) {
				if (hasPointIn(ring, box)) {
					return true;
				}
			}
		} else if (data instanceof MultiGeoData) {
			for (GeoData item : ((MultiGeoData) data).getItems()) {
				if (hasPointIn(item, box)) {
					return true;
				}
			}
		}
		return false;
	}
}
