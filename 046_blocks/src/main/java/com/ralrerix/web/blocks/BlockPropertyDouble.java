package com.ralrerix.web.blocks;

class BlockPropertyDouble extends BlockPropertyTypeBase
{
	/**
	 * @param typeName
	 */
	BlockPropertyDouble(String typeName)
	{
		super(typeName, true);
	}
	
	/**
	 * Block Properties must be of type Double in order 
	 * to be vetted as a value.
	 */
	public Object normalizeValue(Object value)
	{
		if (value != null && !(value instanceof Double))
		{
			// Non-numeric text throws NumberFormatException. A Float or Integer is converted
			// through its string form.
			value = Double.valueOf(value.toString());
		}

		return value;
	}
}
