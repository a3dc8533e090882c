package com.ralrerix.web.app.utils.cache;

import com.ralrerix.utils.cache.SimpleHint;
import com.ralrerix.utils.log.Level;

/**
 * A cache hint identifying a resource by path, encoding and locale.
 * 
 */
public class ResourceCacheHint extends SimpleHint {
	private final static String CLASS_NAME = "com.ralrerix.web.app.utils.cache.ResourceCacheHint";

	private String _path;
	
	@Deprecated
	protected String _encode = "";
	
	@Deprecated
	protected String _localeID = "";
	
	/**
	 * Creates a ResourceCacheHint with the specified path and encoding.
	 * 
	 * @param path the path to the resource.
	 * @param encode the encoding of the resource.
	 */
	protected ResourceCacheHint(String path, String encode) {
		this(path, encode, "");
	}
	
	/**
	 * Creates a ResourceCacheHint with the specified
	 * path, encoding and locale for internationalization.
	 * @param path the path to the resource; required.
	 */
	@Deprecated
	protected ResourceCacheHint(String path, String encode, String localeID) {
		// The key string is built before the null check, so a null path would give "null::..."
		// here but the constructor still throws below.
		super(path + "::" + encode + "::" + localeID);
		// Path is required because the cache reads the file by path on a miss.
		if(path == null) {
			IllegalArgumentException ex = new IllegalArgumentException("The path to the resource is required.");
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "<init>", "EXCEPTION", ex);		
			throw ex;
		}
		
		_path = path;
		_encode = encode;
		_localeID = localeID;
	}	
	
	protected ResourceCacheHint(String path) {
		// A null encoding becomes part of the key as "null", so it names a different entry than
		// the empty default encoding.
		this(path,null);
	}

	protected String getPath() {
		return _path;
	}

	public String getEncode() {
		return _encode;
	}
	
	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}	

}
