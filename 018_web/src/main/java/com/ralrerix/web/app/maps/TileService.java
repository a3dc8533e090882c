/*
 * Maps a latitude/longitude viewport to tile numbers and looks up which shape ids lie in those
 * tiles, using index files read from a folder. loadShapes parses every .idx file into a map from a
 * header key to a tile-to-shape-id map, and a single static TileServiceCache holds that result
 * under the folder path. Each constructor repoints the shared cache's folder, so the path set last
 * applies to all instances. Queries turn the viewport into tiles at indexedZoomLevel through the
 * shared projection, then read the per-type tile map from the cache.
 */
package com.ralrerix.web.app.maps;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.MSTRAccessDeniedException;
import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.cache.SimpleHint;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TileService {

	private static final String tileIndexFileNameSuffix = ".idx";

	private static final int DEFAULT_ZOOM_LEVEL = 8;

	/**
	 * The zoom at which viewports are turned into tiles for both shape queries; nothing in this
	 * class changes it, so it stays 8.
	 */
	private int indexedZoomLevel = DEFAULT_ZOOM_LEVEL;

	/**
	 * Static and shared by every instance; getMapTiles relies on it for the lat/lng-to-pixel
	 * conversion and for the tile size.
	 */
	protected static MapProjection projection = new GoogleMapProjection();

	private static class TileServiceCache extends CacheBase {

		private static final TileServiceCache instance = new TileServiceCache();

		private TileServiceCache() {
			super("TILESERVICE", false, -2, -3);
		}

		/**
		 * Shared by all TileService objects through the singleton; getCachedTileMap builds its
		 * cache hint from it.
		 */
		private String path = null;

		public void setFolderPath(String path) {
			this.path = path;
		}

		public static TileServiceCache getInstance() {
			return instance;
		}

		Map<Integer, List<Integer>> getCachedTileMap(Integer typeId) {

			try {
				// The whole parsed folder is one cache entry and the requested type is picked out
				// afterwards; a CacheException yields null.
				Map<Integer, Map<Integer, List<Integer>>> temp = (Map<Integer, Map<Integer, List<Integer>>>) this.get(new SimpleHint(this.path));

				return temp.get(typeId);
			} catch (CacheException e) {

				return null;
			}
		}

		protected TileServiceCache(String cacheName, boolean persist, int expiration, int numSubcaches) throws IllegalArgumentException {
			super(cacheName, persist, expiration, numSubcaches);
		}

		protected Object getKey(CacheHint h) throws CacheException {
			return h;
		}

		@Override
		protected Object load(CacheHint h) throws CacheException {
			// The hint's text is the folder path, so loadShapes reads the same folder that
			// getCachedTileMap wrapped in the hint.
			SimpleHint simplehint = (SimpleHint) h;

			if (simplehint != null)
				return loadShapes(simplehint.getHint());

			return null;
		}

	}

	/**
	 * Reads every .idx file in the folder. Line one is a header of key:count pairs separated by
	 * ';', and each later line is tileId:shapeId;shapeId;... The counts say how many of those
	 * lines belong to each header key in turn. Returns null when the folder cannot be listed or
	 * holds no index files.
	 */
	protected static Map<Integer, Map<Integer, List<Integer>>> loadShapes(String indexFileDir) {

		Map<Integer, Map<Integer, List<Integer>>> levelIndex = null;

		try {
			File rootDir = FileUtil.newFile(FileLoader.getInstance().getRealPath(indexFileDir));

			File[] indexFiles = rootDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if (name.endsWith(tileIndexFileNameSuffix))
						return true;
					return false;
				}
			});

			if (indexFiles == null) {
				return null;
			}
			
			if (indexFiles.length > 0)
				levelIndex = new HashMap<Integer, Map<Integer, List<Integer>>>();

			for (File indexFile : indexFiles) {

				BufferedReader br = new BufferedReader(new FileReader(indexFile));

				try {
					String maxLineCounts = br.readLine();

					String[] counters = null;

					if (maxLineCounts != null) {
						counters = maxLineCounts.split(";");
					}

					List<Integer> zoomLevel = new ArrayList<Integer>();

					List<Integer> maxCountForEachLevel = new ArrayList<Integer>();

					// The header must hold at least one pair, since zoomLevel.get(0) below is read
					// unconditionally.
					if (counters != null) {
						for (String counter : counters) {
							String[] pairs = counter.split(":");
							zoomLevel.add(Integer.valueOf(pairs[0].trim()));
							maxCountForEachLevel.add(Integer.valueOf(pairs[1].trim()));
						}
					}

					int index = 0;
					int count = 0;
					Map<Integer, List<Integer>> levelMap = new HashMap<Integer, List<Integer>>();
					// A key already read from another file is replaced, so the file listed later
					// wins.
					levelIndex.put(zoomLevel.get(index), levelMap);

					String line;

					while ((line = br.readLine()) != null) {
						// With header "3:2;5:1" and lines "10:1;2", "11:3", "12:4", the first two
						// lines raise count to 1 and 2 under key 3. At the third, count 2 is no
						// longer below 2, so index moves to key 5 and count restarts, giving
						// {3={10=[1,2],11=[3]},5={12=[4]}}.
						if (count < maxCountForEachLevel.get(index)) {
							count++;
						} else {
							index++;
							// Set to 1, not 0, because the current line is the first of the new
							// group.
							count = 1;
							levelMap = new HashMap<Integer, List<Integer>>();
							levelIndex.put(zoomLevel.get(index), levelMap);
						}

						final String[] wholeLine = line.split(":");

						Integer first = Integer.valueOf(wholeLine[0].trim());

						final String[] ids = wholeLine[1].split(";");

						final ArrayList<Integer> list = new ArrayList<>();
						for (String id : ids) {
							list.add(Integer.valueOf(id.trim()));
						}
						// A tile id repeated within one group keeps only its last list.
						levelMap.put(first, list);
					}
				} finally {
					br.close();
				}
			}
		} catch (FileNotFoundException fne) {

			// Failures are only logged, and whatever map was built so far is returned; that is
			// null if the failure came before any index file was found.
			Log.logger.logp(Level.WARNING, "TileService", "loadShapes", fne.getMessage());

		} catch (IOException | MSTRAccessDeniedException e) {

			Log.logger.logp(Level.WARNING, "TileService", "loadShapes", e.getMessage());

		}
		return levelIndex;
	}

	private TileServiceCache tileCache = TileServiceCache.getInstance();

	public TileService(String pathToShapes) {
		tileCache.setFolderPath(pathToShapes);
	}

	public Map<Integer, List<Integer>> getTilesMapForType(Integer attributeId) {
		// On a miss the cache is cleared and the lookup is repeated once; if the type is still
		// absent, null is returned.
		Map<Integer, List<Integer>> tilesAtLevel2 = tileCache.getCachedTileMap(attributeId);
		if (tilesAtLevel2 == null) {
			tileCache.clear();
			tilesAtLevel2 = tileCache.getCachedTileMap(attributeId);
		}
		return tilesAtLevel2;
	}

	protected static BoundingBox getBoundingBoxFromLatLngBounds(LatLng southWest, LatLng northEast, int zoom) {
		PixelPoint swPoint = projection.fromPointToPixelPoint(projection.fromLatLngToPoint(southWest), zoom);

		PixelPoint nePoint = projection.fromPointToPixelPoint(projection.fromLatLngToPoint(northEast), zoom);

		return new BoundingBox(swPoint.getX(), nePoint.getY(), nePoint.getX(), swPoint.getY());
	}

	protected static List<Integer> getMapTiles(LatLng southWest, LatLng northEast, int zoom) {
		BoundingBox boundingBox = getBoundingBoxFromLatLngBounds(southWest, northEast, zoom);

		// Pixel coordinates become tile columns and rows by floor division by the tile size; with
		// a 256-pixel tile, for example, pixel 1300 falls in tile 5.
		final int startTileId = (int) Math.floor(boundingBox.getMinX() / projection.getTileSize());

		final int startTileLat = (int) Math.floor(boundingBox.getMinY() / projection.getTileSize());

		final int endTileId = (int) Math.floor(boundingBox.getMaxX() / projection.getTileSize());

		final int endTileLat = (int) Math.floor(boundingBox.getMaxY() / projection.getTileSize());

		List<Integer> tiles = new ArrayList<>();

		// Tile number = row * 2^zoom + column, so at zoom 8, row 3 and column 5 give 3*256+5 =
		// 773.
		int factor = 1 << zoom;

		// When the west column is not past the east column, the box is an ordinary rectangle
		// scanned row by row.
		if (startTileId <= endTileId) {
			for (int tileY = startTileLat; tileY <= endTileLat; ++tileY) {
				for (int tileX = startTileId; tileX <= endTileId; ++tileX) {
					tiles.add(tileY * factor + tileX);
				}
			}
		} else if (startTileId > endTileId) {
			// bounds cross the antimeridian: take tiles up to the end and from the start to the last column
			int maxX = (int) Math.pow(2, zoom) - 1;

			// At zoom 8 maxX is 255, so start column 250 and end column 3 give columns 0..3 and
			// 250..255, ten tiles per row.
			for (int tileY = startTileLat; tileY <= endTileLat; ++tileY) {
				for (int tileX = 0; tileX <= endTileId; ++tileX) {
					tiles.add(tileY * factor + tileX);
				}

				for (int tileX = startTileId; tileX <= maxX; ++tileX) {
					tiles.add(tileY * factor + tileX);
				}
			}
		}
		return tiles;
	}

	public List<String> getShapesInTiles(LatLng southWest, LatLng northEast, int attributeId) {

		// Tiles are computed at indexedZoomLevel whatever zoom the map is shown at.
		List<Integer> tiles = getMapTiles(southWest, northEast, indexedZoomLevel);
		List<String> ids = new ArrayList<>();

		Map<Integer, List<Integer>> tilesAtLevel2 = tileCache.getCachedTileMap(attributeId);

		// A shape lying in several visible tiles is added once per tile, so ids may repeat.
		for (Integer tile : tiles) {
			List<Integer> shapes = tilesAtLevel2.get(tile);
			if (shapes == null) {
				continue;
			}
			for (Integer id : shapes) {
				ids.add(id.toString());
			}
		}
		return ids;
	}

	public List<String> filterShapesInTiles(LatLng southWest, LatLng northEast, int type, List<String> shapes) {

		List<Integer> mapTiles = (List<Integer>) getMapTiles(southWest, northEast, indexedZoomLevel);
		List<String> nestedShapes = new ArrayList<>();
		List<Integer> list = new ArrayList<>();
		// Every entry must parse as a decimal int, or Integer.valueOf throws
		// NumberFormatException.
		for (String id : shapes) {
			list.add(Integer.valueOf(id));
		}

		if (list.size() == 0) {
			return nestedShapes;
		}

		Map<Integer, List<Integer>> tilesAtLevel2 = tileCache.getCachedTileMap(type);

		if (tilesAtLevel2 != null) {
			for (Integer tile : mapTiles) {
				List<Integer> shapesInTile = tilesAtLevel2.get(tile);
				if (shapesInTile != null) {
					// Returns the candidates present in this tile, in candidate order, and never
					// null.
					List<Integer> nestedIds = inList(shapesInTile, list);
					if (nestedIds != null && nestedIds.size() > 0) {
						for (Integer id : nestedIds) {
							// Because id is an Integer, this calls List.remove(Object), which
							// removes that value rather than the element at that index, so a shape
							// already found is not reported again.
							list.remove(id);
							nestedShapes.add(id.toString());
						}
					}
				}
				// early stop.
				if (list.size() == 0) {
					break;
				}
			}
		}
		return nestedShapes;
	}

	/**
	 * Keeps the candidates contained in first, in candidate order; each contains call scans all of
	 * first, so the cost grows with the product of the two sizes.
	 */
	private static List<Integer> inList(List<Integer> first, List<Integer> candidates) {
		List<Integer> ret = new ArrayList<>();
		for (Integer candidate : candidates) {
			if (first.contains(candidate) == true) {
				ret.add(candidate);
			}
		}
		return ret;
	}
}
