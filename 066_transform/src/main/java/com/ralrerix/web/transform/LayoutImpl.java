package com.ralrerix.web.transform;

import com.ralrerix.utils.concurrent.ReadWriteLock;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.tags.LayoutTag;

/**
 * The layout element: the layout_source attribute names a LayoutSourceDefn, and the node value is
 * the locator passed to that source.
 */
public class LayoutImpl extends AbstractStyleCatalogElement implements Layout {
    private static final String CLASS_NAME = LayoutImpl.class.getName();

    protected static final String ATT_LAYOUT_SOURCE = "layout_source";
    protected static final String ATT_ORDER = "order";

    protected static final String NODE_LAYOUT = "Layout";

    /**
     * Resolved from the name only on demand; it must be cleared whenever the source name or
     * catalog changes.
     */
    private LayoutSourceDefn _cachedSourceDefn;

    public LayoutImpl() {
        super();
    }

    LayoutImpl(ReadWriteLock lock) {
        this();
    }

    protected void clearCaches() {
        super.clearCaches();
        _cachedSourceDefn = null;
    }

    public LayoutSourceDefn getLayoutSourceDefn() {
        // Stays null while no StyleCatalog is attached, so it is retried on the next call.
        if (_cachedSourceDefn == null) {
            StyleCatalog sc = getStyleCatalog();
            if (sc != null) {
                LayoutSourceDefns sources = sc.getLayoutSourceDefns();

                // The lookup result is cached even when it is null.
                _cachedSourceDefn =
                    sources.getLayoutSourceDefn(getLayoutSourceName());
            }
        }
        return _cachedSourceDefn;
    }

    /**
     * Sets the default LayoutSourceDefn whose source will be used to
     * retrieve the actual layout.
     * @param src the LayoutSourceDefn
     * @exception IllegalArgumentException If attempting to set an invalid
     * 			LayoutSourceDefn.
     */
    public void setLayoutSourceDefn(LayoutSourceDefn src) {

        if (src == null) {
            IllegalArgumentException ex =
                new IllegalArgumentException("Cannot set a null " +
                                             "LayoutSourceDefn.");
            Log.logger.logp(Level.SEVERE,
                            CLASS_NAME,
                            "setLayoutSourceDefn",
                            "EXCEPTION",
                            ex);
            throw ex;
        }

        setLayoutSourceName(src.getName());
        // Set after setLayoutSourceName, which clears the cache; swapping these two lines would
        // discard src.
        _cachedSourceDefn = src;
    }

    /**
     * Gets the name of the LayoutSourceDefn which will be use to locate
     * this layout.
     * @returns The name of the LayoutSourceDefn
     */
    public String getLayoutSourceName() {
        return getStrAttribute(ATT_LAYOUT_SOURCE);
    }

    /**
     * Sets the name of the LayoutSourceDefn which will be use to locate
     * this layout.
     * @param name  The name of the LayoutSourceDefn
     */
    public void setLayoutSourceName(String name) {
        setStrAttribute(ATT_LAYOUT_SOURCE, name);
        // The old definition may not match the new name, so it is dropped and looked up again
        // later.
        _cachedSourceDefn = null;
    }

    /**
     * Returns the order number of this layout.
     * @return The order number of this layout.
     */
    public int getOrder() {
        return getIntAttribute(ATT_ORDER);
    }

    /**
     * Set the order number of this layout.
     * @param order The order number of this layout
     */
    public void setOrder(int order) {
        setIntAttribute(ATT_ORDER, order);
    }

    /**
     * Gets the LayoutTag for this LayoutImpl.
     * @param parser A LayoutParser to be used when parsing
     * 		the layout.
     * @return The internal representation of the layout.
     * @throws WebTransformException if no LayoutSource instance is
     * 		available or an error occurs parsing the returned layout.
     */
    public LayoutTag getLayoutDefinition(LayoutParser parser)
        throws WebTransformException {

        // Throws NullPointerException, not WebTransformException, when no source definition
        // resolves.
        LayoutSource layoutSrc =
            getLayoutSourceDefn().getLayoutSourceInstance();

        if (layoutSrc == null) {
            WebTransformException ex =
                new WebTransformException("No LayoutSource instance available.");
            Log.logger.logp(Level.SEVERE,
                            CLASS_NAME,
                            "getLayoutDefinition",
                            "EXCEPTION",
                            ex);
            throw ex;
        }

        return layoutSrc.retrieveLayoutDefinition(getLayoutLocator(),
                                                  parser);
    }

    /**
     * Returns the trimmed node value, which locates the layout in its source.
     */
    public String getLayoutLocator() {
        String value = getNodeValue();
        if(value != null) {
            // Trimmed so that whitespace around the node text in the catalog does not become part
            // of a path or key.
            value = value.trim();
        }
        return value;
    }

    /**
     * Sets the node value, which locates the layout in its source.
     */
    public void setLayoutLocator(String locator) {
        setNodeValue(locator);
    }

    // AbstractStyleCatalogElement overrides
    protected boolean useNodeValue() {
        return true;
    }

    protected String getKeyAttribute() {
        // No key attribute: every Layout shares the key "Layout", so a list holds at most one
        // under that key.
        return null;  // Key is always the same for a Layout
    }

    public Object getKey() {
        return NODE_LAYOUT;
    }
}
