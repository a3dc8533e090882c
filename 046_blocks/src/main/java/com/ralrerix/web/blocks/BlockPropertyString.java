/*
 * Defines the scalar String property type, whose normalizeValue passes null and String values
 * through and converts any other value with toString.
 */
package com.ralrerix.web.blocks;

class BlockPropertyString extends BlockPropertyTypeBase
{
	/**
	 * @param typeName
	 */
	BlockPropertyString(String typeName)
	{
		super(typeName, true);
	}
	
	/**
	 * Block Properties must be Strings
	 */
	public Object normalizeValue(Object value)
	{
		if (value != null && !(value instanceof String))
		{
			// An Integer 42, for example, becomes the String "42".
			value = value.toString();
		}

		return value;
	}
}
