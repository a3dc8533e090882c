package com.ralrerix.web.transform;

/**
 * Represents a StyleMap collection.
 */
public class StyleMapsImpl extends AbstractStyleCatalogList implements StyleMaps {
	// XML element names
	public final static String ELEM_NAME_STYLEMAPS = "StyleMaps";
	
	// Class name
	private static final String CLASS_NAME = StyleMapsImpl.class.getName();

	public StyleMap getStyleMap(int index) throws IndexOutOfBoundsException {
		return (StyleMap)super.get(index);
	}
	
	public StyleMap getStyleMap(String styleName) throws IllegalArgumentException {
		return (StyleMap)this.get(styleName);
	}
	
	public StyleMap newStyleMap(String styleName) throws IllegalArgumentException, UnsupportedOperationException {
		return (StyleMap)newItem(styleName);
	}
	
	/**
	 * Maps a style-name to another style-name given the specified context.
	 * 
	 * @param styleName - the style-name to be mapped
	 * @param context
	 * @return  the name of a style
	 */
	public String mapStyle(String styleName, StyleRequestContext context) {
		// Names with no StyleMap entry are returned unchanged, without consulting any mapper.
		if (!this.containsKey(styleName)) {
			// Style isn't among map entries, just return what was passed in
			return styleName;
		} else {
			// Process the entry and return the mapped style
			StyleMap styleMap = getStyleMap(styleName);
			// The StyleMap is keyed by its from_style, so the same name is passed as the source.
			return styleMap.mapStyle(styleName, context);
		}
	}
	
	protected Class getListClass() {
		return StyleMapImpl.class;
	}
	
	protected String getListNodeName() {
		return StyleMapImpl.ELEM_NAME_STYLEMAP;
	}
}
