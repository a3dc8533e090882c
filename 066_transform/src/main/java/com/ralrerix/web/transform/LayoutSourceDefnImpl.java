package com.ralrerix.web.transform;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.concurrent.ReadWriteLock;
import com.ralrerix.utils.log.Level;

/**
 * Names a LayoutSource class; the instance is created lazily and shared by all layouts that refer
 * to this definition.
 */
public class LayoutSourceDefnImpl
    extends AbstractStyleCatalogElement
    implements LayoutSourceDefn {

    private static final String CLASS_NAME = LayoutSourceDefnImpl.class.getName();

    protected static final String ATT_NAME = "name";
    protected static final String ATT_CLASS = "class";
    protected static final String NODE_LAYOUT_SOURCE_DEFN =
        "LayoutSourceDefn";

    private LayoutSource _cachedSource = null;

    public LayoutSourceDefnImpl() {
        super();
    }

    LayoutSourceDefnImpl(String name,
                         HashList parent,
                         ReadWriteLock lock) {
        // Unlike the parser definition, the name is not applied here; the caller must set it.
        this();
    }

    protected void clearCaches() {
        super.clearCaches();
        _cachedSource = null;
    }

    /**
     * Gets the name of this layout source definition.
     * The name is used to retrieve the definition from the LayoutSourceDefns.
     * @return The name of this LayoutSourceDefn.
     */
    public String getName() {
        return getStrAttribute(ATT_NAME);
    }

    /**
     * Sets the name of this layout source definition.
     * The name is used to retrieve the definition from the LayoutSourceDefns.
     * @param name  The name of this LayoutSourceDefn.
     */
    public void setName(String name)
        throws IllegalArgumentException {
        setStrAttribute(ATT_NAME, name);
    }

    /**
     * Gets the name of the class for this layout source definition.
     * The class is used to retrieve the layouts.
     * @return The name of the class that retrieves the layouts
     */
    public String getImplClassName() {
        return getStrAttribute(ATT_CLASS);
    }

    /**
     * Sets the name of the class for this layout source definition.
     * The class is used to retrieve the layouts.
     * @param className The name of the class that retrieves the layouts
     */
    public void setImplClassName(String className) {
        setStrAttribute(ATT_CLASS, className);

        _cachedSource = null;
    }

    /**
     * Retrieve an instance of the LayoutSource implementation.
     * @return A LayoutSource instance function of the className.
     */
    public LayoutSource getLayoutSourceInstance() {
        // Returns null when no class is set, or after a failed load; each such call tries again.
        if (_cachedSource == null && getImplClassName() != null) {
            try {
                _cachedSource = (LayoutSource)ReflectionHelper.newInstance(getImplClassName());
            } catch(ClassNotFoundException e) {
                Log.logger.logp(Level.WARNING,
                                CLASS_NAME,
                                "getLayoutSourceInstance",
                                "Couldn't create layout source for definition " + getName(),
                                e);
            }
        }

        return _cachedSource;
    }

    // AbstractStyleCatalogElement overrides.
    protected String getKeyAttribute() {
        return ATT_NAME;
    }
}
