package com.ralrerix.web.objects;

import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;

/**
 * Extends {@link com.ralrerix.utils.cache.CacheBase} for use with cache objects that can be dependent upon a specific session.
 *
 */
public abstract class SessionCacheBase extends CacheBase {
	/**
	 * -1 is always passed as the fourth CacheBase argument by these constructors.
	 */
	protected SessionCacheBase(String cacheName, boolean exactMatch, int defaultMaximumSize, String fileNamePrefix) {
		super(cacheName, exactMatch, defaultMaximumSize, -1, fileNamePrefix);
	}

	protected SessionCacheBase(String cacheName, boolean exactMatch, int defaultMaximumSize) {
		super(cacheName, exactMatch, defaultMaximumSize, -1);
	}

	protected SessionCacheBase(String cacheName, boolean exactMatch, String fileNamePrefix) {
		// -2 is the maximum size used when the caller gives none.
		this(cacheName, exactMatch, -2, fileNamePrefix);
	}

	protected SessionCacheBase(String cacheName, boolean exactMatch) {
		this(cacheName, exactMatch, -2);
	}

	protected SessionCacheBase(String cacheName, String fileNamePrefix) {
		this(cacheName, true, fileNamePrefix);
	}

	protected SessionCacheBase(String cacheName) {
		this(cacheName, true);
	}

	/**
	 * @param hint a cache hint that defaults to a WebIServerSession.
	 * @return the key used for this session if so.
	 */
	protected Object getKey(CacheHint hint) throws CacheException {
		// Only a WebIServerSession hint yields a key; any other hint throws CacheException.
		if ( hint instanceof WebIServerSession ) {
			try {
				return WebIServerSessionProxyFactory.getCacheKey((WebIServerSession) hint);
			} catch (WebObjectsException e) {
				throw new CacheException(e);
			}
		}
		throw new CacheException("Hint does not implement WebIServerSesssion: " + hint);
	}

	/**
	 * The cache can only be updated for sessions of metadata users.
	 */
	protected boolean canUpdate(CacheHint hint) throws CacheException {
		// Only metadata users may update; this casts the hint, so a non-session hint that passes
		// the base check throws ClassCastException.
		if ( super.canUpdate(hint) ) {
			try {
				return ((WebIServerSession) hint).isMDUser();
			} catch (WebObjectsException e) {
				throw new CacheException(e);
			}
		} else {
			return false;
		}
	}

	/**
	 * Governs whether an instance of this cache that is dependent upon the
	 * hint instance passed in may be loaded from the persistent store.
	 */
	protected boolean canLoadFromPersistentStore(CacheHint hint) throws CacheException {
		return canUpdate(hint);
	}

	/**
	 * Removes the cache entry for the hint when its session is closed.
	 */
	public void onHintClose(CacheHint hint) {
		// Errors on removal are ignored so closing a session never fails because of this cache.
		try {
			remove(hint);
		} catch (CacheException e) {
			// Just skip it
		}
	}
}
