package com.ralrerix.utils;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.XMLBuilder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Properties that remember their initial values, so the changes made since can be told apart and
 * sent alone. Booleans are held as "1" and "0".
 */
public class DeltaProperties implements Cloneable {

    /**
     * Receives the properties of a {@link DeltaProperties#visit}.
     */
    public interface Visitor {
        public void start();

        public void changedProperty(String key, String oldValue, String newValue);

        public void end();
    }

    private static final String TAG_PROPERTY = "p";

    private static final String ATT_KEY = "k";

    private static final String ATT_INITIAL = "o";

    private static final String ATT_MODIFIED = "n";

    private HashMap<String, String> initial = new LinkedHashMap<String, String>();

    private HashMap<String, String> modified = new LinkedHashMap<String, String>();

    /**
     * Sets the initial value of the property and drops its change.
     */
    public void initialize(String key, String value) {
        initial.put(key, value);
        modified.remove(key);
    }

    public void initialize(String key, boolean value) {
        initialize(key, value ? "1" : "0");
    }

    public void initialize(String key, int value) {
        initialize(key, Integer.toString(value));
    }

    /**
     * Changes the property; setting it back to its initial value drops the change.
     */
    public void set(String key, String value) {
        String initialValue = initial.get(key);
        if ((initialValue == null) ? value == null : initialValue.equals(value)) {
            modified.remove(key);
        } else {
            modified.put(key, value);
        }
    }

    public void set(String key, boolean value) {
        set(key, value ? "1" : "0");
    }

    public void set(String key, int value) {
        set(key, Integer.toString(value));
    }

    /**
     * @return the changed value, else the initial one
     */
    public String get(String key) {
        return modified.containsKey(key) ? modified.get(key) : initial.get(key);
    }

    /**
     * @return true for "1" or "true"
     */
    public boolean getBoolean(String key) {
        String value = get(key);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * @return the value as an integer, 0 when not set
     * @throws NumberFormatException if it is not an integer
     */
    public int getInt(String key) {
        String value = get(key);
        return (value == null || value.length() == 0) ? 0 : Integer.parseInt(value.trim());
    }

    public boolean isModified() {
        return !modified.isEmpty();
    }

    public boolean isModified(String key) {
        return modified.containsKey(key);
    }

    public Set getModifiedKeys() {
        return new LinkedHashSet<String>(modified.keySet());
    }

    /**
     * Makes the changed values the initial ones.
     */
    public void persistModifications() {
        initial.putAll(modified);
        modified.clear();
    }

    /**
     * Tells the visitor the properties: the changed ones, or all when <code>all</code>.
     */
    public void visit(Visitor visitor, boolean all) {
        visitor.start();
        Set<String> keys = new LinkedHashSet<String>(initial.keySet());
        keys.addAll(modified.keySet());
        for (String key : keys) {
            if (all || modified.containsKey(key)) {
                visitor.changedProperty(key, initial.get(key), get(key));
            }
        }
        visitor.end();
    }

    /**
     * Writes the initial values and the changes, one element per property, which the handler of
     * {@link #createStateHandler()} reads back.
     */
    public void buildXMLState(XMLBuilder builder) {
        Set<String> keys = new LinkedHashSet<String>(initial.keySet());
        keys.addAll(modified.keySet());
        for (String key : keys) {
            builder.addChild(TAG_PROPERTY);
            builder.addAttribute(ATT_KEY, key);
            if (initial.get(key) != null) {
                builder.addAttribute(ATT_INITIAL, initial.get(key));
            }
            if (modified.containsKey(key) && modified.get(key) != null) {
                builder.addAttribute(ATT_MODIFIED, modified.get(key));
            }
            builder.closeElement();
        }
    }

    /**
     * @return a handler that restores what {@link #buildXMLState} wrote, to push on the parser at
     *         the element holding it
     */
    public AbstractHandler createStateHandler() {
        initial.clear();
        modified.clear();
        return new AbstractHandler() {
            @Override
            protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) {
                if (depth == 1 && TAG_PROPERTY.equals(localName)) {
                    String key = attrs.getValue(ATT_KEY);
                    initialize(key, attrs.getValue(ATT_INITIAL));
                    String value = attrs.getValue(ATT_MODIFIED);
                    if (value != null) {
                        set(key, value);
                    }
                }
            }
        };
    }

    @Override
    public Object clone() {
        try {
            DeltaProperties copy = (DeltaProperties) super.clone();
            copy.initial = new LinkedHashMap<String, String>(initial);
            copy.modified = new LinkedHashMap<String, String>(modified);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
