/*
 * Maps preference names to PreferenceDefinitionImpl objects and exposes each definition's value
 * string as the map value. One read-write lock guards only the map; each definition is treated as
 * atomic. Lookups never miss: get, put and putAll create and store a plain definition with an
 * empty description for any unknown key, so even reading a key grows the map. getDefinition does
 * this with its own read-then-write locking, while getDefinitionNoSync expects the caller to
 * already hold the write lock.
 */
package com.ralrerix.web.preferences;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.concurrent.ReadWriteLock;
import com.ralrerix.utils.concurrent.ReadWriteLockFactory;
import com.ralrerix.utils.log.Level;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Thread safe implementation of a map that transform type generic PreferenceDefinitionImpl into string.
 */
final class PreferenceDefinitionWrapper implements PrefValues
{
    /**
     * Actual data. Note that this is not thread safe, thread safety is offered by the wrapper itself.
     */
    private Map _definitions;
    
    /** 
     * This lock aims to protect the map contents, not the definition content. 
     * Definition is considered atomic for the sake of this wrapper.
     * */
    private ReadWriteLock _lock;
    
    /**
     * Here is where the storage is actually initialized.
     * @param precache type specific precache
     * @throws IllegalArgumentException if precache is null
     */
    PreferenceDefinitionWrapper(CachePref precache) throws IllegalArgumentException
    {
        super();
        // Unsynchronized HashMap; every access below must happen while _lock is held.
        _definitions = new HashMap();
        _lock = ReadWriteLockFactory.getInstance().createLock();
        // The check runs after the fields are set, and precache is not stored; it only has to be
        // non-null.
        if(precache == null) {
        	throw new IllegalArgumentException("PreferenceDefinitionWrapper.<init> CachePref cannot be null");
        }
    }

    /**
     * @see java.util.Map#get(java.lang.Object)
     */
    @Override
    public Object get(Object key)
    {
        try
        {
            // acquire sits outside the inner try, so if it is interrupted the finally never
            // releases a lock that was not obtained.
            _lock.readLock().acquire();
            try
            {
                // getDefinition does its own locking and creates and stores a definition for an
                // unknown key, so reading an unknown name adds it to the map.
                PreferenceDefinitionImpl def = getDefinition(key);
                // The empty string covers a null definition, which the map holds for a non-String
                // key (see createDefinition).
                return (def!=null ? def.getValue() : "");
            }
            finally
            {
                _lock.readLock().release();
            }
        }
        catch (InterruptedException e)
        {
        	// Restores the interrupt flag before wrapping in an unchecked exception, so callers
        	// further up can still see the interruption.
        	Thread.currentThread().interrupt();
        	Log.logger.logp(Level.SEVERE, this.getClass().getName(), "get", "EXCEPTION", e);
            throw new MSTRUncheckedException(e);
        }
    }

    /**
     * @see java.util.Map#put(java.lang.Object, java.lang.Object)
     */
    @Override
    public Object put(Object key, Object value)
    {
        try
        {
            // Write lock, because the lookup below may insert a new definition.
            _lock.writeLock().acquire();
            try
            {
                // NoSync variant, because the write lock is already held here.
                PreferenceDefinition def = getDefinitionNoSync(key);
                Object result = null;
                if(def!=null) {
                    def.getValue();
                    // The cast expects a String; any other value type throws ClassCastException,
                    // and the finally still releases the lock.
                    def.setValue((String)value);
                }
                // Always null, not the previous value as Map.put returns.
                return result;
            }finally{
                _lock.writeLock().release();
            }
        }
        catch (InterruptedException e)
        {
        	Thread.currentThread().interrupt();
        	Log.logger.logp(Level.SEVERE, this.getClass().getName(), "put", "EXCEPTION", e);
            throw new MSTRUncheckedException(e);
        }
    }

    /**
     * @see java.util.Map#putAll(java.util.Map)
     */
    @Override
    public void putAll(Map map)
    {
        try
        {
            _lock.writeLock().acquire();
            try
            {
                // All entries are applied under one hold of the write lock, so readers never see a
                // half-applied batch; unknown keys are created just as in put.
                for(Iterator i = map.entrySet().iterator(); i.hasNext();){
                    Map.Entry e = (Map.Entry) i.next();
                    PreferenceDefinition def = getDefinitionNoSync(e.getKey());
                    if(def!=null) {
                        def.setValue((String)e.getValue());
                    }
                }
            }finally{
                _lock.writeLock().release();
            }
        }
        catch (InterruptedException e)
        {
        	Thread.currentThread().interrupt();
        	Log.logger.logp(Level.SEVERE, this.getClass().getName(), "putAll", "EXCEPTION", e);
            throw new MSTRUncheckedException(e);
        }
    }

    /**
     * @see java.util.Map#remove(java.lang.Object)
     */
    @Override
    public Object remove(Object key)
    {
        try
        {
            _lock.writeLock().acquire();
            try
            {
                // Returns the removed PreferenceDefinitionImpl itself, not its value string as get
                // would.
                return _definitions.remove(key);
            }finally{
                _lock.writeLock().release();
            }
        }
        catch (InterruptedException e)
        {
        	Thread.currentThread().interrupt();
        	Log.logger.logp(Level.SEVERE, this.getClass().getName(), "remove", "EXCEPTION", e);
            throw new MSTRUncheckedException(e);
        }
    }

