/*
 * Reads preference-source configuration through SAX and records, for each preference level, the
 * cache that holds that level's preference maps. The constructor seeds the table with the
 * definitions map's own level and root cache. Each src element met at depth 1 then adds a level,
 * parsed from its scp attribute, whose cache is either looked up by name in CacheRegistry or
 * created from a class name. Every pair stored is also passed to the definitions map through
 * addCache, and get resolves a level plus a cache hint to a PreferencesMap.
 */
package com.ralrerix.web.preferences;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.Cache;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.cache.CacheRegistry;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.HashMap;
import java.util.Map;

class PreferencesMapSources extends AbstractHandler {

    @SuppressWarnings("hiding")
    private static final String CLASSNAME = "com.ralrerix.web.preferences.PreferencesMapSources";
    static final String Tag_Sources = "srcs";
    private static final String Tag_Source = "src";
    private static final String Att_Cache = "cache";
    private String name;
    private PreferenceLevels levels;
    /**
     * Filled only by the constructor and associateCache; a later src with the same scope replaces
     * the earlier cache, because HashMap.put overwrites.
     */
    Map<PreferenceLevel, Cache> caches = new HashMap<>();
    PreferenceDefinitionsMap defs;

    PreferencesMapSources(SAXSupport sax, String name, PreferenceLevels levels, PreferenceDefinitionsMap defs) {
        super(sax);
        if (levels == null) { throw new MSTRUncheckedException("PreferenceLevels must not be empty"); }
        if (defs == null) { throw new MSTRUncheckedException("PreferenceDefinitionsMap must not be empty"); }
        this.name = name;
        this.levels = levels;
        this.defs = defs;
        // Makes the definitions' own level resolvable even when the XML lists no src for it.
        caches.put(defs.getLevel(), defs.getRootCache());
    }
    String getName() { return name; }

    /**
     * Returns null instead of failing when the hint is null, the level has no cache, or the cached
     * value is absent or not a PreferencesMap; only a CacheException escapes, wrapped as
     * unchecked.
     */
    PreferencesMap get(PreferenceLevel forLevel, CacheHint hint) {
        try {
            if (hint == null) { return null; }
            Cache c = caches.get(forLevel);
            if (c == null) { return null; }
            Object tmp = c.get(hint);
            if (! (tmp instanceof PreferencesMap)) { return null; }
            return (PreferencesMap) tmp;
        } catch (CacheException e) {
            throw new MSTRUncheckedException(e);
        }
    }

    @Override
    protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
        switch (depth) {
        case 1:
            if (Tag_Source.equals(localName)) {
                // The cache attribute wins; the class attribute is read only when cache is empty
                // or missing.
                String cacheName = attrs.getStrValue(Att_Cache, null);
                String scp = attrs.getStrValue("scp");
                if (StringUtils.isNotEmpty(cacheName)) {
                    Cache c = CacheRegistry.getInstance().getCache(cacheName);
                    associateCache(cacheName,scp,c);
                }else {
                    String clss = attrs.getStrValue("class", null);
                    if (StringUtils.isEmpty(clss)) {
                        Log.logger.logp(Level.SEVERE, CLASSNAME, "doStartElement", "EXCEPTION", "Could not configure cache - no cache name or class was defined for srcs=" + name);
                    } else {
                        try {
                            Class<?> cls = Class.forName(clss);
                            Object obj = cls.newInstance();
                            Cache c = (Cache) obj;
                            // With no cache attribute, the new instance's own name is used for the
                            // association and its log message.
                            cacheName = c.getName();
                            associateCache(cacheName,scp,c);
                        } catch (Exception e) {
                            // Any reflection or cast failure is logged and this src is skipped, so
                            // parsing goes on with the next element.
                            Log.logger.logp(Level.SEVERE, CLASSNAME, "doStartElement", "EXCEPTION", e);
                        }
                    }
                }
            }
            break;
        default:
            break;
        }
    }
    @Override
    protected void doEndElement(String uri, String localName, String qName) throws Exception {
        // nop
    }
    private void associateCache(String cacheName,String scope,Cache c) {
            // Nothing is stored unless both a scope and a non-null cache are present, so the level
            // keeps any cache it already had.
            if (StringUtils.isNotEmpty(scope) && c != null) {
                PreferenceLevel scpLevel = levels.parse(scope);
                caches.put(scpLevel, c);
                defs.addCache(scpLevel, c);
            } else {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "doStartElement", "EXCEPTION", "Neither of the following should be empty: scp="+scope+", cache="+cacheName);
            }
    }
}
