package com.ralrerix.web.transform;

/**
 * One clause of a style map: a condition (type 1) or the default (type 2), naming the style
 * mapped to.
 */
public interface StyleMapClause {

    public int getType();

    public String getToStyle();

    public void setToStyle(String toStyle);

    public StyleMapperResult mapStyle(String styleName, StyleRequestContext context);
}
