package com.ralrerix.web.blocks;

class BlockPropertyInteger extends BlockPropertyTypeBase
{
	/**
	 * @param typeName
	 */
	BlockPropertyInteger(String typeName)
	{
		super(typeName, true);
	}

	/**
	 * Block Properties must be of type Integer in order to be vetted as a value.
	 */
	public Object normalizeValue(Object value)
	{
		if (value != null && !(value instanceof Integer))
		{
			// Non-numeric text, a decimal such as "1.5" or a value out of the int range throws
			// NumberFormatException.
			value = Integer.valueOf(value.toString());
		}
		return value;
	}
}
