package com.ralrerix.web.app.beans;

/**
 * This is the restriction type Class for Prompt Bean classes. 
 */
public interface EnumConstantPromptRestrictionTypes 
{
    /**
     * This type defines that the data retrieved is a Date data type.
     */
    public static final int Date = 1;

    /**
     * This type defines that the data retrieved is a Text data type.
     */
    public static final int Text = 2;

    /**
     * This type defines that the data retrieved is a Numeric data type.
     */
    public static final int Numeric = 3;

    /**
     * This type defines that the data retrieved is a BigDecimal data type.
     */
    public static final int BigDecimal = 4;
}
