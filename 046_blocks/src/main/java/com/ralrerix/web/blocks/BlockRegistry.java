package com.ralrerix.web.blocks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.MessageRouter;
import com.ralrerix.web.blocks.macros.BlockPropertyMacros;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A BlockRegistry is a set of Block definitions that are stored in memory. It is WITHOUT DATA,
 * this is ONLY definitions.
 * 
 * A BlockRegistry object is really a HashMap of BlockCacheEntry objects.
 */
public class BlockRegistry {

	private static final String CLASS_NAME = "com.ralrerix.web.blocks.BlockRegistry";
    
    /**
     * Key is block name, value is a BlockCacheEntry
     */
    private Map<String,BlockCacheEntry> blockCacheEntries;                            

    /**
     * Used to create new BlockPropertyType objects based on the property type names.
     */
    private BlockPropertyFactory blockPropertyFactory;
    
    private BlockPropertyMacros macros;
    
    /**
     * The number of error blocks (blocks that had a problem), used to build their unique names.
     * Each BlockRegistry keeps its OWN count of these bad blocks.
     */
    private int numberErrorBlocks = 0;

    /**
     * A list of the files that were loaded. Sometimes this will be a single file,
     * sometimes it will be an included file, sometimes it will be a file loaded
     * through a directory load.
     */
    private java.util.List<File> includedBlockFiles;
	/**
	 * A list of the directories that had Block definitions loaded.
	 */
	private java.util.List<File> includedDirectories;
    
    /**
     * If there was a configuration Exception while trying to determine
     * what Blocks belong to this registry, this contains the Exception.
     */
    private Exception configurationException;
    
    /**
     * If there was a Parsing Exception while trying to determine
     * what Blocks belong to this registry, this contains the Exception.
     */
    private Exception parsingException;

    /* ********************************************************** */
	/*                    M E T H O D S                           */
	/* ********************************************************** */
	
	BlockRegistry() 
	{
	    // System types have to be registered before any Block or BlockList is built from this
	    // factory.
	    this.blockPropertyFactory = new BlockPropertyFactory();
	    blockPropertyFactory.loadSystemTypes();

		blockCacheEntries = new HashMap<String,BlockCacheEntry>();
		includedBlockFiles = new ArrayList<File>();
		includedDirectories = new ArrayList<File>();
	}

	/**
	 * Creates a Registry from the content of the given file.
	 * 
	 * Errors while loading are kept in the registry; check the
	 * hasException method to be sure.
	 * 
	 * @param fullFilename
	 * @param messages
	 */
	public static BlockRegistry loadConfigurationFile(String fullFilename, MessageRouter messages) {
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(CLASS_NAME, "loadConfigurationFile", new Object[] { fullFilename });
		}
		com.ralrerix.web.blocks.LibraryContentLoader loader = new LibraryContentLoader(fullFilename, messages);
		BlockRegistry thisRegistry;
		
