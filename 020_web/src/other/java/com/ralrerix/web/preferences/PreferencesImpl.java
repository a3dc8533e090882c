package com.ralrerix.web.preferences;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.concurrent.ReadWriteLock;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

abstract class PreferencesImpl implements Preferences, Cloneable {

	final private String CLASSNAME = getClass().getName();
	private PreferenceLevels enumeration;
	PreferenceDefinitionsMap defs;
	private Map<String, String> validationPhase;
	private PreferenceLevel validationLevel;
	private PreferencesPropagation propagationRules = new PreferencesPropagation(this);
	CacheHint hint;
	
    private static final PreferencesMapClearVisitor PMV_CLEAR = new PreferencesMapClearVisitor();

	PreferencesImpl(CacheHint hint, PreferenceLevels l, PreferenceDefinitionsMap d) throws MSTRUncheckedException {
		// A missing definitions map fails at construction, so defs is never null afterwards.
		if (d == null) {
			throw new MSTRUncheckedException("PreferenceDefinitionsMap not initialized");
		}
		this.hint = hint;
		defs = d;
		enumeration = l;
	}
	/**
	 * Save the dirty preference maps of this set of preferences. If anything
	 * was saved, the dirty preference maps of all dependent preferences are
	 * saved as well.
	 *
	 * @throws PreferencesException if there is an error saving.
	 */
    @SuppressWarnings("unchecked")
	public void save() throws PreferencesException {
		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.logp(Level.FINE, getClass().getName(), 
							"save", "ENTRY");
		try {
			// A read lock is enough here because saving changes no values held by this object.
			getLock().readLock().acquire();
			boolean isSuccess = false;
			try {
				// Dependents are saved only if this set saved at least one map; a dependent's own
				// result is ignored.
				isSuccess = savePreferenceMaps(this);
				if (isSuccess){
					for (int i=0; i<this.getEnumPreferenceLevels().getLevels().length; i++){
						PreferenceLevel level = this.getEnumPreferenceLevels().getLevels()[i];
						DependentPreferences dependents = getPropagationRules().getDependentPreferences(level);
						if (dependents != null){
							if (dependents.getPreferences() != null){
								PreferencesImpl[] dependentProfiles = dependents.getPreferences();
								for (int j = 0; j < dependentProfiles.length; j++){
									savePreferenceMaps(dependentProfiles[j]);					
								}
							}
						}
					}
				}

			} finally {
				getLock().readLock().release();
			}
		} catch (InterruptedException e) {
			throw new MSTRUncheckedException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, getClass().getName(), 
								"save", "RETURN");
			}
		}
	}

	abstract ReadWriteLock getLock();

	/**
	 * Get value contained in given preference. If the preference
	 * does not have a value set for this particular set of preferences
	 * it will look in any parent and if not found will return the
	 * preference default.
	 *
	 * @param name The preference name
	 *
	 * @return The string value of the preference, or null if undefined.
	 */
	public String getValue(String name) {
		return getValueFrom(name, null);
	}
	/**
	 * Get value contained in given preference. If the preference
	 * does not have a value set for this particular set of preferences
	 * it will look in any parent and if not found will return the
	 * preference default.
	 *
	 * @param name The preference identifier
	 * @param defaultValue A default value to supply if the preference is undefined.
	 *
	 * @return The string value of the preference.
	 */
	public String getValue(String name, String defaultValue) {
		String value = getValue(name);
		// Null covers both an unknown name and an unset value with a null default.
		if (value==null)
			return defaultValue;
		return value;
	}
	/**
	 * Get integer value contained in given preference. If the preference
	 * does not have a value set for this particular set of preferences
	 * it will look in any parent and if not found will return the
	 * preference default.
	 *
	 * @param name The preference identifier
	 * @param defaultValue A default value to supply if the preference is undefined.
	 *
	 * @return The int value of the preference.
	 */
	public int getIntValue(String name, int defaultValue) {
		String value = getValue(name);
		if (value==null)
			return defaultValue;
		try {
			return Integer.parseInt(value);
		} catch ( NumberFormatException nfe ) {
			if ( Log.logger.isLoggable(Level.WARNING) )
				Log.logger.logp(Level.WARNING, getClass().getName(),
						  "getIntValue", "EXCEPTION", nfe);
			return defaultValue;
		}
	}
	/**
	 * Set value contained in given preference.
	 *
	 * @param name The preference identifier
	 * @param value Value to set preference to. A null value will clear the
	 * value from this particular scope, so any parent scoped value will be seen.
	 *
	 * @throws PreferencesException 
	 */
	public void setValue(String name, String value) throws PreferencesException {
		setValue(name, (PreferenceLevel)null, value);
	}
	/**
     * Get value of the given preference. Use <code>getValue</code> to get the value
     * after resolving possible parent values. This can be used in the  validation
     * process (see {@link PreferenceDefinition.validate PreferenceDefinition.validate})
     * to correctly evaluate values when dealing with multiple values being set at same time.
     *
     * @param name The preference identifier
     * @param level The preference level to locate value in
     * 
     * @return The value of the preference.
     */
    public String getValueAt(String name, PreferenceLevel level) {
        String value = null;
        PreferenceDefinitionImpl pdi = defs.getDefinition(name);
        
        try {
			getLock().readLock().acquire();
			try {
				if (pdi != null) {
				    PreferenceLevel deducedLevel = deduceScope(pdi, level);
				    
				    // Same pending-value rule as getValueFrom, but only this one level is read and
				    // parents are never consulted.
				    if (deducedLevel == validationLevel && validationPhase != null && validationPhase.containsKey(name)) {
				        value = validationPhase.get(name);
				    } else {
        				PreferencesMap pm = getPreferencesMap(deducedLevel, pdi);
        				if (pm != null) {
        					value = (String) pm.get(name);
        				} else {
        					// No map at this level means the definition default is reported as the
        					// value here.
        					value = pdi.getValue();
        				}
				    }
				}
			} finally {
				getLock().readLock().release();
			}
		} catch (InterruptedException e) {
			throw new MSTRUncheckedException(e);
		}

		return value;
    }
    
	/**
     * Helper method to simplify finding of pdi and then pm.
     * 
     * @param level
     * @param name
     * @return PreferencesMap that contains name, otherwise null.
     */
    private PreferencesMap getPreferencesMap(PreferenceLevel level, String name) {
        return getPreferencesMap(level, defs.getDefinition(name));
    }
    
    /**
     * Helper method to simplify finding of pm.
     * 
     * @param level
     * @param pdi
     * @return PreferencesMap that contains name, otherwise null.
     */
    private PreferencesMap getPreferencesMap(PreferenceLevel level, PreferenceDefinitionImpl pdi) {
       PreferencesMap pm = null;
       
       if (pdi != null) {
            pm = pdi.getPreferencesMap(level, hint);
       }

       return pm;
    }
	/**
	 * Get value contained in given preference and level.
     *
     * @param name The preference identifier
     * @param level The level to start the retrieve operation at. It will continue to look 
     * at parent levels if value not defined at this level.
     * 
     * @return The string value of the preference.
     */
    public String getValueFrom(String name, PreferenceLevel level) {
        String value = null;
        PreferenceDefinitionImpl pdi = defs.getDefinition(name);
        
        try {
			getLock().readLock().acquire();
			try {
				if (pdi != null) {
					PreferenceLevel l = deduceScope(pdi, level);
					
					while(true){
				        
    				    // At the validation level a pending value wins over the stored one, even
    				    // when it is null, because containsKey is tested rather than the value.
    				    if (l == validationLevel && validationPhase != null && validationPhase.containsKey(name)) {
    				        value = validationPhase.get(name);
    				        break;
    				    } else {
    						PreferencesMap pm = pdi.getPreferencesMap(l, hint);
    						// A null stored value counts as unset, so the walk moves on to the
    						// parent level.
    						if (pm != null && (value = (String)pm.get(name)) != null) {
        						break;
    						}
    				    }
    				    
    
    					// When there is no level enumeration, l is never advanced; a miss then
    					// keeps looping at the same level unless that level has no map and
    					// getPreferencesMap returns null for l.
    					if (getEnumPreferenceLevels() != null)
    						l = getEnumPreferenceLevels().getParent(l);
    					
    					// Reaching past the top level falls back to the definition default, so a
    					// defined preference resolves to its default rather than null.
    					if (l == null){
    						if (value == null)
    					        value = pdi.getValue();
    						break;        
    					}			
					}
				}
			} finally {
				getLock().readLock().release();
			}	
		} catch (InterruptedException e) {
			throw new MSTRUncheckedException(e);
		} catch (MSTRUncheckedException e){
			if (pdi != null){
				value = pdi.getValue();
			} else {
				throw e;
			}
		}

        return value;
    }

    public List<PreferenceAllowableValue> getAllowableValues(String strName) {
        PreferenceDefinition prefDef = getDefinition(strName);

        if ( prefDef != null ) {
           return prefDef.getAllowableValues();
        }

        return Collections.emptyList();
    }
    
    /**
     * Set value contained in given preference and level.
	 *
	 * @param name The preference identifier
     * @param level The preference level where value is to be set
     * @param value Value to set preference to. A null value will clear the
     * value from this particular scope, so any parent scoped value will be seen.
     * @param subjectInBCBC 
     *
     * @throws PreferencesException 
     */
    public void setValue(String name, PreferenceLevel level, String value, Object subjectInBCBC) throws PreferencesException {
		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.entering(getClass().getName(), "setValue",
					new Object[] {name, level, value});
		try {
			getLock().writeLock().acquire();
			try {
                setValue(level, subjectInBCBC, name, value);
			} finally {
				getLock().writeLock().release();
			}
		} catch (InterruptedException e) {
			throw new MSTRUncheckedException(e);
		} finally {
			if ( Log.logger.isLoggable(Level.FINE) )
				Log.logger.exiting(getClass().getName(), "setValue");
		}
    }
    
	/**
     * Set value contained in given preference and level.
	 *
	 * @param name The preference identifier
     * @param level The preference level where value is to be set
     * @param value Value to set preference to. A null value will clear the
     * value from this particular scope, so any parent scoped value will be seen.
     *
     * @throws PreferencesException 
     */
    public void setValue(String name, PreferenceLevel level, String value) throws PreferencesException {
        this.setValue(name, level, value, null);
    }


    public void setValues(PreferenceLevel level, Map mapValues, Object subjectInBCBC) throws PreferencesException {
    	if ( Log.logger.isLoggable(Level.FINE) )
    		Log.logger.entering(CLASSNAME, "setValues", 
    							new Object[] {level, mapValues});
		try {
			getLock().writeLock().acquire();
			try {
				// The whole map is validated before anything is written, so one bad entry leaves
				// every value unchanged; the caller's map receives the validated values.
				validateWithoutLocking(level, mapValues, subjectInBCBC);
				
    	        for (Iterator it = mapValues.entrySet().iterator(); it.hasNext(); ) {
    	            Map.Entry entry = (Map.Entry)it.next();
    	            setValue(level, (String)entry.getKey(), (String)entry.getValue());
    	        }	
			} finally {
				getLock().writeLock().release();
			}
		} catch (InterruptedException e) {
			throw new MSTRUncheckedException(e);
		} finally {
			if ( Log.logger.isLoggable(Level.FINE) )
				Log.logger.exiting(getClass().getName(), "setValues");
		}
    }

    /**
     * Order matters: scope is deduced first, the value is validated (and may be rewritten) next,
     * and only the validated value is stored and pushed to dependents. Unknown names are ignored
     * without error.
     */
    private void setValue(PreferenceLevel level, Object subjectInBCBC, String name, String value) throws PreferencesException{
 	    PreferenceDefinitionImpl pdi = defs.getDefinition(name);
        
        if (pdi != null) {
            level = deduceScope(pdi, level);
            value = validateWithoutLocking(pdi, level, value, subjectInBCBC);
            setValueAndPropagateModification(pdi, level, value, subjectInBCBC);
            setDependentValue(pdi, level, value, subjectInBCBC);
        }
    }

    /**
     * Used after a bulk validation has already run, so this path stores values without validating
     * them again.
     */
    private void setValue(PreferenceLevel level, String name, String value) throws PreferencesException{
        PreferenceDefinitionImpl pdi = defs.getDefinition(name);
        
        if (pdi != null) {
            level = deduceScope(pdi, level);
            setValueAndPropagateModification(pdi, level, value, null);
            setDependentValue(pdi, level, value, null);
        }
    }

    /**
     * Reservedness of the method is to ensure that Validation level scope
     * is overridden if necessary.
     * 
     * @param pdi
     * @param level
     * @return PreferenceLevel that should be used.
     */
    PreferenceLevel deduceScope(PreferenceDefinition pdi, PreferenceLevel level) {
	    // The validation override is applied first; a level finer than the definition scope is
	    // then raised to that scope.
	    level = deduceValidationScope(level);

	    if( this.getEnumPreferenceLevels() != null )
        {
            if(this.getEnumPreferenceLevels().isOutOfScope(pdi.getScope(), level)) {
	            level = pdi.getScope();
	        }
        }    
        
	    return level;
    }
    
    /**
     * Method that validation override methods will implement to determine correct scope.
     * @param level
     * @return the level to use for validation.
     */
    abstract PreferenceLevel deduceValidationScope(PreferenceLevel level);

	/**
     * Set value of specified preferences.
	 * @see #setValue(String, String)
     * 
     */
    public void setValues(PreferenceLevel level, Map mapValues) throws PreferencesException {
        setValues(level, mapValues, null);
    }
    
	/**
     * Set value of specified preferences.
	 * @see #setValue(String, String)
     * 
     */
    public void setValues(Map mapValues) throws PreferencesException {
        setValues((PreferenceLevel)null, mapValues);
    }
    
	/**
	 * Set value contained in given preference.
	 *
	 * @param name The preference identifier
	 * @param value Value to set preference to. A null value will clear the
	 * value from this particular scope, so any parent scoped value will be seen.
	 *
	 * @throws PreferencesException 
	 */
	public void setValue(String name, String value, Object subjectInBCBC) throws PreferencesException {
		setValue(name, null, value, subjectInBCBC);
	}
	
    
    /**
     * Set value of specified preferences.
     * 
     * @throws PreferencesException 
     */
    public void setValues(Map mapValues, Object subjectInBCBC) throws PreferencesException {
        setValues(null, mapValues, subjectInBCBC);
    }
	/**
	 * Get the level at which preference was found. If not defined on
	 * this set of preferences the preference is looked for in any parents
	 * and may return a level above this set. A null level indicates the
	 * supplied preference name is not valid, or the preference is out
	 * of scope.
	 *
	 * @param name The preference identifier
	 *
	 * @return The level at which this preference was found, using starting
	 *   search at current level of this set of preferences. May return
	 *   a level higher than current level if value found at higher scope.
	 *   Will return null if preference not found or out of scope.
	 */
	public PreferenceLevel getLevel(String name) {
		PreferenceLevel retLevel = null;
		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.entering(getClass().getName(), "getLevel", 
								name);
		try {
			getLock().readLock().acquire();
			try {
				// Searches from the last (most specific) level upward, skipping levels finer than
				// the definition scope, and returns the first level that holds a non-null value.
				PreferenceLevel l = getEnumPreferenceLevels().getLast();
				PreferenceDefinitionImpl pdi = defs.getDefinition(name);
				
				if (pdi == null) return retLevel;
				
				while (l != null) {
					if (getEnumPreferenceLevels().isOutOfScope(pdi.getScope(),l)) {
						l = getEnumPreferenceLevels().getParent(l);
						continue;
					}
					PreferencesMap pm = pdi.getPreferencesMap(l, hint);
					if (pm == null || pm.get(name) == null) {
						l = getEnumPreferenceLevels().getParent(l);
						continue;
					} else {
						retLevel = l;
						break;
					}
				}
			} finally {
				getLock().readLock().release();
			}
		} catch (InterruptedException e) {
			throw new MSTRUncheckedException(e);
		} finally {
			if ( Log.logger.isLoggable(Level.FINE) )
				Log.logger.exiting(getClass().getName(), "getLevel", 
						   retLevel);
		}
		return retLevel;
		
	}
	/**
	 * Clear preferences at specific level. This calls
	 * the underlying visitor's function to do the actual clearing.
     *
     * @param level The preference level to clear
	 */
	public void clear(final PreferenceLevel level) {
		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.logp(Level.FINE, getClass().getName(),
							"clear", "ENTRY", level);
		try {
			getLock().writeLock().acquire();
			try {
			    try {
					// The level is passed to the visitor walk, so only maps at that level are
					// cleared.
					defs.visit(PMV_CLEAR, hint, level);
				} catch (PreferencesException e) {
					// Visitor does not throw exception, just declare that it can
				}
			} finally {
				getLock().writeLock().release();
			}
		} catch (InterruptedException e) {
			throw new MSTRUncheckedException(e);
		} finally {
			if ( Log.logger.isLoggable(Level.FINE) )
				Log.logger.logp(Level.FINE, getClass().getName(),
								"clear", "RETURN");
		}
	}
	/**
	 * Clear all preferences within this collection of preferences at the
	 * current validation level, or at the last level if none is set.
	 */
	public void clear() {
		// Uses the current validation level while a validation is running, otherwise the last
		// level.
		clear(this.getLevel());
	}
	/**
	 * Returns the enumeration list of levels in the preferences for this user
	 * 
	 * @return list of preference levels for this user
	 */
	public PreferenceLevels getEnumPreferenceLevels(){
		return enumeration;
	}
	/**
	 * List all preferences contained in collection. This includes
	 * all preferences found scanning up through parent collections
	 * of preferences and including all defaulted preferences.
	 *
	 * @return list of preferences.
	 */
	public Enumeration listNames() {
		Set st = new HashSet();
		// For enumerations, must just sum up the keys and worry
		// about duplicates
	    if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.entering(
				getClass().getName(), "listNames");
		try {
			getLock().readLock().acquire();
			try {
				// defs keys are already unique; the set gives a snapshot, so the enumeration does
				// not change if definitions are added later.
				for (Iterator i=defs.keySet().iterator(); i.hasNext(); ) {
					st.add(i.next());
				}
				return Collections.enumeration(st);
			} finally {
				getLock().readLock().release();
			}
		} catch (InterruptedException e) {
			throw new MSTRUncheckedException(e);
		} finally {
			if ( Log.logger.isLoggable(Level.FINE) )
				Log.logger.exiting(getClass().getName(), "listNames", st);
		}
	}
	/**
	 * Are these preferences dirty? If any <code>set</code> functions
	 * happened, then they may be dirty.
	 *
	 * @return <code>true</code> if preferences are dirty.
	 *
	 * @see #save
	 */
	public boolean isDirty() {
		boolean dirty = false;
		if ( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.logp(Level.FINE, CLASSNAME, "isDirty", "ENTRY");
		}
		try {
			getLock().readLock().acquire();
			try {
				PreferencesMapDirtyVisitor pmv = new PreferencesMapDirtyVisitor();
				// The visitor stops the walk at the first dirty map.
				defs.visit(pmv, hint);
				dirty = pmv.isDirty;
			} catch (PreferencesException e) {
				// Visitor does not throw exception, just declare that it can
				// so ignore this entirely
			} finally {
				getLock().readLock().release();
			}
		} catch (InterruptedException e) {
			throw new MSTRUncheckedException(e);
		} finally {
			if ( Log.logger.isLoggable(Level.FINE) ) {
			    String[] params =
			        new String[] { String.valueOf(dirty) };
				Log.logger.logp(Level.FINE, CLASSNAME, "isDirty", 
						"RETURN", params);
			}
		}
		return dirty;
	}
	/**
	 * Does preference exist as part of our scope. This simply looks
	 * at the defined preferences for this collection, and is more
	 * efficient than calling {@link #getDefinition getDefinition} to
	 * see if there is a definition but doesn't care about the definition.
	 *
	 * @param name Name of preference. Case-sensitive.
	 *
	 * @return <code>true</code> if found.
	 */
    public boolean containsPreference(String name) {
        boolean found = false;
        if (Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp(Level.FINE, CLASSNAME, "containsPreference", 
                    "ENTRY", new String[] { name } );
        }
        try {
			getLock().readLock().acquire();
			try {
				found = defs.containsKey(name);
			} finally {
				getLock().readLock().release();
			}
		} catch (InterruptedException e) {
			throw new MSTRUncheckedException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
			    Log.logger.logp(Level.FINE, CLASSNAME, "containsPreference", "RETURN", String.valueOf(found) );
			}
		}
        return found;
    }
	/**
	 * Get definition for a preference, using their identifier.
	 *
	 * @param name The preference identifier
	 *
	 * @return The definition of the named preference, or <code>null</code>
	 *  if not found.
	 */
	public PreferenceDefinition getDefinition(String name) {
		PreferenceDefinitionImpl pd = null;
		if (Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getDefinition", 
					"ENTRY", new String[] { name } );
		}
		try {
			getLock().readLock().acquire();
			try {
				pd = defs.getDefinition(name);
			} finally {
				getLock().readLock().release();
			}
		} catch (InterruptedException e) {
			throw new MSTRUncheckedException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
			    Object[] params =
			        new Object[] { pd };
			    Log.logger.logp(Level.FINE, CLASSNAME, "getDefinition", "RETURN", params );
			}
		}
		return pd;
	}
	/**
	 * Add a new preference into the list of preferences.
	 *
	 * @param pd The preference definition
	 *
	 * @throws IllegalArgumentException if the definition is null.
	 * @exception MSTRUncheckedException if interrupted while acquiring the lock.
     */
	public void addPreference(PreferenceDefinition pd) throws PreferencesException {
		if (Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.logp(Level.FINE, CLASSNAME, "addPreference", 
					"ENTRY", new Object[] { pd } );
		}
		try {
			if (pd == null) throw new IllegalArgumentException("Parameter cannot be null");

			// Only a read lock is held while adding a definition, so concurrency for defs depends
			// on PreferenceDefinitionsMap itself.
			getLock().readLock().acquire();
			try {
				defs.addPreference(pd);
			} finally {
				getLock().readLock().release();
			}
		} catch (InterruptedException e) {
			throw new MSTRUncheckedException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
			    Log.logger.logp(Level.FINE, CLASSNAME, "addPreference", "RETURN" );
			}
		}
	}
	/**
	 * Validate preference value against definition.
	 * <p>
	 * If the supplied value fails to validate against the preference then
	 * a <code>PreferencesException</code> is thrown.
	 *
	 * @param name The preference identifier
	 * @param level The preference level where value is to be set
	 * @param value Value to validate preference against. A null value will clear the
	 * value from this particular scope, so any parent scoped value will be seen.
	 *
	 * @throws PreferencesException If any validation problems occur.
	 */
    public void validate(String name, PreferenceLevel level, String value) throws PreferencesException {
        validate(name, level, value, null);
    }

	/**
	 * Validate preference value against definition.
	 * <p>
	 * If the supplied value fails to validate against the preference then
	 * a <code>PreferencesException</code> is thrown.
	 *
	 * @param name The preference identifier
	 * @param value Value to set preference to. A null value will clear the
	 * value from this particular scope, so any parent scoped value will be seen.
	 *
	 * @throws PreferencesException If any validation problems occur.
	 */
	public void validate(String name, String value) throws PreferencesException {
		validate(name, (PreferenceLevel)null, value);
	}
	/**
     * Validate preference values against definitions.
     * <p>
     * If any of the supplied values fails validation then
     * a <code>PreferencesException</code> is thrown. The given preference level is used.
     * <p>
     * In this method, the <code>isDirty</code> function of the preferences is not
     * set.
     * 
     * @see #setValues
     * @see #validate(String, String)
     * @see #validate
     *
     * @param values A set of <code>PreferenceValue</code> values to validate.
     *   Only the Name and Value fields are used.
     *
     * @throws PreferencesException If any validation problems occur.
     * @see #validate(PreferenceLevel, Map)
     */
	public void validate(PreferenceLevel level, Map values) throws PreferencesException {
	    validate(level, values, null);
	}
    
	/**
	 * Validate preference values against definitions.
	 * <p>
	 * If any of the supplied values fails validation then
	 * a <code>PreferencesException</code> is thrown. The current query
	 * preference is used to set the preference level.
	 * <p>
	 * In this method, the <code>isDirty</code> function of the preferences is not
	 * set.
	 * 
	 * @see #setValues
	 * @see #validate(String, String)
	 * @see #validate
	 *
	 * @param values A set of <code>PreferenceValue</code> values to validate.
	 *   Only the Name and Value fields are used.
	 *
	 * @throws PreferencesException If any validation problems occur.
	 * @see #validate(PreferenceLevel, Map)
	 */
	public void validate(Map values) throws PreferencesException {
	    validate((PreferenceLevel)null, values);
	}
    
	/**
	 * Validate preference values against definitions.
	 * <p>
	 * If any of the supplied values fails validation then
	 * a <code>PreferencesException</code> is thrown. The current query
	 * preference is used to set the preference level.
	 * <p>
	 * In this method, the <code>isDirty</code> function of the preferences is not
	 * set.
	 * 
	 * @see #setValues
	 * @see #validate(String, String)
	 * @see #validate
	 *
	 * @param values A set of <code>PreferenceValue</code> values to validate.
	 *   Only the Name and Value fields are used.
	 * @param subjectInBCBC 
	 *
	 * @throws PreferencesException If any validation problems occur.
	 * @see #validate(PreferenceLevel, Map)
	 */
	public void validate(Map values, Object subjectInBCBC) throws PreferencesException {
	    validate((PreferenceLevel)null, values, subjectInBCBC);
	}

    /**
     * Validate preference value against definition.
     * <p>
     * If the supplied value fails to validate against the preference then
     * a <code>PreferencesException</code> is thrown.
     *
     * @param name The preference identifier
     * @param value Value to set preference to. A null value will clear the
     * value from this particular scope, so any parent scoped value will be seen.
     * @param subjectInBCBC 
     *
     * @throws PreferencesException If any validation problems occur.
     */
    public void validate(String name, String value, Object subjectInBCBC) throws PreferencesException {
        validate(name, null, value, subjectInBCBC);
    }
    /**
     * Validate preference value against definition.
     * <p>
     * If the supplied value fails to validate against the preference then
     * a <code>PreferencesException</code> is thrown.
     *
     * @param name The preference identifier
     * @param level The preference level where value is to be set
     * @param value Value to validate preference against. A null value will clear the
     * value from this particular scope, so any parent scoped value will be seen.
     *
     * @throws PreferencesException If any validation problems occur.
     */
    public void validate(String name, PreferenceLevel level, String value, Object subjectInBCBC) throws PreferencesException {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp(Level.FINE, CLASSNAME, "validate", 
                    "ENTRY", new Object[] { name, level, value } );
        }
        try {
            getLock().readLock().acquire();
            try {
                PreferenceDefinitionImpl pdi = defs.getDefinition(name);
                validateWithoutLocking(pdi, level, value, subjectInBCBC);
            } finally {
                getLock().readLock().release();
            }
        } catch (InterruptedException e) {
            throw new MSTRUncheckedException(e);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "validate", 
                        "RETURN" );
            }
        }
    }
    
    /**
     * Validate preference values against definitions.
     * <p>
     * If any of the supplied values fails validation then
     * a <code>PreferencesException</code> is thrown. 
     * <p>
     * In this method, the <code>isDirty</code> function of the preferences is not
     * set.
     * 
     * @see #setValues
     * @see #validate(String, String)
     * @see #validate
     *
     * @param level The preference level to validate at
     * @param values A set of <code>PreferenceValue</code> values to validate.
     *   Only the Name and Value fields are used.
     *
     * @throws PreferencesException If any validation problems occur.
     */
    public void validate(PreferenceLevel level, Map values, Object subjectInBCBC) throws PreferencesException {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp(Level.FINE, CLASSNAME, "validate", 
                    "ENTRY", new Object[] { level, values } );
        }
        try {
            getLock().writeLock().acquire(); 
            try {
                // Just operate on a copy, so the caller's map is not updated
                // with values changed during validation.
                validateWithoutLocking(level, new HashMap(values), subjectInBCBC);
            } finally {
                getLock().writeLock().release();
            }
        } catch (InterruptedException e) {
            throw new MSTRUncheckedException(e);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "validate", 
                        "RETURN" );
            }
        }
    }

	/**
	 * Setting the lower bound for propagation of level changes.  Set the 
	 * propagate change level to be the same value as the preference's  
	 * level will turn propagation of this preference off. The propagateChange
	 * level should be higher than the preference level.
	 * 
	 * @param level level of preference
	 * @param propagateChangeLevel level to which change is propagated
	 *
	 * @exception IllegalArgumentException if arguments are not valid preference levels.  
     */
	public void setPropagateChangeDepth(PreferenceLevel level, PreferenceLevel propagateChangeLevel) throws IllegalArgumentException{
		getPropagationRules().setPropagateChange(level, propagateChangeLevel);
	}
	
	/**
	 * To get the deepest level to which a value is propagated for the specified level.
	 * 
	 * @param level
	 * @return the deepest level a change at <code>level</code> is propagated to.
	 */
	public PreferenceLevel getPropagateChangeDepth(PreferenceLevel level){
		return getPropagationRules().getPropagateChange(level);
	}
	
	/**
	 * Clear preferences defined by a list containing the names of preferences.
	 *
	 * @param level The level which preferences are to be cleared from
	 * @param prefNames List containing names of preferences to be cleared.
	 */
	public void clear(PreferenceLevel level, Collection prefNames){
		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.logp(Level.FINE, 
							getClass().getName(),"clear", "ENTRY", level);
		try {
			// Null or empty names return before any lock is taken; names without a definition or
			// map at the level are skipped.
			if ( (prefNames == null) || (prefNames.isEmpty()) ) return;
			
			getLock().writeLock().acquire();
			try {
				String name;
				PreferencesMap pm;
				Iterator prefIter = prefNames.iterator();
				while(prefIter.hasNext()){
					name = (String) prefIter.next();
					pm = getPreferencesMap(level, name);
					if (pm != null){
						pm.remove(name);
					}
				}
				
			} finally {
				getLock().writeLock().release();
			}
		} catch (InterruptedException e) {
			throw new MSTRUncheckedException(e);
		} finally {
			if ( Log.logger.isLoggable(Level.FINE) )
				Log.logger.logp(Level.FINE, getClass().getName(),
								"clear", "RETURN");
		}
	}

	/**
	 * Saves the dirty preference maps of the given preferences.
	 *
	 * @return <code>true</code> if at least one map was saved.
	 */
	private static boolean savePreferenceMaps(PreferencesImpl df) throws PreferencesException {
		PreferencesMapSaveDirtyVisitor pmv = new PreferencesMapSaveDirtyVisitor();
		df.defs.visit(pmv, df.hint);
		return pmv.wasSomethingSaved;
	}
	
    private static class PreferencesMapSaveDirtyVisitor implements PreferenceDefinitionsMap.PreferencesMapVisitor {
    	boolean wasSomethingSaved = false;
    	
		/* (non-Javadoc)
		 * @see com.ralrerix.web.preferences.PreferenceDefinitionsMap.PreferencesMapVisitor#start()
		 */
		public void start() {
			// Nothing to do at start

		}

		/* (non-Javadoc)
		 * @see com.ralrerix.web.preferences.PreferenceDefinitionsMap.PreferencesMapVisitor#end()
		 */
		public void end() {
			// Nothing to do at end

		}

		/* (non-Javadoc)
		 * @see com.ralrerix.web.preferences.PreferenceDefinitionsMap.PreferencesMapVisitor#next(com.ralrerix.web.preferences.PreferencesMap, com.ralrerix.utils.cache.CacheHint)
		 */
		public void next(PreferencesMap pm, CacheHint hint) throws PreferencesException {
			if (pm.isDirty()){
				try {
					// A failed save of one map is swallowed and does not mark anything as saved,
					// so the remaining maps are still tried.
					pm.save(hint);
					wasSomethingSaved = true;
				} catch (PreferencesException e) {
				}
			}
		}

		/* (non-Javadoc)
		 * @see com.ralrerix.web.preferences.PreferenceDefinitionsMap.PreferencesMapVisitor#stop()
		 */
		public boolean stop() {
			// Never stop

			return false;
		}

    }
	
	/**
	 * Used as a visitor to detect if object set has been modified
	 */
    private static class PreferencesMapDirtyVisitor implements PreferenceDefinitionsMap.PreferencesMapVisitor {
    	boolean isDirty = false;
    	boolean stop = false;
		/* (non-Javadoc)
		 * @see com.ralrerix.web.preferences.PreferenceDefinitionsMap.PreferencesMapVisitor#start()
		 */
		public void start() {
			// Nothing to do at start

		}

		/* (non-Javadoc)
		 * @see com.ralrerix.web.preferences.PreferenceDefinitionsMap.PreferencesMapVisitor#end()
		 */
		public void end() {
			// Nothing to do at end

		}

		/* (non-Javadoc)
		 * @see com.ralrerix.web.preferences.PreferenceDefinitionsMap.PreferencesMapVisitor#next(com.ralrerix.web.preferences.PreferencesMap, com.ralrerix.utils.cache.CacheHint)
		 */
		public void next(PreferencesMap pm, CacheHint hint) {
			if (pm.isDirty()){
				isDirty = true; stop = true;
			}
		}

		/* (non-Javadoc)
		 * @see com.ralrerix.web.preferences.PreferenceDefinitionsMap.PreferencesMapVisitor#stop()
		 */
		public boolean stop() {
			// Stop if we find something dirty

			return stop;
		}
    }
	
	/**
	 * Clears all preferences at a given level
	 */
    private static class PreferencesMapClearVisitor implements PreferenceDefinitionsMap.PreferencesMapVisitor {
		/* (non-Javadoc)
		 * @see com.ralrerix.web.preferences.PreferenceDefinitionsMap.PreferencesMapVisitor#start()
		 */
		public void start() {
			// Nothing to do at start

		}

		/* (non-Javadoc)
		 * @see com.ralrerix.web.preferences.PreferenceDefinitionsMap.PreferencesMapVisitor#end()
		 */
		public void end() {
			// Nothing to do at end

		}

		/* (non-Javadoc)
		 * @see com.ralrerix.web.preferences.PreferenceDefinitionsMap.PreferencesMapVisitor#next(com.ralrerix.web.preferences.PreferencesMap, com.ralrerix.utils.cache.CacheHint)
		 */
		public void next(PreferencesMap pm, CacheHint hint) {
			pm.clear();
		}

		/* (non-Javadoc)
		 * @see com.ralrerix.web.preferences.PreferenceDefinitionsMap.PreferencesMapVisitor#stop()
		 */
		public boolean stop() {
			// Never stop

			return false;
		}
    }
    

    /**
     * Store the level that validation is being performed at and also the values to be used during validation.
     * So we use the <code>PreferenceLevel</code> to allow us to ensure the <code>validationPhase</code> keys
     * are checked as we walk the hierarchy. This setting should be wrapped with the clear method.
     * @param newValidationLevel
     * @param newValidationPhase
     */
    private void setValidationCoherencyCaches(PreferenceLevel newValidationLevel, Map newValidationPhase) {
        // The level goes through deduceValidationScope so it compares equal to the levels produced
        // by deduceScope during lookups.
        validationLevel = deduceValidationScope(newValidationLevel);
        validationPhase = newValidationPhase;
    }
    
    /**
     * This method must be called immediately after value setting is complete. If exceptions may be thrown,
     * call it from a finally block.
     */
    private void clearValidationCoherencyCaches() {
        validationLevel = null;
        validationPhase = null;
    }

    /**
     * @param pdi
     * @param level
     * @param value
     * @return the validated value.
     * @throws PreferencesException
     */
    private String validateWithoutLocking(PreferenceDefinitionImpl pdi, PreferenceLevel level, String value, Object subjectInBCBC) throws PreferencesException {
        try {
            if (pdi != null) {
                level = deduceScope(pdi, level);
                // After deduceScope has raised the level, this check fails only if the enumeration
                // still reports the deduced level as out of scope.
                if (getEnumPreferenceLevels().isOutOfScope(pdi.getScope(), level)) {
                    PreferencesException pex = new PreferencesException(
                            "Scope validation failure for '" +
                            pdi.getName() + "' : " + level + " is below definition scope of " + pdi.getScope() + ".");
                    Log.logger.logp(Level.SEVERE, getClass().getName(), 
                            "validateWithoutLocking", "EXCEPTION", pex);
                    throw pex;
                }
                return pdi.validateAll(value, this, subjectInBCBC);
            }
        } catch (PreferencesException pex) {
            // pdi is non-null here because only the branch with a definition throws inside the
            // try; the failure is recorded under the preference name.
            pex.addValidationFailure(pdi.getName(), pex);
            throw pex;
        }
        // As pdi is null
        PreferencesException pex = new PreferencesException("Preference definition missing");
        Log.logger.logp(Level.SEVERE, CLASSNAME, 
                "validateWithoutLocking", "EXCEPTION", pex);
        throw pex;
    }

    /**
     * @param level
     * @param values
     * @throws PreferencesException
     */
    private void validateWithoutLocking(PreferenceLevel level, Map values, Object subjectInBCBC) throws PreferencesException {
        try {
            // The map is installed as the validation phase before checking, so getValueAt and
            // getValueFrom return the pending values at the validation level while
            // cross-preference checks run.
            setValidationCoherencyCaches(level, values);
            PreferencesException pex = validateCollateErrors(level, values, subjectInBCBC);
            if (pex != null) {
                throw pex;
            }
        } finally {
            // Always cleared, even when validation throws, so later reads do not keep seeing
            // pending values that were never set.
            clearValidationCoherencyCaches();
        }
    }
    
    private PreferencesException validateCollateErrors(PreferenceLevel level, Map values, Object subjectInBCBC) {
        // Collects every failure instead of stopping at the first, so one exception reports all
        // bad names; returns null when every entry passes or the map is empty.
        PreferenceDefinitionImpl pdi;
        PreferencesException pex = null;
        for (Iterator iter = values.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry)iter.next();
            String name = (String)entry.getKey();
            try {
                if ((pdi = defs.getDefinition(name)) != null) {
                    if (level != null && getEnumPreferenceLevels().isOutOfScope(pdi.getScope(), level)) {
                        pex = addValidationFailure(pex, name, new PreferencesException(
                                "Scope validation failure: " + level + " is below " + pdi.getScope() + "."));
                    } else {
                        // Writes the validated value back into the map being iterated; replacing
                        // an existing key's value is allowed during entrySet iteration, and
                        // validationPhase is this same map, so later definitions see the validated
                        // value.
                        values.put(name, pdi.validateAll((String)entry.getValue(), this, subjectInBCBC));
                    }
                } else {
                    pex = addValidationFailure(pex, name, new PreferencesException(
                            "Preference '" + name + "' does not have a definition in the group '" +
                            defs.getName() + "'"));
                }
            } catch (PreferencesException cause) {
                pex = addValidationFailure(pex, name, cause);
            }
        }
        return pex;
    }

    private PreferencesException addValidationFailure(PreferencesException pex, String name, PreferencesException cause) {
        if (pex == null) {
            pex = new PreferencesException("Validation failure - see getValidationExceptions for specific failures.");
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, getClass().getName(), 
                    "addValidationFailure", "Preference (" + name + ") failed validation (" + cause.getMessage() + ")");
        }
        pex.addValidationFailure(name, cause);
        return pex;
    }

    private PreferenceLevel getLevel() {
        // Falls back to the last level when no validation is in progress.
        return validationLevel != null ? validationLevel : getEnumPreferenceLevels().getLast();
    }
    
	private void propagateCleanup(PreferenceLevel level, String name, PreferencesImpl df) {
		PreferenceDefinitionImpl pdi = defs.getDefinition(name);
		PreferenceLevel upperBound = getPropagationRules().getPropagateChange(level);
		// Clears from the level just below the changed one up to the propagation bound, by index.
		// For example, indices 1 to 3 when level is at index 0 and the bound is at index 3; if the
		// bound is at or above the level, the loop does nothing.
		int propagationNext = getEnumPreferenceLevels().indexOf(level) + 1;
		PreferencesMap pm;
		PreferenceLevel currentLevel;
		int propagationMax = getEnumPreferenceLevels().indexOf(upperBound);
		for (int i = propagationNext; i <= propagationMax; i++){
			currentLevel = getEnumPreferenceLevels().decode(i);
			// Project-level values are only cleared when the user has web administration privilege
			if (!EnumPreferenceLevels.PROJECT.equals(currentLevel) || hasWebAdminPrivilege(df)) {
				pm = pdi.getPreferencesMap(currentLevel, df.hint);
				if (pm != null) pm.remove(name);
			}
		}
	}

	private static boolean hasWebAdminPrivilege(PreferencesImpl df) {
		try {
			// Only a WebIServerSession hint is checked; any other hint, including null, grants the
			// privilege.
			if(df.hint instanceof WebIServerSession) {
				WebIServerSession session = (WebIServerSession) df.hint;
				// 17 is the privilege checked for web administration
				if(StringUtils.isEmpty(session.getProjectID())) {
					return session.getFactory().checkUserPrivilege(17);
				}
				else {
					return session.getFactory().getProjectSource().checkPrivilege(session.getProjectID(), 17);
				}
			}
			else {
				// no session instance provided: privilege is granted
				return true;
			}
		} catch (WebObjectsException e) {
			//assume no privileges on exception
		} catch (IllegalArgumentException e) {
			//assume insufficient privileges if an error occurs
		}
		return false;
	}
	
	private void propagateCleanup(PreferenceLevel level, String name,
			String value) throws PreferencesException {
		DependentPreferences dp = getPropagationRules().getDependentPreferences(level);
		if (dp == null) return;
		if (dp.getPreferences() != null){
			PreferencesImpl[] dependentProfiles = dp.getPreferences();
			for (int j = 0; j < dependentProfiles.length; j++){
				PreferencesImpl df = dependentProfiles[j]; 
				df.propagateCleanup(level, name, df);	
			}
		}
	}

	private void setValueAndPropagateModification(PreferenceDefinitionImpl pdi, PreferenceLevel level, String value, Object subjectInBCBC) throws PreferencesException {
		// Admin levels can only be updated with web administration privilege.
		if (level.isAdmin() && !hasWebAdminPrivilege(this)) return;
		
		// Must run after the admin check and before the map lookup, so a SERVER write under a
		// server session lands in the PROJECT map.
		level = adjustSessionedLevel(this, level);
		
	    PreferencesMap pm = getPreferencesMap(level, pdi);
		if (pm != null){
			String name = pdi.getName();
			// A value equal to what the parent level resolves to is stored as null, so the level
			// inherits it instead of pinning a copy. For example, parent resolves to "10" and
			// value is "10": null is stored, and a later parent change to "20" shows through.
			if ( isSameValueAsParent(pdi, name, level, value) ) {
			    pm.put(name, null);
			} else {
			    pm.put(name, value);
			}
		    // After a write, dependent preference sets drop their own values for this name at the
		    // levels below, so the new value shows through there.
		    propagateCleanup(level, name, value);
		}
	}

	private static PreferenceLevel adjustSessionedLevel(PreferencesImpl dbProfile, PreferenceLevel level) {
	    // When operating with an Intelligence Server session, PROJECT is used
	    // instead of SERVER.
	    if(EnumPreferenceLevels.SERVER.equals(level)) {
            if(dbProfile.hint instanceof WebIServerSession) {
                level = EnumPreferenceLevels.PROJECT;
            }
        }
        return level;
    }

    private void setDependentValue(PreferenceDefinitionImpl pdi, PreferenceLevel level, String value, Object subjectInBCBC) throws PreferencesException {
		DependentPreferences dp = getPropagationRules().getDependentPreferences(level);
		if (dp == null) return;
		if (dp.getPreferences() != null){
			PreferencesImpl[] dependentProfiles = dp.getPreferences();
			for (int j = 0; j < dependentProfiles.length; j++){
				PreferencesImpl df = dependentProfiles[j]; 
				// getDefinition can return null for a name the dependent set does not define,
				// which would throw here; only preferences marked for cluster propagation are
				// copied into dependents.
				if (df.getDefinition(pdi.getName()).clusterPropagate())
				    df.setValueAndPropagateModification(pdi, level, value, subjectInBCBC);
			}
		}
	}

	private boolean isSameValueAsParent(PreferenceDefinitionImpl pdi, String name, PreferenceLevel level, String value) {
		PreferenceLevel parent = enumeration.getParent(level);
	    
		String parentValue = null;
		if ( parent != null ) {
		    parentValue = getValueFrom(name, parent);
		}
			
		if ( parentValue != null ) {
		    return parentValue.equals(value);
		} 

		// With no parent value, only a null value counts as the same, and it is stored as null
		// either way.
		return (value == null);
	}
	PreferencesPropagation getPropagationRules(){
		return propagationRules;
	}
}
