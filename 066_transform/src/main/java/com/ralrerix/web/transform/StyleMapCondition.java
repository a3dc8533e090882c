package com.ralrerix.web.transform;

public interface StyleMapCondition extends StyleMapClause {

    /** 
     * Returns a mapperdefn 
     * 
     * @return a MapperDefn 
     **/
    public MapperDefn getMapperDefn();

    /**
     * Sets the MapperDefn for this mapper instance to be
     * associated with.
     * 
     * @param mapperDefn
     */
    public void setMapperDefn(MapperDefn mapperDefn);

    /** 
     * Returns a string representing name of the mapper.
     * 
     * @return String name 
     **/
    public String getMapper();

    /** 
     * Sets the mapper's name.
     * 
     * @param mapper the mapper's name
     **/
    public void setMapper(String mapper);

    /** 
     * Returns a string representing mapper's additional data.
     * 
     * @return String additional data 
     **/
    public String getAdditionalData();

    /** 
     * Sets the mapper's additional data.
     * 
     * @param addlData the additional data
     **/
    public void setAdditionalData(String addlData);

    /**
     * Executes this condition's "mapper" using a styleName and
     * context for resolving the styleName.
     * 
     * @param styleName
     * @param context
     * @return conditionsMet -> target name
     */
    public StyleMapperResult mapStyle(String styleName, StyleRequestContext context);

    /** 
     * Returns the style to map to.
     * 
     * @return String to_style
     **/
    public String getToStyle();

    /**
     * Sets the style to map to.
     */
    public void setToStyle(String toStyle);

    /**
     * The key combines mapper and additional data, e.g. mapper "m" with data "x" gives "m::x"; a
     * missing value appears as "null".
     */
    public Object getKey();
}
