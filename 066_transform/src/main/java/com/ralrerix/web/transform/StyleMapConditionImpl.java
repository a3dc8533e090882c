package com.ralrerix.web.transform;

/**
 * StyleMapConditionImpl defines a conditional style mapping.
 * 
 */
public class StyleMapConditionImpl extends AbstractStyleMapClauseImpl implements StyleMapCondition {
	// XML element names
	public final static String ELEM_NAME_MAPCONDITION = "MapCondition";
	
	//XML attribute names
	public final static String ATTR_NAME_MAPCONDITION_TO_STYLE = "to_style";
	public final static String ATTR_NAME_MAPCONDITION_MAPPER = "mapper";
	public final static String ATTR_NAME_MAPCONDITION_ADDL_DATA = "addl_data";
	
	private MapperDefn mapperDefn;
	
	public StyleMapConditionImpl() {
		// The constructor argument differs from the default clause, which passes 2.
		super(1);
		
		setNodeName(ELEM_NAME_MAPCONDITION);		
	}
	
	/** 
     * Returns a mapperdefn 
     * 
     * @return a MapperDefn 
     **/
	public MapperDefn getMapperDefn() {
		// Like the style lookup, a null result is not cached and is retried on each call.
		if (mapperDefn == null) {
			StyleCatalog styleCatalog = getStyleCatalog();
			if (styleCatalog != null) {
				mapperDefn = styleCatalog.getMapperDefns().getMapperDefn(getMapper());
			}
		}
		return mapperDefn;
	}	
	
	/**
	 * Sets the MapperDefn for this mapper instance to be
	 * associated with.
	 * 
	 * @param mapperDefn
	 */
	public void setMapperDefn(MapperDefn mapperDefn) {
		setMapper(mapperDefn.getName());
		this.mapperDefn = mapperDefn;
	}
	
    /** 
     * Returns a string representing name of the mapper.
     * 
     * @return String name 
     **/
	public String getMapper() {
		return getStrAttribute(ATTR_NAME_MAPCONDITION_MAPPER);
	}

	/** 
     * Sets the mapper's name.
     * 
     * @param mapper the mapper's name
     **/
	public void setMapper(String mapper) {
		// The cached MapperDefn belonged to the old mapper name, so it is dropped.
		setStrAttribute(ATTR_NAME_MAPCONDITION_MAPPER, mapper);
		mapperDefn = null;
	}
	
    /** 
     * Returns a string representing mapper's additional data.
     * 
     * @return String additional data 
     **/
	public String getAdditionalData() {
		return getStrAttribute(ATTR_NAME_MAPCONDITION_ADDL_DATA);
	}

	/** 
     * Sets the mapper's additional data.
     * 
     * @param addlData the additional data
     **/
	public void setAdditionalData(String addlData) {
		setStrAttribute(ATTR_NAME_MAPCONDITION_ADDL_DATA, addlData);
	}
		
	/**
	 * Executes this condition's "mapper" using a styleName and
	 * context for resolving the styleName.
	 * 
	 * @param styleName
	 * @param context
	 * @return conditionsMet -> target name
	 */
	public StyleMapperResult mapStyle(String styleName, StyleRequestContext context) {
		// Throws NullPointerException if no MapperDefn can be found for the mapper name.
		StyleMapper mapper = getMapperDefn().getStyleMapperInstance();
		StyleMapperResult result = mapper.mapStyle(styleName, context, getAdditionalData());
		
		if (result.wereConditionsMet()) {
			String mappedStyleName = getToStyle();
			// An empty or null to_style keeps the name the mapper itself produced.
			if (mappedStyleName != null && !mappedStyleName.equals("")) {
				result.setMappedStyleName(getToStyle());
			}
		}

		return result;
	}
	
    /** 
     * Returns the style to map to.
     * 
     * @return String to_style
     **/
	public String getToStyle() {
		return getStrAttribute(ATTR_NAME_MAPCONDITION_TO_STYLE);
	}
	
	/**
	 * Sets the style to map to.
	 */
	public void setToStyle(String toStyle) {
		setStrAttribute(ATTR_NAME_MAPCONDITION_TO_STYLE, toStyle);
	}
	
	protected String getKeyAttribute() {
		return null;
	}
	
	/**
	 * The key combines mapper and additional data, e.g. mapper "m" with data "x" gives "m::x"; a
	 * missing value appears as "null".
	 */
	public Object getKey() {
		StringBuilder sb = new StringBuilder();
		sb.append(getStrAttribute(ATTR_NAME_MAPCONDITION_MAPPER));
		sb.append("::");
		sb.append(getStrAttribute(ATTR_NAME_MAPCONDITION_ADDL_DATA));
		return sb.toString();
	}
	
	/**
	 * Changing either of these attributes changes the key under which the condition is stored.
	 */
	protected boolean isKeyAttribute(String attrName) {
		return ATTR_NAME_MAPCONDITION_MAPPER.equals(attrName) || ATTR_NAME_MAPCONDITION_ADDL_DATA.equals(attrName);
	}
	
	protected void clearCaches() {
		super.clearCaches();
		mapperDefn = null;
	}
}
