package com.ralrerix.web.objects;

public interface WebDatamartTable {

    /** The Name of the database object.
     * The name may be a "pattern" as such: tbl_#_&_xx_00yy00. 
     * "#" is replaced by an alphabetic suffix determined by using the 
     * alphabet in LOWER case unless all of the other alphabetic characters
     * in the name are in upper case. "&" is replaced by an 8-character
     * unique identifier. "%" is replaced by an integer suffix. 
     */
    public String getName();

    /** The Name of the database object.
     * The name may be a "pattern" as such: tbl_#_&_xx_00yy00. 
     * "#" is replaced by an alphabetic suffix determined by using the 
     * alphabet in LOWER case unless all of the other alphabetic characters
     * in the name are in upper case. "&" is replaced by an 8-character
     * unique identifier. "%" is replaced by an integer suffix. 
     * @param name the name of the dependent table into which the new data will be stored.
     * @param isPattern if true, the name is a pattern
     */
    public void setName (String name, boolean isPattern);

    /**
     * @return True if the table's name is treated as a pattern.
     */
    public boolean isNamePlaceHolder();

    /**
     * Set this to true if the data for the object is meant to be appended 
     * to the table in the dependent set. False for building and populating 
     * a new table.
     */
    public void setAppendToTable(boolean useAppend);

    public boolean getAppendToTable();
}
