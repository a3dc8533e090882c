package com.ralrerix.web.blocks;

class BlockPropertyBlock extends BlockPropertyTypeBase
{
	/**
	 * @param typeName
	 */
	BlockPropertyBlock(String typeName)
	{
		// Not scalar: the value is a Block object, not text.
		super(typeName, false);
	}

	/**
	 * Block Properties must be of type Block in order 
	 * to be vetted as a value.
	 */
	public Object normalizeValue(Object value)
	{
		// Unlike scalar types, no conversion is tried. Any non-Block value is rejected.
		if (value == null || value instanceof Block) return value;

		String msg = "Cannot convert a property value of type '" + value.getClass().getName() + "' to a " + this.typeName + ".";
		throw new RuntimeException(msg);
	}

}
