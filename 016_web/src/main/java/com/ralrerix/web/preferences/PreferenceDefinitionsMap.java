/*
 * Keeps every preference definition keyed by name and builds them by SAX-parsing a definitions XML
 * stream, then overlaying customized copies of the same resource. The inner DefinitionHandler
 * reads named source declarations, creates or updates each definition and its allowable values,
 * and adds the definition to the map when its element closes. Separately, the map holds a set of
 * caches per preference level, seeded with the root cache. The visit methods pass each
 * PreferencesMap found in those caches for a hint to a visitor until it asks to stop. Reads
 * through get yield a definition's value, and saving always fails.
 */
package com.ralrerix.web.preferences;

import com.ralrerix.utils.CustomizationInfo;
import com.ralrerix.utils.Customizations;
import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebIServerSessionProxyFactory;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProjectInstance;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.InputSource;

/**
 * This class defines a definitions map containing all possible preferences and
 * their properties.
 */
abstract class PreferenceDefinitionsMap
	extends PreferencesMap {
	private static final long serialVersionUID = 1L;
	/**
	 * Name of the source set used when a definition names no sources, or names one that was never
	 * declared.
	 */
	private static final String SRCS_DEFAULT = "default";
    /**
     * The mere presence of this attribute on an allowableValue element removes that value; its
     * content is never read.
     */
    private static final String ATT_DELETED = "deleted";

    /**
     * Level ordering that is shared with every definition and source set the handler creates.
     */
    private PreferenceLevels _levels;

    /**
     * Source sets by declared name, filled only from srcs elements, where the first declaration of
     * a name wins.
     */
    private Map<String, PreferencesMapSources> srcsList = new HashMap<String, PreferencesMapSources>();
    /**
     * Caches grouped by level. A level with no registered cache has no entry here, and the
     * per-level visit reads the entry directly.
     */
    private Map<PreferenceLevel, Set<com.ralrerix.utils.cache.Cache>> preferencesMapCaches = new HashMap<PreferenceLevel, Set<com.ralrerix.utils.cache.Cache>>();
    private com.ralrerix.utils.cache.Cache rootCache;

    PreferenceDefinitionsMap(String name,
    						 PreferenceLevel rootLevel,
    						 PreferenceLevels levels,
    						 com.ralrerix.utils.cache.Cache rootCache) {
        super(name,
              rootLevel);

        // The root cache is both stored and registered under the root level, so either visit form
        // reaches it.
        if (rootCache == null) {
        	throw new IllegalArgumentException("Root cache must not be null");
        }

        // Set frequently used and shared members
        this._levels = levels;

        // The root cache is registered at the root level.
        addCache(rootLevel,
        		 rootCache);
        this.rootCache =
        	rootCache;
    }

    /**
     * Returns a preference definition from the definitions map.
     *
     * @param name The name of the definition to return.
     *
     * @return The preference definition for the requested name or <code>null</code> if the definition was not found.
     */
    PreferenceDefinitionImpl getDefinition(String name) {
        return (PreferenceDefinitionImpl)super.get(name);
    }


    void addPreference(PreferenceDefinition def)
    	throws PreferencesException,
		   	   IllegalArgumentException {

        if (def == null) {
            throw new IllegalArgumentException("Definition cannot be null");
        }

        if (StringUtils.isEmpty(def.getName())) {
            throw new IllegalArgumentException("Preference definition name not defined");
        }

        // Put replaces any definition already stored under the same name; the handler relies on
        // this when it re-adds a definition it has updated.
        super.put(def.getName(),
        		  def);

        // Definitions passed here must be PreferenceDefinitionImpl; any other implementation makes
        // this cast throw ClassCastException after the put has already happened.
        PreferenceDefinitionImpl tmp = (PreferenceDefinitionImpl) def;

        // Sources already set, for instance by the parser from a srcs attribute, are kept. Only a
        // missing set falls back to the default, which is itself null if no default was declared.
        if (tmp.getPreferenceMapSources() == null) {
            tmp.setPreferencesMapSources(getSrcs(SRCS_DEFAULT));
        }
    }

    PreferenceDefinitionImpl getPreference(String name) {
        return (PreferenceDefinitionImpl)super.get(name);
    }

    void addCache(PreferenceLevel level,
    			  com.ralrerix.utils.cache.Cache cache) {
    	// The per-level set is created on first use, and adding the same cache twice to one level
    	// has no further effect.
    	Set<com.ralrerix.utils.cache.Cache> set =
    		this.preferencesMapCaches.get(level);
    	if (set == null) {
    		set = new HashSet<com.ralrerix.utils.cache.Cache>();
    		this.preferencesMapCaches.put(level,
    									  set);
    	}

    	set.add(cache);
    }



    PreferencesMapSources getSrcs(String srcs) {
        // Null or empty names map to the default set. For example, with no "x" declared,
        // getSrcs("") and getSrcs("x") both return the "default" entry.
        if (StringUtils.isEmpty(srcs)) {
            srcs = SRCS_DEFAULT;
        }

        PreferencesMapSources out = (PreferencesMapSources)srcsList.get(srcs);
        if (out == null) {
            out = (PreferencesMapSources)srcsList.get(SRCS_DEFAULT);
        }

        return out;
    }

    com.ralrerix.utils.cache.Cache getRootCache() {
    	return this.rootCache;
    }

    /**
     * Returns the preference value of the specified key. The returned object
     * is not cloned and therefore should not be modified.
     */
    @Override
    public Object get(Object key) {
        PreferenceDefinition definition = (PreferenceDefinition)super.get(key);
        // An unknown name yields null. A known name yields the stored string value, not the
        // definition object.
        return (definition != null ? definition.getValue() : null);
    }

    public Object put(String name,
    				  Object value) {
		// The definition is found by name and its value replaced in place. The value must be a
		// String, and the previous value is returned.
		PreferenceDefinitionImpl definition = getDefinition(name);
		String old = definition.getValue();
		definition.setValue((String)value);
		return old;
	}

    @Override
    public void load(InputStream input)
    	throws PreferencesException {

        DefinitionHandler handler = new DefinitionHandler();
        // Clearing first means the stream defines the whole set. A failed parse leaves the map
        // holding only what was read before the error.
        super.clear();

        try {
            SAXSupport.getInstance().parse(new InputSource(input),
                                           handler);
        } catch (Exception e) {
            // Parse failures are logged and rethrown wrapped, so callers see a single exception
            // type.
            Log.logger.logp(Level.SEVERE,
            				this.getClass().getName(),
            				"load",
                            "EXCEPTION",
                            e);
            throw new PreferencesException(e);
        }

        // Loading only new preferences definitions from a file has no
        // effect on stored preference data, the preferences map
        // containing the preference data hasn't changed
        setDirty(false);
    }

    @Override
    void applyCustomizations(String resource)
    	throws PreferencesException {

        // Each customization that customizes this resource is parsed in turn into the existing map
        // without clearing it. Later customizations therefore override earlier ones, and existing
        // definitions are updated in place rather than replaced.
        CustomizationInfo infos[] =
            Customizations.getInstance().getCustomizations();

        for (int i = 0; i < infos.length; i++) {
            if (infos[i].isFileCustomized(resource)) {
                InputStream in = null;
                try {
	                String customizedFilePath =
	                    infos[i].getCustomPath(resource);

                    // The log record carries a freshly built exception, so the processed path
                    // appears with a stack trace at CONFIG level.
                    Log.logger.logp(Level.CONFIG,
                    				this.getClass().getName(),
                                    "applyCustomizations",
                                    "Property value",
                                    new Exception("Processing path '" + customizedFilePath + "' for customization " + resource));

	                in =
	                    FileLoader.getInstance().getFileInputStream(customizedFilePath);

	                // A customization whose file cannot be opened as a stream is skipped without
	                // error.
	                if (in != null) {
	                    DefinitionHandler handler =
	                        new DefinitionHandler();
	                    try {
	                        SAXSupport.getInstance().parse(new InputSource(in),
	                                                       handler);
	                    } catch (Exception e) {
	                        Log.logger.logp(Level.SEVERE,
	                        				this.getClass().getName(),
	                        				"applyCustomizations",
                                            "EXCEPTION",
                                            e);
	                        throw new PreferencesException(e);
	                    } finally {
	                        // Closing happens whether or not parsing succeeded; an IOException
	                        // from closing is wrapped by the outer catch.
	                        in.close();
	                    }
	                }
                } catch (IOException e) {
                    Log.logger.logp(Level.SEVERE,
                    				this.getClass().getName(),
                    				"applyCustomizations",
                                    "EXCEPTION",
                                    e);
                    throw new PreferencesException(e);
                }
            }
        }
    }


    public void save(OutputStream out)
    	throws PreferencesException {
        // Definitions are read-only through this map, so every save attempt logs an error and
        // throws.
        PreferencesException e = new PreferencesException("Cannot change definitions file");
        Log.logger.logp(Level.SEVERE,
        				this.getClass().getName(),
        				"save",
                        "EXCEPTION",
                        e);
        throw e;
    }

    protected void buildXml(XMLBuilder b) {
        // Writes a prs element that holds each definition's own XML, in key-set iteration order.
        b.addChild("prs");
        for (Iterator iter = this.keySet().iterator();
             iter.hasNext(); ) {
            String key = (String)iter.next();
            getDefinition(key).buildXml(b);
        }
        b.closeElement();
    }

    PreferenceLevels getLevels() {
        return _levels;
    }

    @Override
    boolean isDefinition() {
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        // Two definition maps are equal when their names match, whatever their contents; hashCode
        // uses the same name, so the two stay consistent.
        if (obj instanceof PreferenceDefinitionsMap) {
            PreferenceDefinitionsMap o = (PreferenceDefinitionsMap)obj;
            return this.getName().equals(o.getName());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.getName().hashCode();
    }

    void visit(PreferencesMapVisitor visitor,
    		   com.ralrerix.utils.cache.CacheHint hint,
    		   PreferenceLevel level)
    	throws PreferencesException {
    	// Only the caches registered at exactly this level are visited.
    	visit(visitor,
    		  hint,
    		  this.preferencesMapCaches.get(level).iterator());
    }

    void visit(PreferencesMapVisitor visitor,
    		   com.ralrerix.utils.cache.CacheHint hint)
    	throws PreferencesException {

    	// Walks every level's cache set. The order across levels follows the HashMap and is not
    	// defined.
    	for (Set<com.ralrerix.utils.cache.Cache> set : this.preferencesMapCaches.values()) {
    		visit(visitor,
    			  hint,
    			  set.iterator());
    	}
    }

    /**
     * Callback for the visit methods: next receives each cached map together with the hint it was
     * found under, and stop is checked before each further cache.
     */
    interface PreferencesMapVisitor {
    	void next(PreferencesMap map,
    			  com.ralrerix.utils.cache.CacheHint hint)
    		throws PreferencesException;

    	boolean stop();
    }

    private void visit(PreferencesMapVisitor visitor,
    				   com.ralrerix.utils.cache.CacheHint hint,
    				   Iterator<com.ralrerix.utils.cache.Cache> caches)
    	throws PreferencesException {

    	try {
    		// Instantiates the object only when needed. In most cases we are
    		// not going to use it.
    		List cacheHints = null;

    		// A session hint with a live session ID is expanded into one proxy hint per project in
    		// the cluster, so project-scoped caches can be searched project by project.
    		if (hint instanceof WebIServerSession) {
    			WebIServerSession iSession =
    				(WebIServerSession)hint;

    			try {
    				// getSessionID is called with false. An empty ID leaves cacheHints null, so
    				// every cache is searched with the original hint.
    				if (StringUtils.isNotEmpty((((WebIServerSession)hint).getSessionID(false)))) {
	    				cacheHints = new ArrayList();

	    				Enumeration projects =
	    					iSession.getFactory().getProjectSource().getProjectsInCluster().elements();

	    				while (projects.hasMoreElements()) {
	    					cacheHints.add(WebIServerSessionProxyFactory.getInstance().newInstance(iSession, ((WebProjectInstance)projects.nextElement()).getProjectDSSID()));
	    				}
    				}
    			} catch (WebObjectsException e) {
					throw new PreferencesException(e);
				}
    		}

			// Run through the maps
			while (caches.hasNext()&&
				   !visitor.stop()) {
				com.ralrerix.utils.cache.Cache cache =
					caches.next();
				// Only ProjectCacheBase caches use the per-project hints. Any other cache, or a
				// session with no projects in the cluster, gets the original hint.
				if (cacheHints!=null&&
					!cacheHints.isEmpty()&&
					cache instanceof com.ralrerix.web.objects.ProjectCacheBase) {
					for (Iterator iter = cacheHints.iterator();
					iter.hasNext(); ) {
						visit(visitor,
							  (com.ralrerix.utils.cache.CacheHint)iter.next(),
							  cache,
							  false);
	    			}
				} else {
					visit(visitor,
						  hint,
						  cache,
						  false);
				}
			}
    	} catch (CacheException e) {
    		throw new PreferencesException(e);
    	}
    }

	/**
	 * Looks up one cache for a hint and hands any map found to the visitor. Every caller here
	 * passes alwaysConsider false, so contains is checked before get, and a null cache or a null
	 * map is skipped.
	 */
	private static void visit(PreferencesMapVisitor visitor,
			  					 com.ralrerix.utils.cache.CacheHint targetHint,
			  					 com.ralrerix.utils.cache.Cache cache,
			  					 boolean alwaysConsider)
		throws com.ralrerix.utils.cache.CacheException,
				PreferencesException {

	if (cache!=null&&
		(alwaysConsider||
		 cache.contains(targetHint))) {
		PreferencesMap map =
			(PreferencesMap)cache.get(targetHint);
		if (map!=null) {
			visitor.next(map,
						 targetHint);
		}
	}
}

    /**
     * SAX handler that fills this map. depth counts element nesting: the root prs is at 1, pr and
     * srcs at 2, and their children at 3.
     */
    private class DefinitionHandler
    	extends AbstractHandler {
    	private static final String CLASSNAME = "com.ralrerix.web.preferences.PreferenceDefinitionsMap$DefinitionHandler";

        /**
         * The definition currently being read. It is set at each pr start, then used by the
         * allowable-values handler and at the pr end.
         */
        PreferenceDefinitionImpl def;

        protected void doStartElement(String uri,
            					 	  String lname,
            					 	  String name,
            					 	  AttributesXt attrs)
        	throws Exception {
        	switch (depth) {
		        case 1: {
		            // A version attribute on the root element is handed to the shared preferences
		            // manager.
		            if ("prs".equals(lname)) {
		                if (attrs.getValue("version") != null) {
		                    PreferencesMgr.getInstance().setVersion(
		                        attrs.getValue("version"));
		                }
		            }
		            break;
		        }
		        case 2: {
		            if ("pr".equals(lname)) {
		                // An existing definition with the same name is updated with the new
		                // attributes, which is how customization files change definitions loaded
		                // earlier; otherwise the manager creates a new one.
		                def = getPreference(attrs.getValue("n"));
		                if (def == null) {
		                    def =
		                        PreferencesMgr.getInstance()
		                            .createPreference(attrs,
		                                              getLevels());
		                } else {
		                    def.setAttributes(attrs,
		                                      getLevels(),
		                                      true);
		                }

		                // Sources are resolved when the pr element starts, so a srcs declaration
		                // that appears later in the file is not found, and the default set is used
		                // instead.
		                PreferencesMapSources s = getSrcs(attrs.getValue("srcs"));
		                def.setPreferencesMapSources(s);
		            } else if ("srcs".equals(lname)) {
		                // A srcs element without a name declares the default set.
		                String n =
		                    attrs.getStrValue("n",
		                                      SRCS_DEFAULT);

		                // The first declaration of a name is kept, including across customization
		                // files; any later one is only logged.
		                if (!srcsList.containsKey(n)) {
		                    srcsList.put(n,
		                                 new PreferencesMapSources(parser,
		                                                             n,
		                                                             getLevels(),
		                                                             PreferenceDefinitionsMap.this));
		                } else {
		                    Log.logger.logp(Level.SEVERE,
		                    				CLASSNAME,
		                    				"doStartElement",
		                                    "EXCEPTION",
		                                    "Only the first source declaration is registered: "
		                                        + n);
		                }
		            }
		            break;
		        }
		        case 3: {
		            if ("allowableValues".equalsIgnoreCase(lname)) {
		                // The handler object is not kept. It is built with the shared parser and
		                // works on the current def.
		                new AllowableValuesHandler(parser);
		            }
		            break;
		        }
        	}
        }

        protected void doEndElement(String uri,
            					 	String lname,
            					 	String name)
        	throws Exception {
        	if ("pr".equals(lname)) {
        		// The definition is put into the map again at its element end, after its
        		// attributes and allowable values are complete.
        		addPreference(def);
            }
        }

        /**
         * Finds the current definition's allowable value by exact name with a linear scan; a null
         * name or no match returns null.
         */
        PreferenceAllowableValue getAllowableValue(String name) {
            PreferenceAllowableValue result = null;
            Iterator it;

            if (name != null) {
                for (it = def._allowableValues.iterator();
                     it.hasNext(); ) {
                    PreferenceAllowableValue candidate =
                        (PreferenceAllowableValue)it.next();

                    if (name.equals(candidate.getName())) {
                        result = candidate;
                        break;
                    }
                }
            }
            return result;
        }

        private class AllowableValuesHandler
        	extends AbstractHandler {

            AllowableValuesHandler(SAXSupport parser) {
                super(parser);
            }

            protected void doStartElement(String uri,
                								  		  String lname,
                								  		  String name,
                								  		  AttributesXt attrs)
            	throws Exception {
                // There are four cases, set by whether the value exists and whether the deleted
                // attribute is present. A new value without the attribute is added, a new value
                // with it is ignored, an existing value without it is updated, and an existing
                // value with it is removed.
                if ("allowableValue".equals(lname)) {
                    PreferenceAllowableValue old =
                        getAllowableValue( attrs.getValue("n"));

                    // Any value of the attribute counts, so even deleted="false" deletes.
                    boolean delete = attrs.getValue(ATT_DELETED) != null;

                    if (old == null) {
                        if (!delete) {
                            PreferenceAllowableValue newValue =
                                new PreferenceAllowableValue();
                            newValue.setAttributes(attrs,
                                                   false);
                            def._allowableValues.add(newValue);
                        }
                    } else {
                        if (!delete) {
                            old.setAttributes(attrs,
                                              true);
                        } else
                            def._allowableValues.remove(old);
                    }
                }
            }

            protected void doEndElement(String uri,
            							String lname,
            							String name) {
            }
        }
    }

}
