package com.ralrerix.web.transform;

import com.ralrerix.utils.concurrent.ReadWriteLock;

/**
 * Collection of parser definitions, plus the choice of a global (default) parser.
 */
public class LayoutParserDefnsImpl
    extends AbstractStyleCatalogList
    implements LayoutParserDefns
{

    protected static final String ATT_GLOBAL_PARSER = "global_parser";

    protected static final String NODE_LAYOUT_PARSER_DEFNS = "LayoutParserDefns";

    /**
     * Cache of the resolved global parser; every rename or removal must clear it.
     */
    private LayoutParserDefn _cachedGlobalParserDefn;

    public LayoutParserDefnsImpl() {
        super();
    }

    LayoutParserDefnsImpl(ReadWriteLock lock) {
        this();
    }

    protected void clearCaches() {
        super.clearCaches();
        _cachedGlobalParserDefn = null;
    }

    /**
     * Returns the name of the global parser.
     * This is the name of the default parser defined for this StyleCatalog.
     * @return The name of the global parser
     */
    public String getGlobalParserName() {
        return getStrAttribute(ATT_GLOBAL_PARSER);
    }

    /**
     * Sets the name of the global parser.
     * This is the name of the default parser defined for this StyleCatalog.
     * If name is null, then the global parser isn't defined, the first element of the
     * LayoutParserDefns list will be used as the global parser.
     * @param name The name of the global parser
     */
    public void setGlobalParserName(String name) {
        setStrAttribute(ATT_GLOBAL_PARSER, name);

        _cachedGlobalParserDefn = null;
    }

    /**
     * Gets the LayoutParserDefn element at the given index.
     * @param index the 0-based index
     * @returns the LayoutParserDefn element
     */
    public LayoutParserDefn getLayoutParserDefn(int index)
        throws IndexOutOfBoundsException{
        return (LayoutParserDefn) get(index);
    }

    /**
     * Gets the LayoutParserDefn element for the specified name.
     * @param name the element name
     * @return the LayoutParserDefn object
     * @exception IllegalArgumentException If an invalid name is specified.
     */
    public LayoutParserDefn getLayoutParserDefn(String name)
        throws IllegalArgumentException{
        return (LayoutParserDefn) get(name);
    }

    public void remove(int index)
        throws IndexOutOfBoundsException, UnsupportedOperationException{
        super.remove(index);

        // The removed entry may have been the cached global parser, or the first entry used as the
        // fallback.
        _cachedGlobalParserDefn = null;
    }

    public void remove(String key)
        throws IllegalArgumentException, UnsupportedOperationException {
        super.remove(key);

        _cachedGlobalParserDefn = null;
    }

    /**
     * Adds a new LayoutParserDefn element with the specified name and returns
     * the added LayoutParserDefn
     * @param name the element name
     * @return the LayoutParserDefn object
     * @exception IllegalArgumentException If an invalid name is specified.
     * @exception UnsupportedOperationException If attempting to put an invalid
     *            element to this collection.
     */
    public LayoutParserDefn newLayoutParserDefn(String name)
        throws IllegalArgumentException, UnsupportedOperationException{
        return (LayoutParserDefnImpl) newItem(name);
    }

    public LayoutParserDefn getGlobalParserDefn() {
        if (_cachedGlobalParserDefn == null) {
            // A configured name wins; otherwise the first entry is used. With both absent this
            // returns null and caches nothing.
            if (getGlobalParserName() != null) {
                _cachedGlobalParserDefn =
                    getLayoutParserDefn(getGlobalParserName());
            } else if (getCount() > 0 ){
                _cachedGlobalParserDefn = getLayoutParserDefn(0);
            }
        }
        return _cachedGlobalParserDefn;
    }

    void setGlobalParserDefn(LayoutParserDefn parser) {
        if (parser == null) {
            // Stores "" rather than null, so getGlobalParserName is non-null afterward and the
            // first-entry fallback does not apply.
            setGlobalParserName("");
            _cachedGlobalParserDefn = null;
        } else {
            setGlobalParserName(parser.getName());
            // Adds or replaces the definition under its name, so the global name always refers to
            // an entry in the list.
            setElement(parser.getName(), parser);
        }
    }

    protected Class getListClass() {
        return LayoutParserDefnImpl.class;
    }

    protected String getListNodeName() {
        return LayoutParserDefnImpl.NODE_LAYOUT_PARSER_DEFN;
    }
}
