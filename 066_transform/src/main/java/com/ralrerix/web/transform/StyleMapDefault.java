package com.ralrerix.web.transform;

public interface StyleMapDefault extends StyleMapClause {

    /**
     * Maps the styleName to the default "to_style", or keeps the
     * styleName if no "to_style" is set.
     * 
     * @param styleName
     * @param context
     * @return conditionsMet -> target name
     */
    public StyleMapperResult mapStyle(String styleName, StyleRequestContext context);

    /** 
     * Returns a string representing mapDefault "style".
     * 
     * @return String name 
     **/
    public String getToStyle();

    /**
     * Sets the style to map to.
     */
    public void setToStyle(String toStyle);
}