    /**
     * @see java.util.Map#keySet()
     */
    @Override
    public Set keySet()
    {
        try
        {
            _lock.readLock().acquire();
            try
            {
                // The unmodifiable wrapper blocks changes through the returned set; it is a view
                // of the map, not a copy.
                return Collections.unmodifiableSet(_definitions.keySet());
            }finally{
                _lock.readLock().release();
            }
        }
        catch (InterruptedException e)
        {
        	Thread.currentThread().interrupt();
        	Log.logger.logp(Level.SEVERE, this.getClass().getName(), "keySet", "EXCEPTION", e);
            throw new MSTRUncheckedException(e);
        }
    }

    /**
     * @see java.util.Map#clear()
     */
    @Override
    public void clear()
    {
        try
        {
            _lock.writeLock().acquire();
            try
            {
                // Drops all definitions; later lookups recreate them as plain definitions with
                // empty descriptions.
                _definitions.clear();
            }finally{
                _lock.writeLock().release();
            }
        }
        catch (InterruptedException e)
        {
        	Thread.currentThread().interrupt();
        	Log.logger.logp(Level.SEVERE, this.getClass().getName(), "clear", "EXCEPTION", e);
            throw new MSTRUncheckedException(e);
        }
    }
    
    /**
     * Returns the definition for the given key, creating and storing it
     * under the write lock if it does not exist yet.
     * @param key
     * @return the definition
     */
    PreferenceDefinitionImpl getDefinition(Object key)
    {
        try{
            // First pass under the shared read lock, so the common hit case needs no exclusive
            // lock.
            _lock.readLock().acquire();
            PreferenceDefinitionImpl definition;
            try{
                definition = findDefinition(key);
            }finally{
                _lock.readLock().release();
            }
            // Miss: the read lock is already released, and only then is the write lock taken.
            if(definition==null){
                _lock.writeLock().acquire();
                try{
                    // Re-check under the write lock, because another thread may have inserted the
                    // key between the two locks; without it a second definition could replace the
                    // first.
                    definition = findDefinition(key);
                    if(definition==null){
                        definition = createDefinition(key);
                        _definitions.put(key, definition);
                    }
                }finally{
                    _lock.writeLock().release();
                }
            }
            return definition;
        }catch(InterruptedException e){
            Thread.currentThread().interrupt();
            Log.logger.logp(Level.SEVERE, this.getClass().getName(), "getDefinition", "EXCEPTION", e);
            throw new MSTRUncheckedException(e);
        }
    }
    
    /*
     * This method should only be invoked from a locked context
     */
    private PreferenceDefinitionImpl getDefinitionNoSync(Object key){
        // Same create-on-miss as getDefinition, but without locking.
        PreferenceDefinitionImpl definition = findDefinition(key);
        if(definition==null){
            definition = createDefinition(key);
            _definitions.put(key, definition);
        }
        return definition;
    }
    
    private PreferenceDefinitionImpl findDefinition(Object key){
        return (PreferenceDefinitionImpl) _definitions.get(key);
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        try{
            _lock.readLock().acquire();
            try{
                return _definitions.toString();
            }finally{
                _lock.readLock().release();
            }
        }catch(InterruptedException e){
            Thread.currentThread().interrupt();
            Log.logger.logp(Level.SEVERE, this.getClass().getName(), "toString", "EXCEPTION", e);
            throw new MSTRUncheckedException(e);
        }
    }
    
    private PreferenceDefinitionImpl createDefinition(Object key) throws IllegalArgumentException
    {
    	// The type is always null, so the plain PreferenceDefinitionImpl is built and the
    	// reflection exceptions cannot arise; the empty catches only meet the checked signature.
    	// IllegalArgumentException for a null or empty key is not caught and reaches the caller.
    	PreferenceDefinitionImpl definition = null;
    	try {
			definition = createDefinition(key, null);
		} catch (ClassNotFoundException e) {
		} catch (ClassCastException e) {
		} catch (IllegalAccessException e) {
		} catch (InstantiationException e) {
		}
    	return definition;
    }

    /**
     * Create a definition for the given name.
     * @param key the property name for the definition.
     * @param defType the java class name for the definition
     * @return the definition for the given name.
     * @throws IllegalArgumentException
     * @throws ClassNotFoundException
     * @throws ClassCastException
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    private PreferenceDefinitionImpl createDefinition(Object key, String defType) throws IllegalArgumentException,
					ClassNotFoundException, ClassCastException, IllegalAccessException, InstantiationException
	{
		PreferenceDefinitionImpl definition = null;
		
		// Rejects null and the empty string; a non-String key passes this check.
		if (key == null || "".equals(key)) {
			throw new IllegalArgumentException("createDefinition(Object, String) name cannot be empty");
		}
		
		if(defType == null || "".equals(defType)){
			definition  = new PreferenceDefinitionImpl();
		}else{
			// The result is cast, so a class not derived from PreferenceDefinitionImpl throws
			// ClassCastException.
			definition = (PreferenceDefinitionImpl) ReflectionHelper.newInstance(defType);
		}

		// A non-String key such as an Integer throws ClassCastException here. The one-argument
		// createDefinition swallows it, so the map stores null for that key and get returns the
		// empty string.
		definition.setName((String)key);
		// Name and description are the only fields set; the value and everything else keep the
		// no-argument constructor's state.
		definition.setDescription("");
		return definition;
	}
}
