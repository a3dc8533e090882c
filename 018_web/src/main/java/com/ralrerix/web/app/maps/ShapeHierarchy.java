/*
 * Builds, caches and answers lookups on a parent/child relation read from every .hir file in a
 * shapes folder. Each ShapeHierarchy constructor points the one static ShapeHierarchyCache at its
 * folder, so the folder given to the latest constructor is the one every instance reads. Lookups
 * fetch the parsed HierarchyStructure from that cache, whose load parses the folder through
 * parseShapeHierachy. Every query returns null when the cache yields nothing or the key is absent,
 * so callers must handle null rather than an empty collection.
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShapeHierarchy {

	private static final String hierarchyFileSuffix = ".hir";

	private static final String SPLITER = "@";

	private static final String SEPERATOR = ":";

	/**
	 * Three indexes filled together by parseShapeHierachy from the same lines; the query methods
	 * return the stored sets, lists and key view themselves, not copies.
	 */
	protected static class HierarchyStructure {
		/**
		 * Keyed by a right-hand entry such as Region@West; the set holds every left-hand entry
		 * paired with it.
		 */
		public Map<String, Set<String>> childrenPool;

		/**
		 * Keyed by a left-hand entry; the set holds every right-hand entry paired with it.
		 */
		public Map<String, Set<String>> parentsPool;

		/**
		 * Keyed by the two type names joined with ':', such as State:Region; the list holds the
		 * matching value pairs in file order, with duplicates kept.
		 */
		public Map<String, List<String>> typedPair;

		public HierarchyStructure() {
			childrenPool = new HashMap<String, Set<String>>();

			parentsPool = new HashMap<String, Set<String>>();

			typedPair = new HashMap<String, List<String>>();
		}
	}

	private static class ShapeHierarchyCache extends CacheBase {

		private static final ShapeHierarchyCache instance = new ShapeHierarchyCache();

		/**
		 * Shared by every ShapeHierarchy because the cache is a single static instance; both load
		 * and the lookups use it.
		 */
		private String hierachyPath;

		private ShapeHierarchyCache() {
			super("SHPEHIERARCHYCACHE", false, -2, -3);
		}

		public static ShapeHierarchyCache getInstance() {
			return instance;
		}

		public void setHierarchyCache(String path) {
			hierachyPath = path;
		}

		HierarchyStructure getCachedHierarchyStructure() {
			HierarchyStructure result = null;
			try {
				// The hint is the folder path itself, so each distinct path is its own cache
				// entry; a CacheException is swallowed and comes back as null.
				result = (HierarchyStructure) this.get(new SimpleHint(hierachyPath));
			} catch (CacheException e) {

			}
			return result;
		}

		protected ShapeHierarchyCache(String cacheName, boolean persist, int expiration, int numSubcaches) throws IllegalArgumentException {
			super(cacheName, persist, expiration, numSubcaches);
		}

		protected Object getKey(CacheHint h) throws CacheException {
			return h;
		}

		@Override
		protected Object load(CacheHint h) throws CacheException {
			// Parses hierachyPath rather than the hint's text; the two agree as long as the path
			// is not changed between building the hint and loading it.
			return parseShapeHierachy(hierachyPath);
		}

	}

	private ShapeHierarchyCache hierarchyCache = ShapeHierarchyCache.getInstance();

	public ShapeHierarchy(String pathToShapes) {
		hierarchyCache.setHierarchyCache(pathToShapes);
	}

	/**
	 * this call will parse the shape hierachy files (*.hir) in the given folder, each line has the form
	 * 
	 * For example:
	 * 
	 *  State@State:Region@Region 
	 *  
	 *  
	 * this will create the following maps
	 * <p>
	 * childrenPool: Region@Region -> State@State
	 * parentsPool:  State@State -> Region@Region
	 * typedPair:    State:Region -> State:Region
	 *  
	 */
	protected static HierarchyStructure parseShapeHierachy(String path) {

		HierarchyStructure hierachy = null;
		try {

			// Created before any file access, so after a missing file or read error the method
			// still returns a structure holding whatever lines were parsed before the failure.
			hierachy = new HierarchyStructure();

			File rootDir = FileUtil.newFile(FileLoader.getInstance().getRealPath(path));

			File[] hierachyFiles = rootDir.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {
					if (name.endsWith(hierarchyFileSuffix))
						return true;
					return false;
				}
			});

			Map<String, Set<String>> parentChildPool = hierachy.parentsPool;
			Map<String, Set<String>> poolOfChildren = hierachy.childrenPool;

			Map<String, List<String>> typed = hierachy.typedPair;

			// Files come in the order listFiles returns, which java.io.File does not guarantee;
			// lines from all files merge into the same maps.
			for (File hierarchyFile : hierachyFiles) {

				BufferedReader br = new BufferedReader(new FileReader(hierarchyFile));
				try {

					String line;

					while ((line = br.readLine()) != null) {
						// Each line must contain ':' and each side must contain '@'; otherwise the
						// indexing below throws ArrayIndexOutOfBoundsException, which is not one
						// of the caught types.
						String[] items = line.split(SEPERATOR);

						String parent = items[0];

						String child = items[1];

						String[] parentComponentType = parent.split(SPLITER);

						String[] childComponentType = child.split(SPLITER);

						// For "State@CA:Region@West" this gives type "State:Region" and, below,
						// the pair "CA:West", while parent keeps the full "State@CA".
						String type = parentComponentType[0] + SEPERATOR + childComponentType[0];

						List<String> pairs = typed.get(type);

						if (pairs == null) {

							pairs = new ArrayList<String>();

							typed.put(type, pairs);
						}

						pairs.add(parentComponentType[1] + SEPERATOR + childComponentType[1]);

						// A line repeated in the files adds the same entry only once to these sets
						// but twice to the typed list.
						Set<String> children = poolOfChildren.get(child);

						if (children == null) {
							children = new HashSet<String>();
							poolOfChildren.put(child, children);
						}

						children.add(parent);

						Set<String> parents = parentChildPool.get(parent);
						
						if (parents == null) {
							
							parents = new HashSet<String>();
							
							parentChildPool.put(parent, parents);
						}
						
						parents.add(child);
					}
				} finally {
					// Closing in finally releases the reader even when parsing a line throws.
					br.close();
				}
			}
		} catch (FileNotFoundException fne) {

			Log.logger.logp(Level.WARNING, "ShapeHierarchy", "parseShapeHierachy", fne.getMessage());

		} catch (IOException | MSTRAccessDeniedException e) {

			Log.logger.logp(Level.WARNING, "ShapeHierarchy", "parseShapeHierachy", e.getMessage());

		}

		return hierachy;
	}

	public Set<String> getParents(String id, String attributeName) {
		HierarchyStructure hierarchyStructure = hierarchyCache.getCachedHierarchyStructure();
		Set<String> parents = null;
		if (hierarchyStructure != null) {
			// The key is built as attributeName@id to match the full left-hand text stored at
			// parse time.
			String newKey = attributeName + SPLITER + id;
			parents = hierarchyStructure.parentsPool.get(newKey);
		}
		return parents;
	}

	public Set<String> getChildren(String id, String attributeName) {
		HierarchyStructure hierarchyStructure = hierarchyCache.getCachedHierarchyStructure();
		Set<String> children = null;
		if (hierarchyStructure != null) {
			String newKey = attributeName + SPLITER + id;
			// Reads childrenPool, so the result is the set of left-hand entries of lines whose
			// right-hand side is attributeName@id.
			children = hierarchyStructure.childrenPool.get(newKey);
		}
		return children;
	}

	public List<String> getChildParentPairForType(String key) {
		HierarchyStructure hierarchyStructure = hierarchyCache.getCachedHierarchyStructure();
		List<String> pairs = null;
		if (hierarchyStructure != null) {
			// The key must be exactly "ParentType:ChildType"; each list entry is
			// "parentValue:childValue".
			pairs = hierarchyStructure.typedPair.get(key);
		}
		return pairs;
	}

	public Set<String> getChildParentKeys() {
		HierarchyStructure hierarchyStructure = hierarchyCache.getCachedHierarchyStructure();
		Set<String> keys = null;
		if (hierarchyStructure != null) {
			// A live key view of the cached map, not a copy.
			keys = hierarchyStructure.typedPair.keySet();
		}
		return keys;
	}
}
