package com.ralrerix.web.blocks;

import java.io.Serializable;

/**
 * The BlockPropertyTypeFactoryBase implements the behavior of any type factory.
 * 
 * The algorithm is put here, but the details of each factory are implemented
 * in the concrete child classes
 * 
 *
 */
abstract class BlockPropertyTypeFactoryBase implements BlockPropertyTypeFactory, Serializable
{
	private static final long serialVersionUID = -3807093210816721742L;

	/**
	 * Set by BlockPropertyFactory when the factory is registered. It is null until then and is
	 * passed to every property created.
	 */
	protected BlockPropertyFactory blockPropertyFactory;
	/**
	 * Subclasses must set this. Otherwise newBlockProperty and getType hand out a null type.
	 */
	protected BlockPropertyType type;
	private String typeName;
	
	public BlockPropertyTypeFactoryBase(String typeName)
	{
		this.typeName = typeName;
	}
			
	public String getTypeName()
	{
		return this.typeName;
	}

	public BlockProperty newBlockProperty()
	{
		return new BlockProperty(this.blockPropertyFactory, this.type);
	}

	public BlockPropertyType getType()
	{
		return this.type;
	}
	
	public BlockPropertyFactory getBlockPropertyFactory()
	{
		return blockPropertyFactory;
	}
	
	public void setBlockPropertyFactory(BlockPropertyFactory blockPropertyFactory)
	{
		this.blockPropertyFactory = blockPropertyFactory;
	}

}
