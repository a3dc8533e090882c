package com.ralrerix.web.blocks.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * Represents a reference to a directory of block library config files.
 */
public class IncludeDir extends AbstractConfigurationElement {
	public static final String NODE_INCLUDEDIR				= "includeDir";
	/**
	 * The attribute name dir is the same as in IncludeBlock.
	 */
	private static final String ATT_INCLUDEBLOCK_DIR		= "dir";
	private static final String ATT_RECURSE					= "recurse";
	
	/**
	 * Creates an empty IncludeDir
	 */
	public IncludeDir(){
		setNodeName(NODE_INCLUDEDIR);
	}
	
	/**
	 * @return True if the directory should be recursed
	 */
	public boolean isRecurse(){
		// The flag is read through getBoolAttribute. How an absent recurse attribute is treated is
		// up to that base method.
		return getBoolAttribute(ATT_RECURSE);
	}
	
	/**
	 * @return The directory path
	 */
	public String getDirectory(){
		return getStrAttribute(ATT_INCLUDEBLOCK_DIR);
	}
	
	/**
	 * Indicate if the directory should be recursed
	 * 
	 * @param recurse True to recurse into subdirectories
	 */
	public void setRecurse(boolean recurse){
		setBoolAttribute(ATT_RECURSE, recurse);
	}
	
	/**
	 * Sets the directory path
	 * 
	 * @param dir The directory path
	 */
	public void setDirectory(String dir){
		setStrAttribute(ATT_INCLUDEBLOCK_DIR, dir);
	}
	
	/**
	 * includeDir entries have no key attribute, so they can only be told apart by position.
	 */
	protected String getKeyAttribute(){return null;} 
}
