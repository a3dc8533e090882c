package com.ralrerix.web.preferences;

import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The preference values stored at one level for one hint (a session, a project, a server's
 * defaults...), by preference name. It remembers whether it was changed since it was loaded or
 * saved. As a file it is a "prs" element with one "pr" element per value, its name in "n" and its
 * value in "v".
 */
class PreferencesMap extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    private static final String CLASSNAME = "com.ralrerix.web.preferences.PreferencesMap";

    private final String name;

    private final PreferenceLevel level;

    private boolean dirty = false;

    /**
     * The cache the map is kept in, through which it is saved; null when it is kept in none.
     */
    private transient CacheBase cache;

    PreferencesMap(String name, PreferenceLevel level) {
        this.name = name;
        this.level = level;
    }

    String getName() {
        return name;
    }

    PreferenceLevel getLevel() {
        return level;
    }

    boolean isDirty() {
        return dirty;
    }

    void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    void setCache(CacheBase cache) {
        this.cache = cache;
    }

    /**
     * Whether this map holds preference definitions rather than values.
     */
    boolean isDefinition() {
        return false;
    }

    /**
     * Sets a value; a null value means the level inherits the value of the level above it.
     */
    public Object put(String key, Object value) {
        dirty = true;
        return super.put(key, value);
    }

    @Override
    public Object remove(Object key) {
        if (containsKey(key)) {
            dirty = true;
        }
        return super.remove(key);
    }

    @Override
    public void clear() {
        if (!isEmpty()) {
            dirty = true;
        }
        super.clear();
    }

    /**
     * Replaces the values of the map with those of the stream.
     */
    public void load(InputStream input) throws PreferencesException {
        super.clear();
        try {
            SAXSupport.getInstance().parse(input, new ValuesHandler());
        } catch (Exception e) {
            Log.logger.logp(Level.SEVERE, CLASSNAME, "load", "EXCEPTION", e);
            throw new PreferencesException(e);
        }
        dirty = false;
    }

    /**
     * Applies the customizations of the given resource. Value maps have none.
     */
    void applyCustomizations(String resource) throws PreferencesException {
    }

    public void save(OutputStream out) throws PreferencesException {
        save(out, null);
    }

    /**
     * Writes the values of the map to the stream.
     *
     * @param projectName the name of the project the values belong to, or null
     */
    public void save(OutputStream out, String projectName) throws PreferencesException {
        XMLBuilder builder = new XMLBuilder();
        buildXml(builder);
        try {
            out.write(builder.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            Log.logger.logp(Level.SEVERE, CLASSNAME, "save", "EXCEPTION", e);
            throw new PreferencesException(e);
        }
        dirty = false;
    }

    /**
     * Saves the map through the cache it is kept in, under the given hint.
     */
    void save(CacheHint hint) throws PreferencesException {
        if (cache == null) {
            throw new PreferencesException("Preferences map '" + name + "' is kept in no cache");
        }
        try {
            cache.save(hint, this);
        } catch (CacheException e) {
            throw new PreferencesException(e);
        }
        dirty = false;
    }

    protected void buildXml(XMLBuilder b) {
        b.addChild("prs");
        for (Iterator<String> iter = keySet().iterator(); iter.hasNext(); ) {
            String key = iter.next();
            Object value = super.get(key);
            // A null value is inherited from the level above, so it is not written.
            if (value != null) {
                b.addChild("pr");
                b.addAttribute("n", key);
                b.addAttribute("v", value.toString());
                b.closeElement();
            }
        }
        b.closeElement();
    }

    /**
     * Reads the "pr" elements under the root "prs" element.
     */
    private class ValuesHandler extends AbstractHandler {

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
            if (depth == 2 && "pr".equals(localName)) {
                String key = attrs.getValue("n");
                if (key != null) {
                    PreferencesMap.super.put(key, attrs.getValue("v"));
                }
            }
        }
    }
}
