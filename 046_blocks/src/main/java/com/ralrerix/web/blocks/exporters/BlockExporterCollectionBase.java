package com.ralrerix.web.blocks.exporters;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;

import java.util.Iterator;

/**
 *	This class provides an implementation of the BlockExporter interface. It is targetted
 *	for use by BlockExporter's associated with WebObjects that are enumerated collections.
 */
abstract class BlockExporterCollectionBase implements BlockExporter {	
	protected BlockFactory blockFactory;
	protected BlockExporterFactory blockExporterFactory;
	private BlockExporter elementExporter;
	
	/**
	 * The element exporter is resolved once at construction through the factory mapping. An
	 * unmapped element class makes the constructor throw RuntimeException.
	 */
	BlockExporterCollectionBase(Class<?> elementExporterClass) {
		this.blockFactory = BlockFactory.getInstance();	
		this.blockExporterFactory = BlockExporterFactory.getInstance();
		elementExporter = this.blockExporterFactory.getExporter(elementExporterClass);
	}	

	// ********************************************************
	// Class methods (overridden or added)					 
	// ********************************************************	
	
	/**
	 *	Add to the previously allocated targetList, a series of Blocks. Each Block
	 *  	represents a value from the Web Object collection.
	 *  
	 *	@param context	An ExporterContext. May be null.
	 *	@param targetList A previously allocated BlockList. Cannot be null.
	 *	@param blockedObject A Web Object. Can be null
	 **/
	public void exportInto(ExporterContext context, BlockList targetList, Object blockedObject)
	throws Exception {
		// A null source returns before the targetList check, so a null list with a null source
		// passes silently.
		if (blockedObject == null) {
			return; // Quietly fail if the sourceObject is null
		}
		
		if (targetList == null) {
		throw new IllegalArgumentException(	"Null blockList parameter in call "+
											"to BlockExporterCollectionBase.exportInfo");
		}
		
		// Null context indicates that we are exporting without any context objects
		if (context == null) {
			context = new ExporterContext();
		}

		Iterator<Object> elementIter = getElementsIterator(blockedObject);
		while (elementIter != null && elementIter.hasNext()) {
			Object webObject = elementIter.next();

			// Subclasses can override getElementExporter to pick an exporter per element, and null
			// skips that element. The default returns the same exporter for every element.
			BlockExporter elementExporter = getElementExporter(webObject);			
			if (elementExporter == null) {
				continue;
			}

			if (isQualifiedElement(webObject)) {
				// Each element exporter appends to the shared targetList, one Block per element
				// for base exporters.
				elementExporter.exportInto(context, targetList, webObject);
			}
		}
	}


	/**
	 *	Create and populate a BlockList with Block instances, one for each instance in 
	 *  	the Web Object collection.
	 *  
	 *	@param context	An ExporterContext. May be null.
	 *	@param blockedObject A Web Object. Can be null
	 **/
	public BlockList exportList(ExporterContext context, Object blockedObject)
	throws Exception {
		BlockList newList = blockFactory.newBlockList();
		exportInto(context, newList, blockedObject);
		return newList;
	}


	/**
	 *	Populate a Block's "List" property with a BlockList of Block instances, one for each 
	 *	Web Object element in the collection.
	 *  
	 *	@param context	An ExporterContext. May be null.
	 *	@param targetBlock	A Block that has been previously allocated. Cannot be null.
	 *	@param webObject A Web Object. May be null but rarely useful
	 **/
	public void exportInto(ExporterContext context, Block targetBlock, Object webObject) throws Exception {		
		if (targetBlock == null) {
			throw new IllegalArgumentException(	"The rootBlock parameter is null in call "+
												"to BlockExporterCollectionBase.exportInto.");
		}
		// The list is stored under the property name "list" with type "List". An existing property
		// of that name is set rather than duplicated.
		targetBlock.setOrCreateProperty("list", "List", exportList(context, webObject));
	}	

	
	/**
	 *	Create a Block that contains a BlockList of Blocks, each Block representing 
	 *	a Web Object element in the collection.
	 *  
	 *	@param context	An ExporterContext. May be null.
	 *	@param rootBlockName Name assigned to the Block's "BlockName" property. Can be null.
	 *	@param blockedObject A Web Object. Can be null
	 **/
	public Block exportBlock(ExporterContext context, String rootBlockName, Object blockedObject) throws Exception {		
		Block newBlock;
		// A null or empty name gives a Block with the factory default name. This is why
		// exportBlock(context, source) passes null.
		if (rootBlockName == null || rootBlockName.equals("") ) {
			newBlock = blockFactory.newBlock();		// Using default block name
		} else {
			newBlock = blockFactory.newBlock(rootBlockName);
		}
		exportInto(context, newBlock, blockedObject);
		return newBlock;
	}

	public Block exportBlock(ExporterContext context, Object blockedObject) throws Exception {
		return exportBlock(context, null, blockedObject);    // Uses the default block name
	}
	
	protected BlockExporter getElementExporter(Object webObject) {
		return elementExporter;
	}
	
	/**
	 * A null iterator is treated as an empty collection by exportInto.
	 */
	protected abstract Iterator<Object> getElementsIterator(Object webObject);
	
	/**
	 * By default every element is exported; subclasses may filter.
	 */
	protected boolean isQualifiedElement(Object webObject) {
		return true;
	}
	
}// end class BlockExporterCollectionBase
