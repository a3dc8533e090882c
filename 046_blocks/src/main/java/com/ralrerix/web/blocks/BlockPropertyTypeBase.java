package com.ralrerix.web.blocks;

/**
 * This is the common base of the BlockPropertyType implementations.
 * It holds the type name and whether the type is scalar.
 */
abstract class BlockPropertyTypeBase implements BlockPropertyType
{
	protected String typeName;
	private boolean isScalar;
	
	/**
	 * @param typeName
	 */
	BlockPropertyTypeBase(String typeName, boolean isScalar)
	{
		// The name is kept for error messages and getName; isScalar reflects whether the value can
		// be converted from text.
		this.typeName = typeName;
		this.isScalar = isScalar;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.blocks.BlockPropertyType#getName()
	 */
	public String getName()
	{	
		return this.typeName;
	}

	public boolean isScalar()
	{
		return this.isScalar;
	}
}
