/*
 * Stores named preference values in layers, one map per level for each definition, and reads them
 * with inheritance: a lookup starts at a level and walks up through parent levels, and falls back
 * to the definition's default when no level holds a value. Reads run under the subclass-supplied
 * lock's read side and writes under its write side. Map validation first places the pending values
 * in a cache (validationPhase), so validators that read other preferences see the new values, and
 * clears it afterwards. A write stores the value at its deduced level, or null when the parent
 * already resolves to it. It then removes lower-level entries in dependent preference objects and
 * pushes clusterPropagate values to them.
 */
package com.ralrerix.web.preferences;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.concurrent.ReadWriteLock;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectSource;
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
	
	/**
	 * Computed per instance from the runtime class, so log records name the concrete subclass
	 * rather than this abstract class.
	 */
	private final String CLASSNAME = getClass().getName();
	/**
	 * Ordered chain of levels: getParent moves one level up, getLast gives the deepest, and
	 * indexOf/decode convert between a level and its position.
	 */
	private PreferenceLevels enumeration;
    PreferenceDefinitionsMap defs; 
    /**
     * Holds the dependent PreferencesImpl objects registered per level and the propagate-change
     * limit for each level; save, setDependentValue and propagateCleanup read it.
     */
    private PreferencesPropagation propagationRules = new PreferencesPropagation(this);
    /**
     * Pending values under validation, keyed by preference name; non-null only between
     * setValidationCoherencyCaches and clearValidationCoherencyCaches. Reads at validationLevel
     * return these instead of the stored maps.
     */
    private Map<String, String> validationPhase;
    private PreferenceLevel validationLevel;
    /**
     * Passed to every definition map lookup; when it is a WebIServerSession it also drives
     * privilege checks, recent-folder filtering and the SERVER-to-PROJECT remap.
     */
    CacheHint hint;
    /**
     * The clear visitor keeps no state, so one shared instance serves every call.
     */
    private static final PreferencesMapClearVisitor PMV_CLEAR = new PreferencesMapClearVisitor();
 
	
    /**
     * Saves dirty maps of this object first; dependents registered at each level are saved only
     * when this object actually saved something, so with nothing dirty here nothing downstream is
     * written either.
     */
    public void save() throws PreferencesException{   	
    	if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, this.getClass().getName(), "save", "ENTRY");
    	
		try {
			// Acquired before the inner try so the finally releases only a lock that was really
			// taken.
			getLock().readLock().acquire();
			try {
				/*
				 * Save all the PreferenceMaps in this Preferences
				 */
				if (savePreferenceMaps(this)) {
					/*
					 * Save all Preference Impls that depend upon this.
					 */
					for (int i = 0; i < getEnumPreferenceLevels().getLevels().length; i++) {
						PreferenceLevel pl = getEnumPreferenceLevels().getLevels()[i];
						DependentPreferences dp = getPropagationRules().getDependentPreferences(pl);
						if (dp != null && dp.getPreferences() != null) { 
							PreferencesImpl[] handlers = dp.getPreferences();
							for (int ii = 0; ii < handlers.length; ii++) {
								savePreferenceMaps(handlers[ii]);
							}
						}
					}
				}
			} finally {getLock().readLock().release();}
		} catch (InterruptedException e) {
			// Restores the interrupt flag that acquire cleared before converting the interruption
			// into an unchecked exception.
			Thread.currentThread().interrupt();
			Log.logger.logp(Level.SEVERE, this.getClass().getName(), "save", "EXCEPTION", e);
			throw new MSTRUncheckedException(e);
		} finally {
	    	if (Log.logger.isLoggable(Level.FINE))
	            Log.logger.logp(Level.FINE, this.getClass().getName(), "save", "RETURN");
		}
    }
   
    /**
     * Supplied by subclasses; every public read and write in this class goes through this one
     * lock.
     */
    abstract ReadWriteLock getLock();

    /**
     * A null level is resolved by deduceScope, and the value is inherited from parent levels when
     * the deduced level has none.
     */
    public String getValue(String name) {
    	return getValueFrom(name, null);    	  	
    } 
    
    /**
     * The default replaces only null; an empty stored string is returned as is.
     */
    public String getValue(String name, String defaultValue) {
    	String val = getValue(name);
    	if (val == null)
    		val = defaultValue;
    	return val;
    }
    /**
     * "12" gives 12; a missing value gives defaultValue; "abc" logs a warning and also gives
     * defaultValue.
     */
    public int getIntValue(String name, int defaultValue ) {
    	String val = getValue(name);
    	if (val == null)
    		return defaultValue;
    	try {
    		return Integer.parseInt(val);
    	} catch (NumberFormatException e) {
    		if (Log.logger.isLoggable(Level.WARNING))
                Log.logger.logp(Level.WARNING, this.getClass().getName(), "getIntValue", "EXCEPTION", e);
    	}
    	return defaultValue;
    }
    public void setValue(String name, String value) throws PreferencesException {
    	setValue(name, (PreferenceLevel) null, value);
    }
    /**
     * Unlike getValueFrom this does not inherit: if a map exists at the level but lacks the name,
     * the result is null, and the definition default is used only when there is no map at that
     * level at all. An unknown name gives null.
     */
    public String getValueAt(String name, PreferenceLevel level) {
		String retval = null;
		PreferenceDefinitionImpl def = defs.getDefinition(name);
		try {
			getLock().readLock().acquire();
			try {
				if (def != null) {
					// The level is deduced before the validation-cache check so a null or
					// out-of-scope level still matches the cached validationLevel.
					level = deduceScope(def, level);	    		
		    		/*
		    		 *  Pull from CACHE if in the validation phase
		    		 */
		    		if (level.equals(validationLevel) && 
		    				validationPhase != null &&
		    				validationPhase.containsKey(name)) {
		    			retval = validationPhase.get(name);
		    		} else {
		    			// Null when the definition has no map for this level under the current
		    			// hint.
		    			PreferencesMap rep = getPreferencesMap(level, def);			
		    			if (rep != null)
		    				retval = (String) rep.get(name);
		    			else 
		    				retval = def.getValue();
		    		}
		    	}
			} finally {getLock().readLock().release();}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			Log.logger.logp(Level.SEVERE, this.getClass().getName(), "getValueAt", "EXCEPTION", e);
			throw new MSTRUncheckedException(e);
		}
    	return retval;
    }

    /**
     * Resolves the definition by name; an unknown name yields null.
     */
    private PreferencesMap getPreferencesMap(PreferenceLevel level, String name) {
    	return getPreferencesMap(level, defs.getDefinition(name));
    } 
    private PreferencesMap getPreferencesMap(PreferenceLevel level, PreferenceDefinitionImpl def) {
    	PreferencesMap rep = null;
    	if (def != null)
	    	rep = def.getPreferencesMap(level, hint);
    	return rep;
    } 
    /**
     * Walks from the deduced level upward until a map holds a non-null value. For example, nothing
     * at the deduced level but "5" in its parent returns "5"; if no level holds one, the
     * definition default is returned.
     */
    public String getValueFrom(String name, PreferenceLevel level) {
    	String retval = null;
    	PreferenceDefinitionImpl def = defs.getDefinition(name);
		try {
			getLock().readLock().acquire();
			try {
	    		if (def != null) {	
	    			level = deduceScope(def, level);
	    			
	    			PreferencesMap rep;
	    			// Each pass checks the validation cache, then the map at the current level,
	    			// then moves to the parent.
	    			for (;;) {
	    				String value;	    				
	    	    		/*
	    	    		 *  Pull from CACHE if in the validation phase
	    	    		 */
	    	    		if (level.equals(validationLevel) && 
	    	    				validationPhase != null &&
	    	    				validationPhase.containsKey(name)) {
	    	    			// Returning from inside the try still releases the read lock via
	    	    			// finally, but a cached value skips the recent-folders filter and the
	    	    			// default fallback.
	    	    			return validationPhase.get(name);
	    	    		}
	    				
	    				rep = def.getPreferencesMap(level, hint);
	    				if (rep != null &&
	    						(value = (String) rep.get(name)) != null) {
	    					/*
	    					 * We found a value so then break out of the loop.
	    					 */
	    					retval = value;
	    					break;
	    				} 

	    				if (getEnumPreferenceLevels() != null)
	    					level = getEnumPreferenceLevels().getParent(level);
	    				// getParent returns null above the top level, which ends the search.
	    				if (level == null)
	    					break;
	    			}
	    			// After the walk, the definition default fills in; then recentFolders is
	    			// filtered for the session user before it is returned.
	    			if (retval == null)
	    				retval = def.getValue();
	    			
	    		}
	    		/*
	    		 * Filter the recent folders list before exposing it
	    		 */
	    		if (name.equals("recentFolders"))
	    			retval = processRecentFolders(retval);
			} finally {getLock().readLock().release();}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			Log.logger.logp(Level.SEVERE, this.getClass().getName(), "getValueFrom", "EXCEPTION", e);
			throw new MSTRUncheckedException(e);
		} catch (MSTRUncheckedException e) {
			// A runtime failure from a map lookup degrades to the definition default; only an
			// unknown name lets the exception through.
			if (def != null)
				retval = def.getValue();
			else
				throw e;
		}
    	
    	return retval;
    }
    
	/**
	 * An unknown name gives an empty list rather than null.
	 */
	public List<PreferenceAllowableValue> getAllowableValues(String name) {
		PreferenceDefinition pd = getDefinition(name);
		if (pd != null)
			return pd.getAllowableValues();
		else
			return Collections.emptyList();
	}	
    /*
     * Users without privilege 29 only get the folders that can still be loaded
     * and that do not lie in or under named folder 7.
     */
    private String processRecentFolders(String ids) {
    	// Leaves the value unchanged when it is empty or there is no server session to check
    	// privileges and load folders with.
    	if (StringUtils.isEmpty(ids) || !(hint instanceof WebIServerSession)) {
    		return ids;
    	}
    	WebIServerSession session = (WebIServerSession) hint;
    	boolean isAdmin = false;
    	try {
    		// A failed privilege check is logged and treated as not privileged, so the list is
    		// filtered.
    		isAdmin = session.checkUserPrivilege(29);	
    	} catch (WebObjectsException e) {
    		Log.logger.logp(Level.SEVERE, CLASSNAME, "processRecentFolders", "EXCEPTION", e);
    	}

    	if (isAdmin) {
    		return ids;
    	}
    	// Entries equal to "null" are skipped; doneIDs makes each ID appear at most once in the
    	// output.
    	String[] folderIDs = ids.split(",");
    	WebObjectSource source = session.getFactory().getObjectSource();
    	String retID = "";
    	HashSet<String> doneIDs = new HashSet<String>();
    	for (String folderID : folderIDs) {
    		if (StringUtils.isNotEqual(folderID, "null") && !doneIDs.contains(folderID)) {
    			try {
    				// A folder that fails to load throws WebObjectsException, which is logged, and
    				// that ID is dropped from the result.
    				WebFolder folder = (WebFolder) source.getObject(folderID, 8, true);
    				// A folder that is itself named folder 7 is dropped but marked done so a
    				// repeat of it is not loaded again.
    				if (!folder.isNamedFolder(7)) {
    					SimpleList ancestors = folder.getAncestors();
    					// Set when any ancestor is named folder 7; the folder and its listed
    					// ancestors are then left out.
    					boolean filterOutReportAlerts = false;
    					if (ancestors == null) {
    						ancestors = new SimpleListObj();
    					}
    					for (int i = 0; i < ancestors.size(); i++) {
			    			WebFolder ancestor = (WebFolder) ancestors.item(i);
			    			if (ancestor.isNamedFolder(7)) {
			    				filterOutReportAlerts = true;
			    				break;
			    			}	
    					}
    					if ( !filterOutReportAlerts) {
    						retID = retID.concat(folderID);
    						retID = retID.concat(",");
    					}
    					doneIDs.add(folderID);
		    			// Ancestors that also occur in the list are emitted right after this
		    			// folder and marked done. For "A,B,P" where P is an ancestor of A, the
		    			// result is "A,P,B,", and P's later entry is skipped.
		    			for (int i = 0; i < ancestors.size(); i++) {
		    				WebFolder ancestor = (WebFolder) ancestors.item(i);
		    				for (String id : folderIDs) {
		    					if(!doneIDs.contains(id) && id.equals(ancestor.getID())) {
		    						if ( !filterOutReportAlerts) {
	    			    				retID = retID.concat(id);
	        							retID = retID.concat(",");
		    						}
	    							doneIDs.add(id);
		    					}
		    				}
		    			}
    				} else {
    					doneIDs.add(folderID);
    				}
    			} catch (WebObjectsException e) {
    				Log.logger.logp(Level.SEVERE, CLASSNAME, "processRecentFolders", "EXCEPTION", e);
    			}	
    		} 		
    	}
    	// Each kept ID is followed by a comma, so the result ends with one; if every entry is
    	// dropped the result is "".
    	return retID;
    }
    /**
     * Takes the write lock and uses the private setter that validates and may transform the value
     * before storing it.
     */
    public void setValue(String name, PreferenceLevel level, String value, Object context) throws PreferencesException {
		if (Log.logger.isLoggable(Level.FINE))
	        Log.logger.entering(this.getClass().getName(), "setValue", new Object[] {name, level, value});
		try {
			getLock().writeLock().acquire();
			try {
	    		setValue(level, context, name, value);
			} finally {	getLock().writeLock().release(); }
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			Log.logger.logp(Level.SEVERE, this.getClass().getName(), "setValue", "EXCEPTION", e);
			throw new MSTRUncheckedException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
		        Log.logger.exiting(this.getClass().getName(), "setValue");
		}
    }
    
    public void setValue(String name, PreferenceLevel level, String value) throws PreferencesException {
    	setValue(name, level, value, null);
    }
    
    /**
    * Validates all values and then sets them while holding the write lock.
    */ 
	public void setValues(PreferenceLevel level, Map values, Object context) throws PreferencesException {

		if (Log.logger.isLoggable(Level.FINE))
	        Log.logger.entering(CLASSNAME, "setValues", new Object[] {level, values});
		try {
			getLock().writeLock().acquire();
			try {
				// Validates every entry before any is set, so one bad entry stops the whole batch.
				// Validation writes the validated values back into the caller's map, and the loop
				// below stores those.
				validateWithoutLocking(level, values, context);

				Iterator itr = values.entrySet().iterator();
		    	while (itr.hasNext()) {
					Map.Entry entry = (Map.Entry) itr.next();
					// Uses the non-validating setter because the batch was just validated.
					setValue(level, (String) entry.getKey(), (String) entry.getValue());
	    		}
			} finally {	getLock().writeLock().release(); }
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			Log.logger.logp(Level.SEVERE, this.getClass().getName(), "setValues", "EXCEPTION", e);
			throw new MSTRUncheckedException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
		        Log.logger.exiting(this.getClass().getName(), "setValues");
		}
	}
	
    /**
     * Order matters: the scope is deduced, the value validated (possibly transformed), stored with
     * cleanup of dependents, and only then pushed to dependents that cluster-propagate.
     */
    private void setValue(PreferenceLevel level, Object context, String name, String value) throws PreferencesException {
		PreferenceDefinitionImpl def = defs.getDefinition(name);
		if (def != null) {
			level = deduceScope(def, level);	    		
			/*
			 * Validate without locking as we are already locked.
			 */
			value = validateWithoutLocking(def, level, value, context);
			/*
	    		 * Set the value
	    		 * Remove the value if it is the same value as level above.
	    		 */
			setValueAndPropagateModification(def, level, value, context);
			
    		/*
    		 * Set Dependent Preference Values
    		 */
			setDependentValue(def, level, value, context);
		}  
    }

    /**
     * Same as the validating setter without the validation step; used only after a whole map was
     * validated.
     */
    private void setValue(PreferenceLevel level, String name, String value) throws PreferencesException {
		PreferenceDefinitionImpl def = defs.getDefinition(name);
    	if (def != null) {
			level = deduceScope(def, level);

			setValueAndPropagateModification(def, level, value, null);

			/*
			 * Set Dependent Preference Values
			 */
			setDependentValue(def, level, value, null);

		}
	}


	/**
	 * The subclass first resolves the level, for example a null level; if that level is below the
	 * definition's scope, it is raised to the scope. A preference scoped to a higher level
	 * therefore cannot be written below it.
	 */
	PreferenceLevel deduceScope(PreferenceDefinition def, PreferenceLevel level) {

		level = deduceValidationScope(level);

		if (getEnumPreferenceLevels() != null && 
				getEnumPreferenceLevels().isOutOfScope(def.getScope(), level))  
			level = def.getScope();
		return level;

	}

	/**
	 * Subclasses map the requested level, including null, to the level actually used.
	 */
	abstract PreferenceLevel deduceValidationScope(PreferenceLevel level);


	/**
	 * A null level is left for deduceValidationScope to resolve.
	 */
	public void setValues(PreferenceLevel level, Map values) throws PreferencesException {
		setValues(level, values, null);
	}
	public void setValues(Map values) throws PreferencesException{
		setValues((PreferenceLevel) null, values);
	}
	public void setValue(String name, String value, Object context) throws PreferencesException {
		setValue(name, null, value, context);
	}
	public void setValues(Map values, Object context) throws PreferencesException {
		setValues(null, values, context);
	}

	/**
	 * Searches from the deepest level upward and returns the first in-scope level whose map holds
	 * a non-null value; null means no level stores it and only the default applies.
	 */
	public PreferenceLevel getLevel(String name) {
		PreferenceLevel retval = null;
		if (Log.logger.isLoggable(Level.FINE))
	        Log.logger.entering(this.getClass().getName(), "getLevel", name);
		try {
			getLock().readLock().acquire();
			try {
	    		PreferenceLevel level = getEnumPreferenceLevels().getLast();
	    		PreferenceDefinitionImpl def = defs.getDefinition(name);
	    		if (def != null) {
		    		while (level != null) {
						/*
						 * Does this level preference have the preference specified?
						 * Yes. Then return it.
						 * No. Go up one level and check again.
						 */
						if (!getEnumPreferenceLevels().isOutOfScope(def.getScope(), level)) {
						/*
						 * Only check the level if it is within the definition's scope.
						 */
							PreferencesMap rep = def.getPreferencesMap(level, hint);
							// A null entry means the level inherits, so it does not count as
							// holding the preference.
							if (rep != null &&  rep.get(name) != null) {
								retval = level;
								break;
							}
						}
						// Levels out of the definition's scope are skipped but the walk still
						// continues upward.
						level = getEnumPreferenceLevels().getParent(level);
		    		} 
	    		}
			} finally {getLock().readLock().release();}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			Log.logger.logp(Level.SEVERE, this.getClass().getName(), "getLevel", "EXCEPTION", e);
			throw new MSTRUncheckedException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
		        Log.logger.exiting(this.getClass().getName(), "getLevel", retval);
		}
    	return retval;
	}
	

	/**
	 * Clears every map at the given level across all definitions by visiting them with the shared
	 * clear visitor under the write lock.
	 */
	public void clear(PreferenceLevel level) {

		if (Log.logger.isLoggable(Level.FINE))
	        Log.logger.logp(Level.FINE, this.getClass().getName(), "clear", "ENTRY", level);
		try {			
			getLock().writeLock().acquire();
			try {
	        	defs.visit(PMV_CLEAR, hint, level);
			} catch (PreferencesException e) {
			} finally {
				getLock().writeLock().release();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			Log.logger.logp(Level.SEVERE, this.getClass().getName(), "clear", "EXCEPTION", e);
			throw new MSTRUncheckedException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
		        Log.logger.logp(Level.FINE, this.getClass().getName(), "clear", "RETURN");
		}
	}

	public void clear() {
		// Clears the validation level during a validation pass, otherwise the deepest level.
		clear(getLevel());
	}

	public PreferenceLevels getEnumPreferenceLevels() {
		return enumeration;
	}

    /**
     * Only the definitions map is checked; hint and enumeration are stored as given.
     */
    PreferencesImpl(CacheHint hint, PreferenceLevels enumeration, PreferenceDefinitionsMap defs) throws MSTRUncheckedException {
    	if (defs != null) {
    		this.hint = hint;
    		this.defs = defs;
    		this.enumeration = enumeration;
    			
    	} else {
    		throw new MSTRUncheckedException("PreferenceDefinitionsMap not initialized");
    	}
    		
    }
   
    /**
     * Copies the definition names into a new set under the read lock, so the returned enumeration
     * does not read the definitions map afterwards.
     */
    public Enumeration listNames() {
    	Set results = new HashSet();
    	if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(this.getClass().getName(), "listNames");
    	try {
    		getLock().readLock().acquire();
    		try {
	    		Iterator itr = defs.keySet().iterator();
	    		while (itr.hasNext()) {
	 				results.add(itr.next());
	    		}  
	    		return Collections.enumeration(results);
    		} finally {
    			getLock().readLock().release();
    		}
    	} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
    		Log.logger.logp(Level.SEVERE, this.getClass().getName(), "listNames", "EXCEPTION", e);
    		throw new MSTRUncheckedException(e);
    	} finally {
			if (Log.logger.isLoggable(Level.FINE))
	            Log.logger.exiting(this.getClass().getName(), "listNames", results);
    	}
    }
 
    /**
     * The visitor stops at the first dirty map; a PreferencesException from the visit makes the
     * result false.
     */
    public boolean isDirty() {
    	boolean dirty = false;
    	if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "isDirty", "ENTRY");
    	try {
    		getLock().readLock().acquire();
    		try {
	    		PreferencesMapDirtyVisitor pmdp = new PreferencesMapDirtyVisitor();
	    		defs.visit(pmdp, hint);
	    		return pmdp.isDirty;
			} catch (PreferencesException e) {
			} finally {
				getLock().readLock().release();
			}
			return false;
    	} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			Log.logger.logp(Level.SEVERE, this.getClass().getName(), "isDirty", "EXCEPTION", e);
			throw new MSTRUncheckedException(e);
    	} finally {
			if (Log.logger.isLoggable(Level.FINE))
		        Log.logger.logp(Level.FINE, CLASSNAME, "isDirty", "RETURN",new String[] {String.valueOf(dirty)});
    	}
    }    
    
    /**
     * True when a definition exists for the name, whether or not any level stores a value.
     */
    public boolean containsPreference(String name) {
    	boolean retval = false;
    	if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "containsPreference", "ENTRY",new String[] {name});
    	try {
    		getLock().readLock().acquire();
    		try {
    			retval = defs.containsKey(name);
    		} finally {getLock().readLock().release(); }
    	} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
    		Log.logger.logp(Level.SEVERE, this.getClass().getName(), "containsPreference", "EXCEPTION", e);
    		throw new MSTRUncheckedException(e);
    	} finally {
			if (Log.logger.isLoggable(Level.FINE))
		        Log.logger.logp(Level.FINE, CLASSNAME, "containsPreference", "RETURN", String.valueOf(retval));
    	}
        return retval;
    }
    
    public PreferenceDefinition getDefinition(String name) {
    	PreferenceDefinition retval = null;
    	if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getDefinition", "ENTRY",new String[] {name});
    	try {
    		getLock().readLock().acquire();
    		try {
	    		retval = defs.getDefinition(name);
    		} finally {getLock().readLock().release(); }
    	} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
    		Log.logger.logp(Level.SEVERE, this.getClass().getName(), "getDefinition", "EXCEPTION", e);
    		throw new MSTRUncheckedException(e);
    	} finally {
			if (Log.logger.isLoggable(Level.FINE))
		        Log.logger.logp(Level.FINE, CLASSNAME, "getDefinition", "RETURN", new Object[] {retval});
    	}
        return retval;
    }

    /**
     * A null definition is rejected before the lock is taken.
     */
    public void addPreference(PreferenceDefinition pd) throws PreferencesException {

    	if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "addPreference", "ENTRY",new Object[] {pd});
    	try {
    		if (pd == null)
				throw new IllegalArgumentException("Parameter cannot be null");

    		getLock().readLock().acquire();
    		try {
				defs.addPreference(pd);
			} finally { getLock().readLock().release(); }
    	} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		Log.logger.logp(Level.SEVERE, this.getClass().getName(), "addPreference", "EXCEPTION", e);
		throw new MSTRUncheckedException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
	            Log.logger.logp(Level.FINE, CLASSNAME, "addPreference", "RETURN");
		}
    }

    /**
     * Validation without a context object.
     */
    public void validate(String name, PreferenceLevel level, String value) throws PreferencesException {
    	validate(name, level, value, null);
    }
    
    public void validate(String name, String value) throws PreferencesException {
    	validate(name, (PreferenceLevel) null, value);
    }
		
	public void validate(PreferenceLevel level, Map values) throws PreferencesException {
		validate(level, values, null);
	}     
	public void validate(Map values) throws PreferencesException {
		validate((PreferenceLevel) null, values);
	}     
	public void validate(Map values, Object context) throws PreferencesException {
		validate(null, values, context);
	}     
	public void validate(String name, String value, Object context) throws PreferencesException {
		validate(name, null, value, context);
	}     

    /**
     * Validates one value under the read lock; this path does not touch the validation cache. An
     * unknown name fails with "Preference definition missing".
     */
    public void validate(String name, PreferenceLevel level, String value, Object context) throws PreferencesException {
    	
    	if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "validate", "ENTRY", new Object[] {name, level, value});
    	try {
    		getLock().readLock().acquire();
    		try {
    			validateWithoutLocking(defs.getDefinition(name), level, value, context);
    		} finally {
    			getLock().readLock().release();
    		}
    	} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
    		Log.logger.logp(Level.SEVERE, this.getClass().getName(), "validate", "EXCEPTION", e);
    		throw new MSTRUncheckedException(e);
    	} finally {
			if (Log.logger.isLoggable(Level.FINE))
	            Log.logger.logp(Level.FINE, CLASSNAME, "validate", "RETURN");
    	}
    }
    
    /**
     * The write lock is needed because validating a map fills the shared validation cache. The map
     * is copied, so validated values are not written back into the caller's map, unlike setValues.
     */
    public void validate(PreferenceLevel level, Map values, Object context) throws PreferencesException {
    	if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "validate", "ENTRY", new Object[] {level, values});
    	try {
    		getLock().writeLock().acquire();
    		try {
    	        validateWithoutLocking(level, new HashMap(values), context);
    		} finally {
    			getLock().writeLock().release();
    		}
    	} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
    		Log.logger.logp(Level.SEVERE, this.getClass().getName(), "validate", "EXCEPTION", e);
    		throw new MSTRUncheckedException(e);
    	} finally {
			if (Log.logger.isLoggable(Level.FINE))
	            Log.logger.logp(Level.FINE, CLASSNAME, "validate", "RETURN");
    	}
    }

	/**
	 * Delegates to the propagation rules; the limit given for a level bounds how deep
	 * propagateCleanup removes entries in dependents.
	 */
	public void setPropagateChangeDepth(PreferenceLevel depth, PreferenceLevel limit) throws IllegalArgumentException { 
		getPropagationRules().setPropagateChange(depth, limit);
	}

	public PreferenceLevel getPropagateChangeDepth(PreferenceLevel depth) {
		return getPropagationRules().getPropagateChange(depth);
	}
	
	/**
	 * Keys are removed from the map at the given level as passed, without scope deduction; names
	 * without a definition or map are ignored. Null or empty input returns before locking.
	 */
	public void clear(PreferenceLevel level, Collection preferenceKeys) {
		/*
		 * We must iterate over the collection rather than visit the preferencemap as some of
		 * the keys may not be in the preferencemap below the level.
		 */
		if (Log.logger.isLoggable(Level.FINE))
	        Log.logger.logp(Level.FINE, this.getClass().getName(), "clear", "ENTRY", level);
		try {
			if (preferenceKeys == null || preferenceKeys.isEmpty())
				return;
			getLock().writeLock().acquire();
			try {
		    	Iterator itr = preferenceKeys.iterator();
	        	while(itr.hasNext()) {
	        		String pref = (String)itr.next();
	        		PreferencesMap pm = getPreferencesMap(level, pref);
	        		if (pm != null)
	        			pm.remove(pref);  	
	        	}
			} finally {
				getLock().writeLock().release();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			Log.logger.logp(Level.SEVERE, this.getClass().getName(), "clear", "EXCEPTION", e);
			throw new MSTRUncheckedException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
		        Log.logger.logp(Level.FINE, this.getClass().getName(), "clear", "RETURN");
		}
	}


	/**
	 * Missing values count as false.
	 */
	public boolean getBooleanValue(String name) {
		return this.getBooleanValue(name, false);
	}


	/**
	 * Only the exact string "1" is true; "true" or "yes" give false.
	 */
	public boolean getBooleanValue(String name, boolean defaultValue) {
		String value = this.getValue(name);
		if (value != null)
			return value.equals("1");
		else
			return defaultValue;
	}
	
    /**
     * Static so save can run it on dependents: it visits that object's own definitions with its
     * own hint and reports whether any dirty map was saved.
     */
    private static boolean savePreferenceMaps(PreferencesImpl impl) throws PreferencesException {
    	PreferencesMapSaveDirtyVisitor pmdp = new PreferencesMapSaveDirtyVisitor();
    	impl.defs.visit(pmdp, impl.hint);
    	return pmdp.wasSomethingSaved;
	}

    private void setValidationCoherencyCaches(PreferenceLevel level, Map values) {
    	// Stored as the deduced level so reads that deduce the same level hit the cache. The map
    	// is kept by reference, so validated values written into it become visible to later
    	// validators.
    	validationLevel = deduceValidationScope(level);
    	validationPhase = values;
    }
    private void clearValidationCoherencyCaches() {
    	validationLevel = null;
    	validationPhase = null;
    }
    /**
     * Returns the validated, possibly transformed value. Any PreferencesException raised here gets
     * a validation failure under the preference name before being rethrown; a null definition
     * reaches the "missing" exception instead.
     */
    private String validateWithoutLocking(PreferenceDefinitionImpl def, PreferenceLevel level, String value, Object context) throws PreferencesException {

		try {
	    	if (def != null) {
	    		level = deduceScope(def, level);
	    		
	    		if (getEnumPreferenceLevels().isOutOfScope(def.getScope(), level)) {
					PreferencesException e = new PreferencesException("Scope validation failure for '" + def.getName() + "' : " + level + " is below definition scope of " + def.getScope() + ".");
	    			Log.logger.logp(Level.SEVERE, this.getClass().getName(), "validateWithoutLocking", "EXCEPTION", e);
	    			throw e;
	    		}
	    		/*
	    		 * Validate the value
	    		 */
	    		return def.validateAll(value, this, context);
	    	}
		} catch (PreferencesException e) {
			e.addValidationFailure(def.getName(), e);
			throw e;
		}
		PreferencesException e = new PreferencesException("Preference definition missing");
		Log.logger.logp(Level.SEVERE, CLASSNAME, "validateWithoutLocking", "EXCEPTION", e);
		throw e;
	}

    /**
     * The finally clears the cache even when validation throws, so later reads never see stale
     * pending values.
     */
    private void validateWithoutLocking(PreferenceLevel level, Map values, Object context) throws PreferencesException {
    	try {
			/*
			 * Cache the values for coherency while trying to validate.
			 */
			setValidationCoherencyCaches(level, values);

			PreferencesException vexc = validateCollateErrors(level, values, context);
			if (vexc != null)
				throw vexc;
		} finally {
	    	/*
			 * Clear the validation coherency caches. 
			 */
	   		clearValidationCoherencyCaches();
		}
	}

	/**
	 * Keeps validating after a failure and gathers every failure into one exception. For {a:"1",
	 * b:"x"} with b undefined, a's validated value is written back and the result carries one
	 * failure for b. The scope check uses the level as given and runs only when it is non-null.
	 */
	private PreferencesException validateCollateErrors(PreferenceLevel level, Map values, Object context) {
				
		PreferencesException vexc = null;
		Iterator itr = values.entrySet().iterator();    	
		while (itr.hasNext()) {
			Map.Entry entry = (Map.Entry)itr.next();
			String name = (String) entry.getKey();
			try {
				PreferenceDefinitionImpl def = defs.getDefinition(name);
	    		if (def != null) {
	    			/*
	    			 * Validate the value
	    			 */
			    	if (level != null) {
						if (getEnumPreferenceLevels().isOutOfScope(def.getScope(), level))  {
							vexc = addValidationFailure(vexc, name, new PreferencesException("Scope validation failure: " + level + " is below " + def.getScope() + "."));
							continue;
						}
			    	}
	    			values.put(name, def.validateAll((String) entry.getValue(), this, context));	
		    	} else {
	    			vexc = addValidationFailure(vexc, name, new PreferencesException("Preference '" + name + "' does not have a definition in the group '" + defs.getName() + "'"));
		    	}
			} catch (PreferencesException e) {
				vexc = addValidationFailure(vexc, name, e);
			}
		}
		return vexc;
	}

	/**
	 * Creates the aggregate exception on the first failure and attaches each named failure to it.
	 */
	private PreferencesException addValidationFailure(PreferencesException vexc, String name, PreferencesException e) {
		if (vexc == null)
			vexc = new PreferencesException("Validation failure - see getValidationExceptions for specific failures.");
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, this.getClass().getName(), "addValidationFailure",
			"Preference (" + name + ") failed validation (" + e.getMessage() + ")");
		}
		vexc.addValidationFailure(name, e);
		return vexc;
	}

	private PreferenceLevel getLevel() {
		// During validation this is the cached validation level.
		return validationLevel != null ? validationLevel : getEnumPreferenceLevels().getLast();
	}

    /**
     * Removes the name from the levels strictly below the changed level down to and including the
     * configured limit. With the level at index 1 and the limit at 3, levels 2 and 3 are cleared.
     * PROJECT is skipped when the source lacks privilege 17.
     */
    private void propagateCleanup(PreferenceLevel level, String name, PreferencesImpl srcPrefs) {
		PreferenceDefinitionImpl pdi = defs.getDefinition(name);
		PreferenceLevel limit = getPropagationRules().getPropagateChange(level);
		/*
		 * Remove anything lower than the deepest level of propagation for this preference.
		 */
		for (int i = getEnumPreferenceLevels().indexOf(level)+1; i <= getEnumPreferenceLevels().indexOf(limit) ; i++) {
			PreferenceLevel plRep = getEnumPreferenceLevels().decode(i);

			if (EnumPreferenceLevels.PROJECT.equals(plRep)) {
				if (!hasWebAdminPrivilege(srcPrefs))
					continue;
			}
			// Uses the source object's hint to find the map for that level.
			PreferencesMap rep = pdi.getPreferencesMap(plRep, srcPrefs.hint);    	
			if (rep != null)
				rep.remove(name);
		}
	}

	/**
	 * A hint that is not a server session counts as privileged. With a session, privilege 17 is
	 * checked at user scope when there is no project ID, otherwise for that project; a lookup
	 * failure gives false.
	 */
	private static boolean hasWebAdminPrivilege(PreferencesImpl p) {
		try {
			if(p.hint instanceof WebIServerSession ) {
				WebIServerSession session = (WebIServerSession) p.hint;
				if (StringUtils.isEmpty(session.getProjectID())){
					/*
					 * User Preferences
					 */
					return session.getFactory().checkUserPrivilege(17);
				} else {
					/*
					 * User+project
					 */
					return session.getFactory().getProjectSource().checkPrivilege(session.getProjectID(), 17);
				}
			}
			return true;
		} catch (WebObjectsException e1) {
		} catch (IllegalArgumentException e2) {
		} 
		return false;
	}

    /*
     * Enables derived PreferenceImpls to remove the name from their cache.
     */
    private void propagateCleanup(PreferenceLevel level, String name, String value) throws PreferencesException {

    	// Each dependent registered at this level removes its own lower-level entries, passing
    	// itself as the source for privilege checks and hints.
    	DependentPreferences dp = getPropagationRules().getDependentPreferences(level);
    	if (dp != null && dp.getPreferences() != null) {
    		for (int i = 0; i < dp.getPreferences().length; i++) {
    			PreferencesImpl pi = dp.getPreferences()[i];
				pi.propagateCleanup(level, name, pi);
    		}
    	}
    }
    
    private void setValueAndPropagateModification(PreferenceDefinitionImpl def, PreferenceLevel level, String value, Object context) throws PreferencesException{

		// A write to an admin level without privilege is dropped without an error.
		if ((level.isAdmin() && !hasWebAdminPrivilege(this)))
			return;
		// Remapped before the map lookup so a session writes SERVER values into PROJECT.
		level = adjustSessionedLevel(this, level);
		PreferencesMap rep = getPreferencesMap(level, def);
		if (rep != null) {
			String name = def.getName();

			// Storing null when the parent already resolves to the same value keeps this level
			// inheriting. With a parent of "5", setting "5" stores null, and a later read still
			// finds "5".
			if (isSameValueAsParent(def, name, level, value)) {
				rep.put(name, null);	    						
			} else {
				rep.put(name, value);
			}
			propagateCleanup(level, name, value);
		}
    }

	/**
	 * Only SERVER under a WebIServerSession hint changes; every other level is returned unchanged.
	 */
	private static PreferenceLevel adjustSessionedLevel(PreferencesImpl p, PreferenceLevel originalLevel) {

		if (EnumPreferenceLevels.SERVER.equals(originalLevel)) {
			if (p.hint instanceof WebIServerSession)
				originalLevel = EnumPreferenceLevels.PROJECT;
		}
		return originalLevel;
	}
    
    /**
	 * Set Dependent Preference Values
     */
	private void setDependentValue(PreferenceDefinitionImpl def, PreferenceLevel level, String value, Object context) throws PreferencesException {
    	
    	// Only dependents whose definition for this name has clusterPropagate receive the value,
    	// using the same level and context.
    	DependentPreferences dp = getPropagationRules().getDependentPreferences(level);
    	if (dp != null && dp.getPreferences() != null) {
    		for (int i = 0; i < dp.getPreferences().length; i++) {
    			PreferencesImpl p = dp.getPreferences()[i];
    			if (p.getDefinition(def.getName()).clusterPropagate()) {
    				p.setValueAndPropagateModification(def, level, value, context);
	    		}
    		}
    	}
    }
    
	/**
	 * Compares with the parent's resolved value, with inheritance. At the top level there is no
	 * parent, so only a null value counts as the same.
	 */
	private boolean isSameValueAsParent(PreferenceDefinitionImpl def, String name, PreferenceLevel level, String value) {
		level = enumeration.getParent(level);
		String ppvalue = level != null ? getValueFrom(name, level) : null;
		if (ppvalue != null)
			return ppvalue.equals(value);
		return value == null;
	}   
	
	PreferencesPropagation getPropagationRules() {
		return propagationRules;
	}

	/**
	 * Empties each visited map and never asks to stop early.
	 */
	private static class PreferencesMapClearVisitor implements PreferenceDefinitionsMap.PreferencesMapVisitor {

		public void start() {}
		public void end() {}
		public void next(PreferencesMap srcDef, CacheHint hint) { srcDef.clear();	}
		public boolean stop() { return false; }
	}
    /**
     * Sets stop on the first dirty map so the visit can end early.
     */
    private static class PreferencesMapDirtyVisitor implements PreferenceDefinitionsMap.PreferencesMapVisitor {
        
        boolean isDirty=false;
        boolean stop=false;
        
        public void start() {}
        public void end() {}
        public void next(PreferencesMap srcDef, CacheHint hint) {
        	if (srcDef.isDirty()) {
        		isDirty=true;
        		stop=true;
        	}       		
        }
        public boolean stop() { return stop; }
    }
    /**
     * Saves each dirty map with the visit's hint; a map whose save throws does not set
     * wasSomethingSaved and the visit goes on.
     */
    private static class PreferencesMapSaveDirtyVisitor implements PreferenceDefinitionsMap.PreferencesMapVisitor {
    	
    	boolean wasSomethingSaved = false;
    	
    	public void start() {}
		public void end() {}
		public void next(PreferencesMap pm, CacheHint hint) throws PreferencesException {

			if (pm.isDirty())
				try {
					pm.save(hint);
					wasSomethingSaved = true;
				} catch (PreferencesException e) {}
		}
		public boolean stop() { return false; }
		
	}
}
