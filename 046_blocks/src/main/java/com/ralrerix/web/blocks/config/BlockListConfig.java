package com.ralrerix.web.blocks.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The BlockListConfig represents a container of block definitions that can be assigned to a property in a parent configuration 
 */
public class BlockListConfig extends AbstractConfigurationElementList {
	public static final String NODE_BLOCK_LIST	= "list";	
	
	/**
	 * Creates a new Empty BlockListConfig
	 */
	public BlockListConfig(){
		super();
		setNodeName(NODE_BLOCK_LIST);
		// Only block children are collected into this list. Their keys come from BlockConfig's
		// listElementKey.
		registerElementInList(BlockConfig.NODE_BLOCK, BlockConfig.class);
	}

	/**
	 * @param index Gets the block at a given index
	 * @return Returns the BlockConfig at the position <i>index</i>
	 */
	public BlockConfig getBlock(int index){
		return (BlockConfig)get(index);
	}
	
	/**
	 * @param key Gets the block that has a specific key
	 * 
	 * @return Returns the BlockConfig with the key <i>key</i>
	 */
	public BlockConfig getBlock(String key){
		// The lookup is by list key (listElementKey), not by block name.
		return (BlockConfig)get(key);
	}
	
	/**
	 * Sets the BlockConfig
	 */
	public void setBlock(BlockConfig conf){
		// put stores the block under its listElementKey.
		put(conf);
	}
}
