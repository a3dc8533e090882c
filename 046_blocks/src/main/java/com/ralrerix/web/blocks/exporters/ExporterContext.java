package com.ralrerix.web.blocks.exporters;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 *	This class provides contextual data that may be needed during the process
 *	of exporting block data to web objects. Support is provided for storing
 *	any Block, any BlockContext necessary (say, if the export is to export "properties"), 
 *	a set of named "other objects" (say, already exported Blocks that can be referenced
 *	by the to-be-exported block), and an ExporterInstructions instance.
 *
 */
public class ExporterContext {
	private Map<String,Object> otherObjects;
	private BlockContext blockContext;
	private ExporterInstructions instructions;
	/**
	 * The stack mirrors nesting: one Block per active exportInto call. Sharing one context across
	 * nested exports is what lets getCurrentBlock return the innermost Block.
	 */
	private Stack<Block> currentBlockStack;

	public ExporterContext(	Map<String,Object> otherObjects, BlockContext blockContext,
							ExporterInstructions instructions) {
		this.otherObjects = otherObjects; 
		this.blockContext = blockContext;
		this.instructions = instructions;
		this.currentBlockStack = new Stack<Block>();
	}
	
	public ExporterContext(Map<String,Object> otherObjects) {
		this(otherObjects, null, null);
	}
	
	public ExporterContext() {
		// With all fields null, exportProperty allows every property and getOtherObject returns
		// null until addOtherObject is called.
		this(null, null, null);	// The otherObjects map is allocated on first use
	}	

	/**
	 *	Obtain the BlockContext reference currently in use by this ExporterContext.
	 **/
	public BlockContext getBlockContext() {
		return blockContext;
	}
	
	/**
	 *	Ask the ExporterInstructions object whether the property should be exported.
	 *
	 *	@param blockName Name of the Block containing the property. Cannot be null.
	 *	@param blockPropertyName Name of the property within the Block. Cannot be null.
	 *	@return Boolean indication of "exportability". True-to-export, False otherwise.
	 *	True is returned if no ExporterInstructions are set.
	 */
	public boolean exportProperty(String blockName, String blockPropertyName) {
		if (instructions != null) {
			return instructions.exportProperty(blockName, blockPropertyName);
		}
		return true;	// By default, export all properties
	}

	/**
	 *	Get a referenced named object stored in this ExporterContext instance.
	 *  
	 *	@param objectName Name of the object in this ExporterContext instance. May be null.
	 *	@return An Object, if found. Otherwise null.
	 */
	public Object getOtherObject(String objectName) {
		if (otherObjects != null) {
			return otherObjects.get(objectName);
		}
		return null;
	}
	
	/**
	 * Obtain the Block currently being exported.
	 */
	public Block getCurrentBlock() {
		// Stack.peek throws EmptyStackException on an empty stack rather than returning null. The
		// null check in getBlockProperty therefore only catches a pushed null.
		return currentBlockStack.peek();
	}

	/**
	 * Set the Block currently being exported.
	 * 
	 * @param newBlock
	 */
	public void pushCurrentBlock(Block newBlock) {
		currentBlockStack.push(newBlock);
	}

	/**
	 * Remove and return the Block currently being exported. The previously
	 * pushed Block becomes the current one.
	 */
	public Block popCurrentBlock() {
		// Every push must be matched by exactly one pop, or later exports will write into the
		// wrong Block.
		return currentBlockStack.pop();
	}
	
	/**
	 *	Add a named object, represented by "value", to the list of "other objects" in 
	 *	this ExporterContext.
	 * 	
	 *	If the name already exists, the reference is replaced by "value".
	 *  
	 *	@param objectName Name assigned to the object.
	 *	@param value A reference to the object.
	 */
	public void addOtherObject(String objectName, Object value) {
		if (otherObjects == null) {
			otherObjects = new HashMap<String,Object>();
		}
		// Other objects persist for the whole context, not just the current Block. A value set by
		// one exporter is seen by every later and nested exporter.
		otherObjects.put(objectName, value);
	}
} // end class ExporterContext
