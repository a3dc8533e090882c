package com.ralrerix.web.blocks;

class BlockPropertyBoolean extends BlockPropertyTypeBase
{
	/**
	 * @param typeName
	 */
	BlockPropertyBoolean(String typeName)
	{
		super(typeName, true);
	}
	
	/**
	 * Block Properties must be of type Boolean in order 
	 * to be vetted as a value.
	 */
	public Object normalizeValue(Object value)
	{
		if (value != null && !(value instanceof Boolean))
		{
			// Any string other than a case-insensitive "true" becomes false; this never throws.
			value = Boolean.valueOf(value.toString());
		}

		return value;
	}
}
