package com.ralrerix.web.transform;

public interface StyleMap {

    /** 
     * Returns a string representing the styleName.
     * 
     * @return String name 
     **/
    public String getStyleName();

    /** 
     * Sets the associated styleName that is going to be mapped, if conditions are met.
     * 
     * @param styleName the style name
     **/
    public void setStyleName(String styleName);

    /**
     * Returns the size of this collection, which is equal to the number of
     * map-conditions plus one (if default exists).
     * 
     * @return the number of conditions and a default clause
     */
    public int getCount();

    /**
     * Returns the StyleMapClause instance at the specified position in this collection.
     * 
     * @param index - index of the collection item to return
     * @return the clause at the given position
     * @throws IndexOutOfBoundsException if the index is out of range (index < 0 || index >= size).
     */
    public StyleMapClause getStyleMapClause(int index) throws IndexOutOfBoundsException;

    /**
     * Remove all the mapping-conditions associated with this 'from' style
     * @throws UnsupportedOperationException if an unsupported operation is called
     */
    public void clear() throws UnsupportedOperationException;

    /**
     * Remove the StyleMapCondition instance at the specified position in this collection.
     * 
     * @param index
     * @throws IndexOutOfBoundsException if the index is out of range (index < 0 || index >= size).
     * @throws UnsupportedOperationException
     */
    public void remove(int index) throws IndexOutOfBoundsException, UnsupportedOperationException;

    /**
     * Adds a new map condition to this style map, mapping to the given style,
     * and returns it to configure.
     * 
     * @return new map condition 
     **/
    public StyleMapCondition newStyleMapCondition(String toStyle) throws UnsupportedOperationException;

    /**
     * Adds a new map condition with the given mapper and additional data
     * to this style map.
     * 
     * @return new map condition 
     **/
    public StyleMapCondition newStyleMapCondition(String toStyle, String mapperName, String addlData);

    /**
     * Sets the style to map to if the "default" catch-all clause
     * is triggered.
     * 
     * @param toStyle name of style
     **/
    public StyleMapDefault setStyleMapDefault(String toStyle) throws UnsupportedOperationException;

    /**
     * Evaluates each map instruction against the parameters given until
     * one of the instructions succeeds.  If none succeed, returns the
     * fromStyle that was passed in.
     * 
     * @param fromStyleName
     * @param context
     * @return resolved style name
     */
    public String mapStyle(String fromStyleName, StyleRequestContext context);
}
