package com.ralrerix.web.blocks.exporters;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockList;

/**
 *	An interface to the functionality associated with export "serialization".  
 *	An exporter can create and populate Blocks or BlockLists from Web Objects.
 *  
 */
public interface BlockExporter {
	/**
	 *	Populate a Block from a Web Object instance.
	 *  
	 *	@param context	An ExporterContext. May be null in some cases.
	 *	@param targetBlock	A previously created Block. Cannot be null.
	 *	@param sourceObject	A Web Object. May be null in some cases.
	 */
	void exportInto(ExporterContext context, Block targetBlock, Object sourceObject) throws Exception;

	/**
	 *	Create a new named Block, populating it with Web Object values.
	 *  
	 *	@param context	An ExporterContext. May be null in some cases.
	 *	@param rootBlockName Name assigned to the Block's "BlockName" property. Cannot be null.
	 *	@param sourceObject	A Web Object. May be null in some cases.
	 */
	Block exportBlock(ExporterContext context, String rootBlockName, Object sourceObject) throws Exception;
	
	/**
	 *	Create a new named Block, populating it with Web Object values. The Block is populated
	 *	with the exporter's default rootBlockName value.
	 *  
	 *	@param context	An ExporterContext. May be null in some cases.
	 *	@param sourceObject	A Web Object. May be null in some cases.
	 */
	Block exportBlock(ExporterContext context, Object sourceObject) throws Exception;

	/**
	 *	Populate a BlockList from a Web Object instance.
	 *  
	 *	@param context	An ExporterContext. May be null in some cases.
	 *	@param targetBlockList	A previously created BlockList. Cannot be null.
	 *	@param sourceObject	A Web Object. May be null in some cases.
	 */
	void exportInto(ExporterContext context, BlockList targetBlockList, Object sourceObject) throws Exception;
	
	/**
	 *	Create a new BlockList, populating it with Web Object values. 
	 *  
	 *	@param context	An ExporterContext. May be null in some cases.
	 *	@param sourceObject	A Web Object. May be null in some cases.
	 *	@return The new BlockList that has been created and populated with the sourceObject values.
	 */
	BlockList exportList(ExporterContext context, Object sourceObject) throws Exception;
}
