package com.ralrerix.web.blocks.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * Represents a reference to a single include BlockConfig contained in a library file
 */
public class IncludeBlock extends AbstractConfigurationElement{
	public static final String NODE_INCLUDEBLOCK		= "includeBlock";
	/**
	 * name is also the list key, so includeBlock entries are identified by block name rather than
	 * by dir.
	 */
	private static final  String ATT_INCLUDEBLOCK_NAME	= "name";
	private static final  String ATT_INCLUDEBLOCK_DIR	= "dir";
	
	/**
	 * Creates an empty IncludeBlock
	 */
	public IncludeBlock(){
		// No child elements are registered. An includeBlock is read from its attributes only.
		setNodeName(NODE_INCLUDEBLOCK);
	}

	/**
	 * @return The name of the include block (corresponds to the name of a <i>block</i> element in the file specified by <i>dir</i>)
	 */
	public String getName() { return getStrAttribute(ATT_INCLUDEBLOCK_NAME); }

	/**
	 * @return The name of the directory containing the BlockLibrary
	 */
	public String getDirectory() { return getStrAttribute(ATT_INCLUDEBLOCK_DIR); }

	/**
	 * Sets the name for the IncludeBlock
	 * 
	 * @param name The name to set
	 */
	public void setName(String name) { setStrAttribute(ATT_INCLUDEBLOCK_NAME, name); }

	/**
	 * Sets the directory containing the BlockLibrary
	 * 
	 * @param dir The directory name to set
	 */
	public void setDirectory(String dir) { setStrAttribute(ATT_INCLUDEBLOCK_DIR, dir); }

	/**
	 * Keying by name means two includeBlocks with the same name but different dirs share one key.
	 */
	protected String getKeyAttribute(){ return ATT_INCLUDEBLOCK_NAME; }
	
}
