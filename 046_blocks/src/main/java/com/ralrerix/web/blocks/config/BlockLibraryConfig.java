package com.ralrerix.web.blocks.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the top level configuration element for block libraries like those defined in blockLibrary.xml.
 */
public class BlockLibraryConfig extends AbstractConfigurationElement {
	public static final String NODE_BLOCK_LIBRARY		= "blockLibrary";
	
	private  static final String DTD_FILE = "blockLibrary.dtd";

	/**
	 * Creates an empty BlockLibraryConfig
	 */
	public BlockLibraryConfig(){
		setNodeName(NODE_BLOCK_LIBRARY);
		// Macros is a single element, while block, includeBlock and includeDir are repeatable
		// lists in the order they appear in the document.
		registerElement(Macros.NODE_MACROS, Macros.class, true);
		registerElementList(BlockConfig.NODE_BLOCK, BlockConfig.class);
		registerElementList(IncludeBlock.NODE_INCLUDEBLOCK, IncludeBlock.class);
		registerElementList(IncludeDir.NODE_INCLUDEDIR, IncludeDir.class);
		setUseValidation(true);
	}

	/**
	 * @return The macros defined for this library
	 */
	public Macros getMacros(){ return (Macros)getElement(Macros.NODE_MACROS); }

	/**
	 * @param name The name of the Block to return
	 * @return The BlockConfig having the matching name attribute or null if no matching was found
	 */
	@SuppressWarnings("unchecked")
	public BlockConfig getBlock(String name){
		BlockConfig block;
		List blocks = getList(BlockConfig.NODE_BLOCK).values();
		for (int i = 0; i < blocks.size(); i++) {
			block = (BlockConfig)blocks.get(i);
			// getName() is called on every block in turn, so a block with no name attribute throws
			// NullPointerException here. A null name argument matches nothing and the method
			// returns null. The first match wins.
			if (block.getName().equals(name)) return block;
		}
		return null;
	}
	
	
	/**
	 * @return This list of Blocks defined within this library
	 */
	@SuppressWarnings("unchecked")
	public List<BlockConfig> getBlocks(){ 
		List<BlockConfig> myList = new ArrayList<BlockConfig>();
		List l = getList(BlockConfig.NODE_BLOCK).values();
		for (int i = 0; i < l.size(); i++) {
			myList.add((BlockConfig)l.get(i));
		}
		return myList;
	}
	
	/**
	 * @param name The name of the IncludeBlock to return
	 * @return The IncludeBlock having the matching name attribute or null if no matching was found
	 */
	@SuppressWarnings("unchecked")
	public IncludeBlock getIncludeBlock(String name){
		IncludeBlock block;
		List blocks = getList(IncludeBlock.NODE_INCLUDEBLOCK).values();
		for (int i = 0; i < blocks.size(); i++) {
			block = (IncludeBlock)blocks.get(i);
			// The same rules as getBlock apply. An includeBlock with no name throws, and the first
			// match in document order is returned.
			if (block.getName().equals(name)) return block;
		}
		return null;
	}
	
	/**
	 * @return This list of IncludeBlock defined within this library
	 */
	@SuppressWarnings("unchecked")
	public List<IncludeBlock> getIncludeBlocks(){ 
		List<IncludeBlock> myList = new ArrayList<IncludeBlock>();
		List l = getList(IncludeBlock.NODE_INCLUDEBLOCK).values();
		for (int i = 0; i < l.size(); i++) {
			myList.add((IncludeBlock)l.get(i));
		}
		return myList;
	}
	
	
	/**
	 * @return This list of IncludeDir defined within this library
	 */
	@SuppressWarnings("unchecked")
	public List<IncludeDir> getIncludeDirs(){ 
		List<IncludeDir> myList = new ArrayList<IncludeDir>();
		List l = getList(IncludeDir.NODE_INCLUDEDIR).values();
		for (int i = 0; i < l.size(); i++) {
			myList.add((IncludeDir)l.get(i));
		}
		return myList;
	}
	/**
	 * A null key attribute means a library element has no list key.
	 */
	protected String getKeyAttribute(){ return null; }
	protected String getDTDFileName(){ return DTD_FILE; }

}
