package com.ralrerix.web.blocks;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The BlockPropertyFactory creates BlockProperty objects. BlockPropertyFactory
 * keeps track of the named types ( String, Integer, ... ) along with a set of 
 * BlockPropertyTypeFactory objects. When asked for a new instance of a type, 
 * the factory asks the appropriate BlockPropertyTypeFactory to create the new 
 * BlockProperty.
 * 
 * By default, there are type factories for the system types String, Integer,
 * Boolean, Block, List, Long and Double.
 */
class BlockPropertyFactory implements Serializable
{
	/**
	 * Fixed so that serialized factories stay compatible across rebuilds that keep the same
	 * fields.
	 */
	private static final long serialVersionUID = 4773072882901731954L;

	private static final String CLASS_NAME = "com.ralrerix.web.blocks.BlockPropertyFactory";

	/* ********************************************************* */
	/*                     D A T A                               */
	/* ********************************************************* */
	
	private Map<String,BlockPropertyTypeFactory> typeFactories = new HashMap<String,BlockPropertyTypeFactory>();

	/* ********************************************************* */
	/*                     M E T H O D S                         */
	/* ********************************************************* */
	
	public BlockProperty newProperty(String type)
	{
		BlockPropertyTypeFactory btf;
		if (!this.typeFactories.containsKey(type))
		{
			IllegalArgumentException ex = new IllegalArgumentException("Property type '" + type + "' is not registered with the BlockPropertyFactory.");
			Log.logger.throwing(CLASS_NAME, "newProperty", ex);
			throw ex;
		}
		// The containsKey check above turns an unknown type into an IllegalArgumentException
		// instead of a null factory.
		btf = (BlockPropertyTypeFactory)this.typeFactories.get(type);
		return btf.newBlockProperty();
	}

	public BlockPropertyType getType(String type)
	{
		BlockPropertyTypeFactory btf;
		if (!this.typeFactories.containsKey(type))
		{
			IllegalArgumentException ex = new IllegalArgumentException("Property type '" + type + "' is not registered with the BlockPropertyFactory.");
			Log.logger.throwing(CLASS_NAME, "getType", ex);
			throw ex;
		}
		btf = (BlockPropertyTypeFactory)this.typeFactories.get(type);
		return btf.getType();
	}
	
	PropertyTypeSpec parsePropertyType(String type)
	{
		// An empty or null spec is returned as empty and invalid with no message; only a
		// non-empty, unregistered type gets a message.
		PropertyTypeSpec pts = new PropertyTypeSpec(type);
		if (pts.isEmpty() || !pts.isValid())
		{
			return pts;
		}

		if (!this.typeFactories.containsKey(pts.getType()))
		{
			// The outer class can set these private fields of the nested class directly.
			pts.isValid = false;
			pts.message = "Property type '" + pts.getType() + "' is not registered with the BlockPropertyFactory.";
		}
		
		return pts;
	}
	
	void loadSystemTypes()
	{
		// Each key is the name passed here. A later registration under the same name, for example
		// through createTypeFactory, replaces it.
		BlockPropertyTypeFactoryBase[] btfs = new BlockPropertyTypeFactoryBase[]
		                                               {	new BPStringFactory("String"),
		                                                    new BPIntegerFactory("Integer"),
		                                                    new BPBooleanFactory("Boolean"),
		                                                    new BPBlockFactory("Block"),
		                                                    new BPListFactory("List"),
		                                                    new BPLongFactory("Long"),
		                                                    new BPDoubleFactory("Double")
		                                                 };
		
		for (BlockPropertyTypeFactoryBase btf : btfs)
		{
			// Links each factory back to this factory before registering it, so properties it
			// creates can use this instance.
			btf.setBlockPropertyFactory(this);
			this.typeFactories.put(btf.getTypeName(), btf);
		}
	}
	
