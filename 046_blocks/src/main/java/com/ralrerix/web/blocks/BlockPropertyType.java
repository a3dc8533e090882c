package com.ralrerix.web.blocks;

/**
 * The BlockPropertyType interface defines a Block Property Type.
 * 
 */
interface BlockPropertyType
{
	/**
	 * Used to vet the value, return a "cleaned version" if needed.
	 * @param value
	 * @return Object
	 */
	public Object normalizeValue(Object value);
	
	/**
	 * Returns the name of the Block Property Type.
	 * @return String
	 */
	public String getName();
	
	/**
	 * Indicates whether this is a scalar value or an object.
	 * @return
	 */
	public boolean isScalar();
}
