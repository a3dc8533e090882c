package com.ralrerix.web.platform;

import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.cache.SimpleHint;

/**
 * The RandomNumberMap collection stores the mappings between random
 * numbers (strings) and associated values, and is kept as a single
 * shared instance.
 *
 *
 */
public class RandomNumberMap extends CacheBase {

	/**
	 * Singleton instance
	 */
	private static final RandomNumberMap instance = new RandomNumberMap();
	
	/**
	 * Private constructor
	 */
	private RandomNumberMap () {
		// The cache is named "randNumMap"; the other three arguments are passed through to
		// CacheBase unchanged.
		super(
			"randNumMap",
			false,
			-2,
			-3);
	}
	
	/**
	 * Returns the singleton instance of this class.
	 *  
	 * @return the singleton
	 */
	public static RandomNumberMap getInstance () {
		return instance;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.utils.cache.CacheBase#getKey(com.ralrerix.utils.cache.CacheHint)
	 */
	protected Object getKey (CacheHint hint) throws CacheException {
		// The hint itself is the key, so lookups rely on SimpleHint instances built from equal
		// strings matching each other.
		return hint;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.utils.cache.CacheBase#load(com.ralrerix.utils.cache.CacheHint)
	 */
	protected Object load (CacheHint hint) throws CacheException {
		// Nothing is ever loaded on a miss, so a random number is only present after put.
		return null;
	}

	/**
	 * Indicates if this collection contains a mapping for the
	 * specified random number.
	 * 
	 * @param randomNumber the random number to test
	 * @return <code>true</code> if a mapping exists; <code>false</code> otherwise
	 */
	public boolean contains (String randomNumber) {
		try {
			// A null stored value is indistinguishable from no mapping and reports false.
			return (super.get(new SimpleHint(randomNumber)) != null);
		} catch (CacheException ce) {
			// Cache failures are treated as absence, so callers never see a CacheException.
			return false;
		}
	}
	
	/**
	 * Deletes the specified random number from the map.  If there is
	 * no mapping from that number, then no action is taken
	 * 
	 * @param randomNumber a random number to delete
	 */
	public void delete (String randomNumber) {
		try {
			super.delete(new SimpleHint(randomNumber));
		} catch (CacheException ce) {
			// no-op
		}
	}
	
	/**
	 * Stores a mapping between a random number and a value.
	 * 
	 * @param randomNumber the random number to store
	 * @param tokenNumber the corresponding value to store
	 */
	public void put (String randomNumber, Object tokenNumber) {
		try {
			// A failed store is silently dropped; a later contains call will then return false.
			super.put(new SimpleHint(randomNumber), tokenNumber);
		} catch (CacheException ce) {
			// no-op
		}
	}
}
