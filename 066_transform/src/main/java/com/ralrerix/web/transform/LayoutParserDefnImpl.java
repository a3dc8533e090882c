package com.ralrerix.web.transform;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.concurrent.ReadWriteLock;
import com.ralrerix.utils.log.Level;

/**
 * Names a LayoutParser class; the instance is created on first use and reused.
 */
public class LayoutParserDefnImpl extends AbstractStyleCatalogElement
    implements LayoutParserDefn {

    private static final String CLASS_NAME =
        LayoutParserDefnImpl.class.getName();

    protected static final String ATT_NAME = "name";
    protected static final String ATT_CLASS = "class";
    protected static final String NODE_LAYOUT_PARSER_DEFN =
        "LayoutParserDefn";

    private LayoutParser _cachedParser;

    public LayoutParserDefnImpl() {
        super();
    }

    /**
     * Only the name is applied; parent and lock are not used here.
     */
    LayoutParserDefnImpl(String name,
                         HashList parent,
                         ReadWriteLock lock) {
        this();
        setName(name);
    }

    protected void clearCaches() {
        super.clearCaches();
        _cachedParser = null;
    }

    /**
     * Gets the name of this layout parser definition.
     * The name is used to retrieve the definition from the LayoutParserDefns.
     * @return The name of this LayoutParserDefn.
     */
    public String getName() {
        return getStrAttribute(ATT_NAME);
    }

    /**
     * Sets the name of this layout parser definition.
     * The name is used to retrieve the definition from the LayoutParserDefns.
     * @param name  The name of this LayoutParserDefn.
     */
    public void setName(String name)
        throws IllegalArgumentException {
        setStrAttribute(ATT_NAME, name);
    }

    /**
     * Gets the name of the class for this layout parser definition.
     * The class is used for the actual parsing.
     * @return The name of the class that parses the layouts
     */
    public String getImplClassName() {
        return getStrAttribute(ATT_CLASS);
    }

    /**
     * Sets the name of the class for this layout parser definition.
     * The class is used for the actual parsing.
     * @param className The name of the class that parses the layouts
     */
    public void setImplClassName(String className) {
        setStrAttribute(ATT_CLASS, className);

        // A new class name invalidates the instance built from the old class.
        _cachedParser = null;
    }

    /**
     * Retrieve an instance of the LayoutParser implementation.
     * @return A LayoutParser instance
     */
    public LayoutParser getLayoutParserInstance() {
        // With no class name configured, this returns null without logging.
        if ( _cachedParser == null && getImplClassName() != null) {
            try {
                _cachedParser =
                    (LayoutParser)ReflectionHelper.newInstance(getImplClassName());
            } catch (ClassNotFoundException e) {
                Log.logger.logp(Level.WARNING,
                                CLASS_NAME,
                                "getLayoutParserInstance",
                                "Couldn't create layout parser for definition " + getName(),
                                e);
            }
        }

        return _cachedParser;
    }

    // AbstractStyleCatalogElement overrides.
    protected String getKeyAttribute() {
        return ATT_NAME;
    }
}
