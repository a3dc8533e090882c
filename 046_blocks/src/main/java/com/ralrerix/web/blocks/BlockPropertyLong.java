package com.ralrerix.web.blocks;

class BlockPropertyLong extends BlockPropertyTypeBase
{
	/**
	 * @param typeName
	 */
	BlockPropertyLong(String typeName)
	{
		super(typeName, true);
	}
	
	/**
	 * Block Properties must be of type Long in order to be vetted as a value.
	 */
	public Object normalizeValue(Object value)
	{
		if (value != null && !(value instanceof Long))
		{
			// Non-numeric text or a decimal such as "1.5" throws NumberFormatException.
			value = Long.valueOf(value.toString());
		}

		return value;
	}

}
