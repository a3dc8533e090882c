package com.ralrerix.web.blocks.exporters;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockProperty;

/**
 *	This class provides an implementation of the BlockExporter interface. It is targetted
 *	for use by BlockExporter's associated with WebObjects that aren't enumerated collections.
 */
abstract class BlockExporterBase implements BlockExporter {
	protected BlockFactory blockFactory;
	protected String rootBlockName;
	
	BlockExporterBase(String rootBlockName) {
		this.rootBlockName = rootBlockName;
		this.blockFactory = BlockFactory.getInstance();
	}
	
	// ***************************************************************
	// Class methods								 
	// ***************************************************************	

	/**
	 *	Populate a previously created Block with Web Object values.
	 *  
	 *	@param context	An ExporterContext. May be null in some cases.
	 *	@param rootBlock A previously created Block. Cannot be null.
	 *	@param sourceObject	A Web Object. May be null in some cases.
 	 *
	 */	
	public void exportInto(ExporterContext context, Block rootBlock, Object sourceObject) throws Exception {

		// Blocks exported by a null-context call share no other objects or instructions with any
		// other call, so every property is exported.
		if (context == null) {
			// Null context indicates we are exporting without instructions or context objects
			context = new ExporterContext();
		}

		// The Block is pushed so that assignScalar, assignBlock and assignList in the subclass
		// write into it. It is popped afterwards, also when assignProperties throws, so that a
		// nested export (whose failure assignBlock and assignList ignore) leaves the caller's Block
		// current again.
		context.pushCurrentBlock(rootBlock);
		try {
			assignProperties(context, sourceObject);
		} finally {
			context.popCurrentBlock();
		}
	}	

	public Block exportBlock(ExporterContext context, String rootBlockName, Object sourceObject) throws Exception {
		// The Block takes the name passed here, which need not be the exporter's default
		// rootBlockName.
		Block newBlock = blockFactory.newBlock(rootBlockName);
		exportInto(context, newBlock, sourceObject);
		return newBlock;
	}

	public BlockList exportList(ExporterContext context, Object sourceObject) throws Exception {
		BlockList newList = blockFactory.newBlockList();
		exportInto(context, newList, sourceObject);
		return newList;
	}

	/**
	 * Falls back to the name given to the constructor, such as "Element" or "GraphArea".
	 */
	public Block exportBlock(ExporterContext context, Object sourceObject) throws Exception {
		return exportBlock(context, rootBlockName, sourceObject);
	}

	/**
	 *	Add a Block representation of a Web Object instance to a BlockList. For the base case,
	 *  the BlockList will contain exactly one Block.
	 *  
	 *	@param context	An ExporterContext. May be null.
	 *	@param targetList	A BlockList that has been previously created.
	 *	@param sourceObject A Web Object whose values populate the added Block.
	 */	
	public void exportInto(ExporterContext context, BlockList targetList, Object sourceObject) throws Exception {
		// A non-collection source adds exactly one Block to the list, so element exporters can be
		// called from the collection loop, one element at a time.
		targetList.add(exportBlock(context, sourceObject));
	}	

	/**
	 *	Assign the value of a property in a Web Object instance to a scalar Block Property.
	 *  
	 *	@param context	An ExporterContext. Cannot be null.
	 *	@param blockPropertyName Name assigned to the property in a Block instance. Cannot be null.
	 *	@param value A valie in a Block property. Be careful of wrappers (ie., Integer vs int).
	 */
	protected void assignScalar(ExporterContext context, String blockPropertyName, Object value) throws Exception {
		BlockProperty blockProperty;
		
		// This also throws IllegalStateException when no Block has been pushed, so it may only be
		// called from inside assignProperties.
		blockProperty = getBlockProperty(context, blockPropertyName);
		if (blockProperty == null) {
			return;	// Not an extractable property
		}
		
		blockProperty.setValue(value);
	}
	