	/**
	 * 
	 * @param blockPropertyType
	 * @param blockPropertyTypeFactoryClass
	 * @return BlockPropertyTypeFactory
	 * @throws IllegalAccessException
	 */
	BlockPropertyTypeFactory getOrCreateTypeFactory(String blockPropertyType, String blockPropertyTypeFactoryClass) throws IllegalAccessException
	{
		if (typeFactories.containsKey(blockPropertyType))
		{
			BlockPropertyTypeFactory btf = (BlockPropertyTypeFactory)typeFactories.get(blockPropertyType);
			// A null or empty class name means "any registered factory", so the existing factory
			// is reused.
			if (blockPropertyTypeFactoryClass == null || blockPropertyTypeFactoryClass.equals("") ||
				btf.getClass().getName().equals(blockPropertyTypeFactoryClass))
			{
				return btf;
			}
		}

		// Also reached when a different class is asked for under an existing name; the new factory
		// then replaces the old one.
		return createTypeFactory(blockPropertyType, blockPropertyTypeFactoryClass);
	}
	
	private BlockPropertyTypeFactory createTypeFactory(String blockPropertyType, String blockPropertyTypeFactoryClass)
	{
		try
		{
			Class factoryClass = Class.forName(blockPropertyTypeFactoryClass);
			// Factories created here are not given setBlockPropertyFactory, unlike the system
			// types. A null class name makes Class.forName throw NullPointerException, which is
			// not caught.
			BlockPropertyTypeFactory btf = (BlockPropertyTypeFactory)factoryClass.newInstance();
			typeFactories.put(blockPropertyType, btf);
			return btf;
		}
		catch (ClassNotFoundException ex)
		{
			throw new IllegalArgumentException("Unable to create an instance of the factory for Block type '" + blockPropertyType + "': Cannot find the class '" + blockPropertyTypeFactoryClass + "'");
		}
		catch (InstantiationException ex)
		{
			throw new IllegalArgumentException("Unable to create an instance of the factory for Block type '" + blockPropertyType + "': Cannot create an instance of class '" + blockPropertyTypeFactoryClass + "'");
		}
		catch (IllegalAccessException ex)
		{
			throw new IllegalArgumentException("Unable to create an instance of the factory for Block type '" + blockPropertyType + "': Cannot create an instance of class '" + blockPropertyTypeFactoryClass + "'");
		}
		catch (ClassCastException ex)
		{
			throw new IllegalArgumentException("Unable to create an instance of the factory for Block type '" + blockPropertyType + "': Cannot cast an instance of class '" + blockPropertyTypeFactoryClass + "' to BlockPropertyTypeFactory.");
		}
	}

	/* ********************************************************* */
	/*                 I N N E R    C L A S S E S                */
	/* ********************************************************* */

	/**
	 * PropertyTypeSpec is an internal utility class used to manage Property Type specifications 
	 * in their String format.
	 */
	public static class PropertyTypeSpec
	{
		private String type;
		private boolean isEmpty;
		private boolean isValid;
		private String message;
		
		public PropertyTypeSpec( String type)
		{
			this.isValid = false;
			// Empty and null are treated alike: isEmpty is true, isValid is false, and type stays
			// null.
			if (type == null || type.equals(""))
			{
				this.isEmpty = true;
			}
			else
			{
				this.type = type;
				this.isValid = true;		// Must have a type to be valid
			}			
		}
		
		/**
		 * Returns the property type, null if the specification was empty.
		 * @return String
		 */
		public String getType()
		{
			return type;
		}
		
		/**
		 * Indicates whether or not this parse attempt found a property type.
		 * @return boolean True if a type was found, false otherwise.
		 */
		public boolean hasType()
		{
			return (this.type != null);
		}

		/**
		 * Returns the error message if the parse fails.
		 * @return
		 */
		public String getErrorMessage()
		{
			return this.message;
		}

		/**
		 * Returns true if the parsing was successful, false otherwise.
		 * @return
		 */
		public boolean isValid()
		{
			return this.isValid;
		}
		
		public boolean isEmpty()
		{
			return this.isEmpty;
		}
	}

	
}
