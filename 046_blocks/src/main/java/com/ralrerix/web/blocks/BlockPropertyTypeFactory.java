package com.ralrerix.web.blocks;

/**
 * The BlockPropertyTypeFactory builds BlockProperty entries of a single type.
 * 
 */
interface BlockPropertyTypeFactory
{
	/**
	 * Each call returns a new property bound to this factory's single type.
	 */
	public BlockProperty newBlockProperty();
	public String getTypeName();
	public BlockPropertyType getType();
}
