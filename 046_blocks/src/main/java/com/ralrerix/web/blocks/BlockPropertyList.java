package com.ralrerix.web.blocks;

/**
 * This class is the implementation of the "List" type
 *
 */
class BlockPropertyList extends BlockPropertyTypeBase
{
	/**
	 * @param typeName
	 */
	BlockPropertyList(String typeName)
	{
		// Not scalar: the value is a BlockList object.
		super(typeName, false);
	}
	
	/**
	 * Instances of type List are of class BlockList
	 */
	public Object normalizeValue(Object value)
	{
		// Only a BlockList or null is accepted; nothing is converted.
		if (value == null || value instanceof BlockList) return value;

		String msg = "Cannot convert a property value of type '" + value.getClass().getName() + "' to a " + this.typeName + ".";
		throw new RuntimeException(msg);
	}
}