	/**
	 *	Set the value of a property in a Block instance with the Block exported from
	 *  	a nested Web Object instance.
	 *  
	 *	@param context	An ExporterContext. Cannot be null.
	 *	@param blockPropertyName Name assigned to the property in a Block instance. Cannot be null.
	 *	@param propertyValue A Web Object instance. May be null in some cases.
	 *	@param targetObjectClass A reference to the sourceObject's class. Cannot be null.
	 *
	 *	Note: This implementation fails quietly.
	 */
	protected void assignBlock(	ExporterContext context, String blockPropertyName, 
								Object propertyValue, Class<?> targetObjectClass) throws Exception {
		BlockProperty blockProperty;
		
		blockProperty = getBlockProperty(context, blockPropertyName);
		if (blockProperty == null) {
			return;	// Not an extractable property
		}

		// The nested export runs with the same context, so the sub-Block is pushed on top of the
		// current one and popped again before setValue.
		try {

			// Both a missing mapping for targetObjectClass and any export error are swallowed
			// here, which leaves the property unset.
			BlockExporter exporter = BlockExporterFactory.getInstance().getExporter(targetObjectClass);
			Block subBlock = exporter.exportBlock(context, propertyValue);
			blockProperty.setValue(subBlock);

		} catch (RuntimeException ex) {
			// RuntimeExceptions indicate incorrect arguments or Exporter configuration errors 

		} catch (Exception ex) {
			// Export failures are ignored
		}		
	}

	/**
	 * Retrieve the BlockProperty and do various checks
	 * 
	 * @param context
	 * @param blockPropertyName
	 * @return The property, or null if it is excluded from export
	 */
	protected BlockProperty getBlockProperty(ExporterContext context, String blockPropertyName) {
		BlockProperty blockProperty;

		Block currentBlock = context.getCurrentBlock();
		if (currentBlock == null) {
			throw new IllegalStateException("There is not a Block on the Exporter's Block stack");
		}		
		
		// The property is looked up before the instruction check and may be null even when export
		// is allowed. Callers only test the returned value for null.
		blockProperty = currentBlock.getProperty(blockPropertyName);

		// ExporterInstructions are keyed by the current Block's name, so the same property name
		// can be included for one Block type and excluded for another.
		if (!context.exportProperty(currentBlock.getName(), blockPropertyName)) {
			return null;	
		}
		
		return blockProperty;
	}
	
	protected void assignList(ExporterContext context, String blockPropertyName, 
								Object collectionObject, Class<?> targetObjectClass) throws Exception {
		BlockProperty blockProperty;
		BlockList subList; 
		
		// A null collection leaves the property untouched; no empty list is created.
		if (collectionObject == null) {
			return;	// Quietly fail on null collections
		}
		
		blockProperty = getBlockProperty(context, blockPropertyName);
		if (blockProperty == null) {
			return;	// Not an extractable property
		}

		// An existing list is appended to rather than replaced, so calling this twice for the same
		// property accumulates elements.
		subList = (BlockList) blockProperty.getValue();
		if (subList == null) {
			subList = blockFactory.newBlockList();
			blockProperty.setValue(subList);
		}
		
		try {

			// Failures swallowed here can leave a partly filled list, because elements added
			// before the failure stay in it.
			BlockExporter exporter = BlockExporterFactory.getInstance().getExporter(targetObjectClass);
			exporter.exportInto(context, subList, collectionObject);

		} catch (RuntimeException ex) {
			// RuntimeExceptions indicate incorrect arguments or Exporter configuration errors 

		} catch (Exception ex) {
			// Export failures are ignored
		}
	}

	/**
	 *	Assign values obtained from object (the Web Object instance) to properties of
	 *	the block (the Block instance).
	 *  
	 *	@param context	An ExporterContext. Cannot be null.
	 *	@param object A Web Object. Cannot be null.
	 */
	protected abstract void assignProperties(ExporterContext context, Object object) throws Exception;	
	
} // end class BlockExporterBase
