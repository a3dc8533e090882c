package com.ralrerix.web.transform;

import com.ralrerix.utils.StringUtils;

/**
 * StyleMapDefaultImpl defines the default style mapping.
 * 
 */
public class StyleMapDefaultImpl extends AbstractStyleMapClauseImpl implements StyleMapDefault {
	// XML element names
	public final static String ELEM_NAME_MAPDEFAULT = "MapDefault";
	
	//XML attribute names
	public final static String ATTR_NAME_MAPDEFAULT_TO_STYLE = "to_style";
	
	private StyleMapperResult result;
	
	public StyleMapDefaultImpl() {
		super(2);
		
		setNodeName(ELEM_NAME_MAPDEFAULT);		
	}
	
	/**
	 * Maps the styleName to the default "to_style", or keeps the
	 * styleName if no "to_style" is set.
	 * 
	 * @param styleName
	 * @param context
	 * @return conditionsMet -> target name
	 */
	public StyleMapperResult mapStyle(String styleName, StyleRequestContext context) {
		// With no to_style the incoming name passes through, so a fresh result is built for each
		// call.
		if (StringUtils.isEmpty(getToStyle())) {
			return new StyleMapperResultImpl(true, styleName);
		} else {
			// A fixed to_style gives the same result every time, so one instance is cached;
			// setToStyle and clearCaches drop it.
			if (result == null) {
				result = new StyleMapperResultImpl(true, getToStyle());
			}
			return result;
		}
	}
	
    /** 
     * Returns a string representing mapDefault "style".
     * 
     * @return String name 
     **/
	public String getToStyle() {
		return getStrAttribute(ATTR_NAME_MAPDEFAULT_TO_STYLE);
	}

	/**
	 * Sets the style to map to.
	 */
	public void setToStyle(String toStyle) {
		setStrAttribute(ATTR_NAME_MAPDEFAULT_TO_STYLE, toStyle);
		result = null;
	}
	
	protected String getKeyAttribute() {
		return null;
	}
	
	protected void clearCaches() {
		super.clearCaches();
		result = null;
	}
}