		try {
			loader.loadConfiguration();
			thisRegistry = loader.getBlockRegistry();
		} catch (Exception e) {
			// On failure the partly loaded registry is still returned, with the error recorded.
			// Callers check hasException instead of catching.
			thisRegistry = loader.getBlockRegistry();
			thisRegistry.setParsingException(e);
		}
		return thisRegistry;
	}
	
	/**
	 * A list of all the Block files that contain Blocks that were loaded for this BlockRegistry.
	 * 
	 * @return List of File
	 */
	public java.util.List<File> getIncludedBlockFiles() {
		// The live list is returned, so callers' changes show up in the registry.
		return includedBlockFiles;
	}

	/**
	 * A list of all the Block directories that contain Blocks that were loaded for this BlockRegistry.
	 * 
	 * @return List of File
	 */
	public java.util.List<File> getIncludedBlockDirectories() {
		return includedDirectories;
	}
	
	public boolean hasException() {
		return ((this.configurationException != null) || (this.parsingException != null));
	}

	/**
	 * Returns the first Exception found, in order of Configuration, Parsing.
	 * @return Exception 
	 */
	public Exception getException() {
		// When both are set, the configuration error takes priority.
		if (this.configurationException != null) {
			return this.configurationException;
		} else if (this.parsingException != null) {
			return this.parsingException;
		} else {
			return null;
		}
	}

	/**
	 * 
	 * @return Iterator An iterator of all the Blocks in this Registry.
	 */
	public Iterator<String> getBlockNames() {
		// The map is a HashMap, so names come back in no particular order.
		return blockCacheEntries.keySet().iterator();
	}
	
	/**
	 * Get the names of all the modes for this Block in this Registry
	 */
	public Iterator<String> getBlockModes (String blockName) throws Exception {
	    if (blockName == null || blockName.equals("")) {
	        throw new IllegalArgumentException("Invalid 'name' parameter passed to com.ralrerix.web.blocks.BlockRegistry.getBlockModes: null or empty.");
	    }
	    // get throws IllegalArgumentException for unknown names, so the null check below is never
	    // true for a missing block.
	    BlockCacheEntry bce = this.get(blockName);
	    if (bce == null) {
	    	throw new Exception("There is no Block by the name of '" + blockName + "' in the Block Library.");
	    }
	    return bce.getAssignmentModes(true);
	}
	
	int size() {
		return blockCacheEntries.size();
	}
	
	/**
	 * 
	 * @return Block An empty, uninitialized instance of a Block.
	 */
	Block newBlock() {
		return new Block(blockPropertyFactory);
	}
	
	BlockList newBlockList() {
	    return new BlockList(blockPropertyFactory);
	}
	
	/**
	 * 
	 * @param type
	 * @return PropertyTypeSpec
	 */
	BlockPropertyFactory.PropertyTypeSpec parsePropertyType(String type) {
		return blockPropertyFactory.parsePropertyType( type );
	}
    
	BlockPropertyMacros getMacros(boolean createIfMissing) {
	    if (macros != null) {
	        return macros;
	    } else if (createIfMissing) {
	        macros = new BlockPropertyMacros();
	        return macros;
	    }
	    return null;
	}
	
	/**
	 * 
	 * @param file
	 */
	void addIncludedBlockFile(File file) {
		includedBlockFiles.add(file);
	}
	
	/**
	 * 
	 * @param dir
	 */
	void addIncludedBlockDirectory(File dir) {
		includedDirectories.add(dir);
	}

	boolean hasBlock(String name) {
		return blockCacheEntries.containsKey(name);
	}
	
	String getUniqueErrorBlockName() {
	    // The count is per registry and starts at 1, so names run "Error Block #1", "#2", and so
	    // on.
	    numberErrorBlocks++;
	    return "Error Block #" + numberErrorBlocks;
	}
	
	/**
	 * 
	 * @param blockCacheEntry
	 */
	void add(com.ralrerix.web.blocks.BlockCacheEntry blockCacheEntry) {
		// A second entry with the same name replaces the first.
		blockCacheEntries.put(blockCacheEntry.getName(), blockCacheEntry);
	}
	
	/**
	 * 
	 * @param names
	 * @return BlockCacheEntry[] An array of Cache Entries matching the incoming names.
	 * @throws Exception 
	 */
	BlockCacheEntry[] getBlocks(String names, String forBlockName) throws Exception {
		BlockCacheEntry[] foundEntries = new BlockCacheEntry[0];
		
		if (names == null || names.trim().equals("")) {
			return foundEntries;
		}
		
		
		ArrayList<BlockCacheEntry> blockCacheEntryList = new ArrayList<BlockCacheEntry>();
		// Names are trimmed, and empty pieces such as in "a,,b" are skipped. Order and duplicates
		// are kept in the result.
		StringTokenizer st = new StringTokenizer(names, ",", false);
		String blockName = "<<anonymous>>";
		if (forBlockName != null && !forBlockName.equals("")) {
			blockName = forBlockName;
		}
		while (st.hasMoreTokens()) {
			String name = st.nextToken().trim();
			
			// One unknown name fails the whole call; no partial result is returned.
			if (!blockCacheEntries.containsKey(name)) {
				Exception e = new Exception("Unable to find base Block '" + name + "' for Block named '" + blockName + "'.");
				Log.logger.throwing(CLASS_NAME, "getBlocks", e);
				throw e;
			} 
			
			blockCacheEntryList.add((BlockCacheEntry) blockCacheEntries.get(name));
		}

		// The empty array is only a type hint; toArray returns a new, correctly sized array.
		return (BlockCacheEntry[]) blockCacheEntryList.toArray(foundEntries);
	}
	
	/**
	 * 
	 * @return Iterator An iterator of Entry objects.
	 */
	Iterator<Map.Entry<String,BlockCacheEntry>> getBlockEntries()
	{
		return blockCacheEntries.entrySet().iterator();
	}
	
	/**
	 * 
	 * @param name
	 * @return BlockCacheEntry
	 * @throws IllegalArgumentException
	 */
	BlockCacheEntry get(String name) throws IllegalArgumentException {
		if (blockCacheEntries.containsKey(name)) {
			return (BlockCacheEntry) blockCacheEntries.get(name);
		} 
		IllegalArgumentException e = new IllegalArgumentException("There is no Block by the name '" + name + "' in this Registry.");
		Log.logger.throwing(CLASS_NAME, "get", e);
		throw e;
	}
	
	/**
	 * Records a configuration error of this Block Library.
	 * 
	 * @param e
	 */
	void setConfigurationException(Exception e) {
	    configurationException = e;
	}
	
	void setParsingException(Exception e) {
	    parsingException = e;
	}
	
	/**
	 * Creates an in-memory Block from its definition, its default assignments and,
	 * if a scheme is given, the assignments of that scheme.
	 * 
	 * @return Block
	 */
	Block newBlockInternal(String name, String schemeName) throws Exception {
		
		Block returnBlock;
		BlockCacheEntry sourceBlockCacheEntry;
		
		try {
			sourceBlockCacheEntry = this.get(name);
		}
		catch (IllegalArgumentException ex) {
			// Converts to a checked Exception while keeping only the message.
			throw new Exception(ex.getMessage());
		}
		Block b;
		
		returnBlock = this.newBlock();
		returnBlock.setName(name);
		returnBlock.setFileName(sourceBlockCacheEntry.getFileName());
		returnBlock.setLineNumber(sourceBlockCacheEntry.getLineNumber());
		// Direct bases, then all bases, then the definition are set before data is imported, so
		// assignments apply to a block whose properties are already defined.
		returnBlock.setDirectBaseBlocks(sourceBlockCacheEntry.getBaseBlocks(false, this));
		returnBlock.setAllBaseBlocks(sourceBlockCacheEntry.getBaseBlocks(true, this));
		b = sourceBlockCacheEntry.getDefinition(false, this);
		if (b != null) {
			returnBlock.importDefn(b);
		}
		
		// Default assignments go first; scheme assignments come after them and override them.
		b = sourceBlockCacheEntry.getAssignments((String)null, false, this);
		if (b != null) {
			returnBlock.importData(b, null);
		}
		if (schemeName != null) {
			b = sourceBlockCacheEntry.getAssignments(schemeName, false, this);
			if (b != null) {
				returnBlock.importData(b, schemeName);
			}
			// Nested blocks only get scheme assignments, not the defaults. This pass runs only
			// when a scheme name is given.
			this.importAssignmentsForNestedBlocksInProperties(returnBlock, schemeName);
		}
		
		String blockAnnotations = sourceBlockCacheEntry.getAnnotations();
		if (StringUtils.isNotEmpty(blockAnnotations)) {
		    returnBlock.addAnnotationSpec(blockAnnotations);
		}
		
		return returnBlock;
	}
	
	private void importAssignmentsForNestedBlocksInProperties(Block sourceBlock, String schemeName) throws Exception {
		for (int i = 0; i < sourceBlock.getPropertySize(); i++) {
			BlockProperty bp = sourceBlock.getPropertyByIndex(i);
			// Only properties typed "Block" and "List" can hold nested blocks.
			if ("Block".equals(bp.getType())) {
				// Apply the scheme's assignments to the nested block
				this.importAssignments((Block)bp.getValue(), schemeName);
			} else if ("List".equals(bp.getType())) {
				this.importAssignmentsForNestedBlocksInLists((BlockList)bp.getValue(), schemeName);
			}
		}
	}
	
	private void importAssignmentsForNestedBlocksInLists(BlockList list, String schemeName) throws Exception {
		// A null or empty list stops the recursion.
		if (list == null || list.size() <= 0)
			return;
		for (int i = 0; i < list.size(); i++) {
			BlockListElement e = list.get(i);
			// target type 2 is a nested list
			if (e.getTargetType() == 2) 
				this.importAssignmentsForNestedBlocksInLists((BlockList)e, schemeName);
			else 
				this.importAssignments((Block)e, schemeName);
		}
	}
	
	private void importAssignments(Block sourceBlock, String schemeName) throws Exception 
	{
		// Anonymous nested blocks have no registry entry and are left unchanged.
		if (sourceBlock == null || sourceBlock.getName() == null || sourceBlock.getName().equals(""))
			return;
		
		// A nested block's name must be in this registry, otherwise get throws.
		BlockCacheEntry blockCacheEntry = this.get(sourceBlock.getName());
		
		Block b2 = blockCacheEntry.getAssignments(schemeName, false, this);
		if (b2 != null) {
			sourceBlock.importData(b2, schemeName);
		}
	}
}
