package com.ralrerix.web.app.utils.cache;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.cache.FileCacheBase;

/**
 * This cache provides a consistent interface where the key <code>hint</code> is a ResourceCacheHint.
 * Based on the key, it will either load the file contents through the file loader as a Resource obj
 * and store it in the cache, or an existing resource will be used from the cache.
 * 
 */
public class ResourceCache extends FileCacheBase {
	private  static final String CLASS_NAME = "com.ralrerix.web.app.utils.cache.ResourceCache";
	
	private FileLoader _fileLoader = FileLoader.getInstance();

	/**
	 * Constructor.
	 */
	ResourceCache() {
		super("res");
	}

	/**
	 * Mutator method for the resource locator. This property provides an abstraction to load objects.
	 * This was deprecated from ResouceCacheManager.
	 */
	@Deprecated
	void setFileLoader(FileLoader loader) {
		_fileLoader = loader;
	}

	/**
	 * Accessor method for the resource locator. This was deprecated from ResourceCacheManager.
	 */
	@Deprecated
	FileLoader getFileLoader() {
		return _fileLoader;
	}

	/**
	 * Loads the cache with an object.
	 * 
	 * @param iHint CacheHint that describes the content.
	 *            CacheHint must be castable to ResourceCacheHint.
	 * @return Object of Resource.
	 */
	protected Object doLoad(CacheHint iHint) throws CacheException {
		// The cast throws ClassCastException for any hint that is not a ResourceCacheHint, so only
		// this package's hints may reach this cache.
		ResourceCacheHint hint = (ResourceCacheHint) iHint;
		
		// Contents are read through the current loader on every miss; replacing the loader does
		// not refresh entries already cached.
		Resource res = new Resource(getFileLoader().getFileContents((hint).getPath(),hint.getEncode()));
		
		return res;
	}

	/**
	 * Returns the hint itself as the cache key.
	 * 
	 * @param iHint CacheHint that describes the content.
	 */
	protected Object getKey(CacheHint iHint) {
		// The hint object is the key, so lookups rely on ResourceCacheHint equality, which
		// compares the combined path, encoding and locale string.
		return iHint;
	}

	 
	
	/**
	 * returns the path to the resource
	 * @param iHint CacheHint that must be castable to ResourceCacheHint.
	 * @return the path of the resource.
	 */
	protected String getPath(CacheHint iHint) {
		ResourceCacheHint hint = (ResourceCacheHint) iHint;
		
		return hint.getPath();
	}	
	
}
