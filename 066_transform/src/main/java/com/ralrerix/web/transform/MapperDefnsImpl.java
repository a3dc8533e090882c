/*
 * Typed view over the base catalog list that holds MapperDefn entries. Lookups by index or by
 * name, and creation by name, all go through the base list and are cast to MapperDefn.
 */
package com.ralrerix.web.transform;

/**
 * Implementation class for com.ralrerix.web.transform.MapperDefns
 *
 */
public class MapperDefnsImpl extends AbstractStyleCatalogList implements MapperDefns {
    public static final String ELEM_NAME_MAPPERDEFNS = "MapperDefns";
	private static final String CLASS_NAME = "com.ralrerix.web.transform.MapperDefnsImpl";

    /* (non-Javadoc)
     * @see com.ralrerix.web.transform.MapperDefns#getMapperDefn(int)
     */
    public MapperDefn getMapperDefn(int index) throws IndexOutOfBoundsException {
    	return (MapperDefn) get(index);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.transform.MapperDefns#getMapperDefn(java.lang.String)
     */
    public MapperDefn getMapperDefn(String name) throws IllegalArgumentException {
    	return (MapperDefn) super.get(name);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.transform.MapperDefns#newMapperDefn(java.lang.String)
     */
    public MapperDefn newMapperDefn(String name) throws IllegalArgumentException, UnsupportedOperationException {
    	return (MapperDefn)this.newItem(name);
    }

	/* (non-Javadoc)
	 * @see com.ralrerix.web.transform.AbstractStyleCatalogList#getListClass()
	 */
	protected Class getListClass() {
		// Names MapperDefnImpl as the class of each entry the base list manages; the casts above
		// rely on the entries being MapperDefn.
		return MapperDefnImpl.class;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.transform.AbstractStyleCatalogList#getListNodeName()
	 */
	protected String getListNodeName() {
		// Uses the element name the entries declare, MapperDefn, as the child node name of the
		// list.
		return MapperDefnImpl.ELEM_NAME_MAPPERDEFN;
	}

}
