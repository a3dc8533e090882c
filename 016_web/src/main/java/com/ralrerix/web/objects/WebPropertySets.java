package com.ralrerix.web.objects;

/**
 * The property sets of an object, looked up by name. The full read-only collection is
 * {@link WebPropertyGroup}, which every object returns from its property set accessors.
 */
public interface WebPropertySets
{
    /**
     * Returns the property set of the given name; throws IllegalArgumentException when no set matches.
     */
    public abstract WebPropertySet getItemByName(String name)
        throws IllegalArgumentException;
}
