package com.ralrerix.web.preferences;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.concurrent.ReadWriteLock;
import com.ralrerix.utils.concurrent.ReadWriteLockFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Map-like access to preference values, backed by a map of preference
 * definitions keyed by name and guarded by a read-write lock.
 */
final class PreferenceDefinitionWrapper implements PrefValues {

	/**
	 * The argument is only checked for null and is not kept.
	 */
	PreferenceDefinitionWrapper(CachePref preference)
	throws IllegalArgumentException {
		if (preference == null) {
			throw new IllegalArgumentException("PreferenceDefinitionWrapper.<init> CachePref cannot be null");
		}
	}
	
	public Object get(Object key) {
		try {
			_lock.readLock().acquire();
			try {
				PreferenceDefinitionImpl def = 
					(PreferenceDefinitionImpl)getDefinition(key);
				// getDefinition may create and store a new definition, so a read can add an entry;
				// this runs under the read lock, which the write lock inside getDefinition must
				// then wait on.
				return def.getValue();
			}
			finally {
				_lock.readLock().release();
			}
		}
		catch (InterruptedException e) {
			throw new MSTRUncheckedException(e);
		}
	}

	public Object put(Object key, Object value) {
		Object oldValue = null;
		
		try {
			_lock.writeLock().acquire();
			try {
				PreferenceDefinitionImpl def = getDefinitionNoSync(key);
				oldValue= def.getValue();
				// Values must be Strings; any other type throws ClassCastException.
				def.setValue((String)value);						
			}
			finally {
				_lock.writeLock().release();
			}   	
		}
		catch (InterruptedException e) {
			throw new MSTRUncheckedException(e);
		}
		
		return oldValue;
	}

	public void putAll(Map map) {
		try {
			_lock.writeLock().acquire();
			try {
				// Entries are applied one by one while the write lock is held; a bad entry stops
				// the loop, and the entries already applied stay.
				for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
					Map.Entry entry = (Map.Entry)iter.next();
					PreferenceDefinitionImpl def = getDefinitionNoSync(entry.getKey());
					def.setValue((String)entry.getValue());
				}			
			}
			finally {
				_lock.writeLock().release();
			}   
			
		}
		catch (InterruptedException e) {
			throw new MSTRUncheckedException(e);
		}		
	}
	
	public Object remove(Object key) {
		try {
			_lock.writeLock().acquire();
			try {
				PreferenceDefinitionImpl def = (PreferenceDefinitionImpl)	
					_definitions.remove(key);
				return def;
			}
			finally {
				_lock.writeLock().release();
			}   
			
		}
		catch (InterruptedException e) {
			throw new MSTRUncheckedException(e);
		}	
	}

	public Set keySet() {
		try {
			_lock.readLock().acquire();
			try {
				// The view is still backed by the map, so later changes show through after the
				// lock is released.
				return Collections.unmodifiableSet(_definitions.keySet());
			}
			finally {
				_lock.readLock().release();
			}
		}
		catch (InterruptedException e) {
			throw new MSTRUncheckedException(e);
		}		
  	}

	public void clear() {
		try {
			_lock.writeLock().acquire();
			try {
				_definitions.clear();
			}
			finally {
				_lock.writeLock().release();
			}   
			
		}
		catch (InterruptedException e) {
			throw new MSTRUncheckedException(e);
		}	
	}
	
	/**
	 * Helper method to acquire the PreferenceDefinition of a preference,
	 * creating and storing a new one if none exists yet.
	 *
	 * @param    key    the preference name
	 *
	 * @return   the PreferenceDefinition for the key.
	 */
	PreferenceDefinitionImpl getDefinition(Object key) {
		try {
			_lock.readLock().acquire();
			PreferenceDefinitionImpl def = null;
			try {
				def = findDefinition(key);
			}
			finally {
				_lock.readLock().release();
			}
			// The read lock is released before the write lock is taken, so another thread can add
			// the key in between; the second lookup below covers that.
			if (def == null) {
				// open the lock for writing definitions
				_lock.writeLock().acquire();
				try {
					// check again, another thread may have created it meanwhile
					def = findDefinition(key);
					if (def == null) { 	
						def = createDefinition(key);
						_definitions.put(key, def);				
					}
				}
				finally {
					_lock.writeLock().release();
				}
			}	
			return def;
		}
		catch (InterruptedException e) {
			throw new MSTRUncheckedException(e);
		}	
	}

	/**
	 * Same as getDefinition, for callers already holding the write lock.
	 */
	private PreferenceDefinitionImpl getDefinitionNoSync(Object key) {
		PreferenceDefinitionImpl def = null;
		
		if  ((def = findDefinition(key)) == null) { 	
			// The caller must already hold the write lock.
			def = createDefinition(key);
			_definitions.put(key, def);
		}
		
		return def;
	}

	private PreferenceDefinitionImpl findDefinition(Object key) {
		return (PreferenceDefinitionImpl)_definitions.get(key);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		try {
			_lock.readLock().acquire();
			try {
				return _definitions.toString();
			}
			finally {
				_lock.readLock().release();
			}
		}
		catch (InterruptedException e) {
			throw new MSTRUncheckedException(e);
		}
	}

//////////////////////////////////////////////////////////////////////////////
/////// ---------------------------------------------------------------- /////////
/////// P R I V A T E _ M E T H O D S /////////
/////// ---------------------------------------------------------------- /////////
//////////////////////////////////////////////////////////////////////////////

	private PreferenceDefinitionImpl createDefinition(Object key)
	throws IllegalArgumentException {
			try {
				return createDefinition(key, null);
			}
	    catch (ClassNotFoundException e) {/*ignore*/}
			catch (ClassCastException e) {/*ignore*/}
			catch (IllegalAccessException e) {/*ignore*/}
	    catch (InstantiationException e) {/*ignore*/}
			// Class-loading failures give null, which the callers then store in the map.
			return null;
	}


	private PreferenceDefinitionImpl createDefinition(Object key, String classname)
		throws IllegalArgumentException,
			ClassNotFoundException,
			ClassCastException,
	    IllegalAccessException,
	    InstantiationException {

		// A null or empty name throws IllegalArgumentException, so reading or writing a blank key
		// fails.
		if (key == null || "".equals(key))
		    throw new IllegalArgumentException(
		        "createDefinition(Object, String) name cannot be empty");
		
		PreferenceDefinitionImpl prefDef = (classname == null || "".equals(classname))
			? new PreferenceDefinitionImpl() 
			: (PreferenceDefinitionImpl)ReflectionHelper.newInstance(classname);
		prefDef.setName((String)key);
		prefDef.setDescription("");
		
		return prefDef;
	}


//////////////////////////////////////////////////////////////////////////////
/////// ----------------------------------------------------------////////////
/////// I V A R I A B L E S ////////
/////// ----------------------------------------------------------////////////
//////////////////////////////////////////////////////////////////////////////

	/**
	 * Name to preference definitions map. By using this structure, only one set of
	 * getters and setters is necessary to access preferences.
	 */
	private Map _definitions = new HashMap();

	/**
	 * Read-write lock guarding the definitions map.
	 */
	private ReadWriteLock _lock = 
	    ReadWriteLockFactory.getInstance().createLock();

}
