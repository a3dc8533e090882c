package com.ralrerix.web.blocks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds one named block in two parts: its definition, and its assignments, both default and per
 * mode. It also keeps the base block lists, which are filled on demand.
 */
class BlockCacheEntry 
{
    private String              name;
    private Block               defn;
    private Block               defaultAssignments;
    private Map<String, Block>       modeSpecificAssignments;
    private List<String>        directBaseBlocks;
    private List<String>        allBaseBlocks;

    private String              fileName;
    private int                 lineNumber;
    
    /** a string form of the block annotations */
    private String              annotations;
    
    BlockCacheEntry(String name)
    {
        this.name = name;
    }
    
    /**
     * Returns the baseblocks of this block.
     * @param expandMultiLevelHierarchy
     * @param blockRegistry
     * @return the list of all baseBlocks if expandMultiLevelHierarchy is true, 
     * else return direct baseBlocks if expandMultiLevelHierarchy is false and
     * return null if there are no baseBlocks(both the cases).
     */
    List<String> getBaseBlocks(boolean expandMultiLevelHierarchy, BlockRegistry blockRegistry)
    {
        if (expandMultiLevelHierarchy == false)
            return this.directBaseBlocks;
        
        // return back the allBaseBlocks directly if it has already been initialized.
        if (this.allBaseBlocks != null)
            return this.allBaseBlocks;
        
        // return null since there are no entries in both allBaseBlocks and directBaseblocks
        if (this.directBaseBlocks == null)
            return null;
        
        // populate the allBaseBlocks from the directBaseBlocks by expanding
        // to the complete depth
        this.allBaseBlocks = new ArrayList<String>();
        // The seen set stops repeated and cyclic bases from being expanded more than once.
        Set<String> seenBlocks = new HashSet<String>();
        expandBaseBlocks(this.allBaseBlocks, seenBlocks, blockRegistry);
        return this.allBaseBlocks;
    }


    /**
     * Imports the definitions and assignments from bases classes into this derived block.
     * @param derivedBlockName the derived block's name
     * @param blockRegistry
     * @throws Exception
     */
    void importFromBaseClasses(String derivedBlockName, BlockRegistry blockRegistry) throws Exception
    {
        // Each base entry's name is appended to directBaseBlocks, so calling this twice would list
        // the bases twice.
        BlockCacheEntry[] baseEntries = blockRegistry.getBlocks(derivedBlockName, this.name);
        
        if (baseEntries.length == 0)
            return;
        
        Block myRawDefinition = null;
        /*
         * We build the derived block from the baseblocks by using the 2-part
         * block definitions and assignments, respectively. Both pieces are
         * necessary and useful. For example, the definition lists all properties,
         * and their property types, while just the assignment tells us which properties
         * had values assigned to them.
         */
        for (int i=0; i < baseEntries.length; ++i)
        {
            BlockCacheEntry baseBlock = baseEntries[i];
            
            /* add the base block names into this derived block's list of base block */
            if (this.directBaseBlocks == null)
                this.directBaseBlocks = new ArrayList<String>();
            this.directBaseBlocks.add(baseBlock.getName());
            
            Block baseRawDefinition = baseBlock.getDefinition(false, blockRegistry);
            if (baseRawDefinition != null)
            {
                // The definition is created only when a base actually has one, so a block whose
                // bases have no definitions keeps a null definition.
                if (myRawDefinition == null)
                    myRawDefinition = this.getDefinition(true, blockRegistry);
                
                // this will compare the definitions of the properties
                // if the properties already existed
                myRawDefinition.importDefn(baseRawDefinition);
            }
            
            // A null mode stands for the default assignments and is handed on as null to
            // importData.
            Iterator<String> modeIter = baseBlock.getAssignmentModes(true);
            while (modeIter.hasNext())
            {
                String mode = (String) modeIter.next();
                Block baseAssignments = baseBlock.getAssignments(mode, false, blockRegistry);
                Block myRawAssignments = getAssignments(mode, true, blockRegistry);
                myRawAssignments.importData(baseAssignments, mode);
            }
        }
    }
    
    /**
     * Returns the modes for this block
     * @param includeDefaultAssignment whether to include the null key or not
     * @return the modes iterator
     */
    Iterator<String> getAssignmentModes(boolean includeDefaultAssignment)
    {
        // Returns an empty iterator when there are no mode-specific assignments and the default
        // ones are either absent or left out by the caller.
        if ((this.modeSpecificAssignments == null || this.modeSpecificAssignments.size() == 0) 
             && (this.defaultAssignments == null || includeDefaultAssignment == false))
            return Collections.<String>emptyList().iterator();
        
        ArrayList<String> modeList = new ArrayList<String>();
        if (includeDefaultAssignment && this.defaultAssignments != null)
            modeList.add(null);

        if (this.modeSpecificAssignments != null && this.modeSpecificAssignments.size() > 0)
            modeList.addAll(this.modeSpecificAssignments.keySet());
        return modeList.iterator();
    }
    
    /**
     * Get the assignments for the given mode, optionally creating it if not yet created.
     * @param mode the mode for which to retrieve or create assignments.
     * @param create indicates that assignments should be created if they have
     * not yet been created for the given mode.
     * @param blockRegistry
     * @return the assignments for the given mode, created if necessary and configured for the mode
     * or null if there are no assignments for the given mode and the BlockCacheEntry has not yet been
     * configured for the given mode and create is false.
     */
    Block getAssignments(String mode, boolean create, BlockRegistry blockRegistry) 
    {
        // The null mode maps to the default assignments, not to a key in the mode map.
        if (mode == null)
        {
            if (this.defaultAssignments == null && create)
            {
                this.defaultAssignments = blockRegistry.newBlock();
                defaultAssignments.setName(this.name);
            }
            return this.defaultAssignments;
        }
        
        if (create == false 
            && (this.modeSpecificAssignments == null || !this.modeSpecificAssignments.containsKey(mode)))
            return null;
        
        if (this.modeSpecificAssignments != null && this.modeSpecificAssignments.containsKey(mode))
        {
            return this.modeSpecificAssignments.get(mode);
        }

        if (this.modeSpecificAssignments == null)
            this.modeSpecificAssignments = new HashMap<String, Block>();

        // New assignment blocks take the entry's name, so importData's fallback naming does not
        // apply to them.
        Block assignments = blockRegistry.newBlock();
        assignments.setName(this.name);
        this.modeSpecificAssignments.put(mode, assignments);
        
        return assignments;
    }
    
    /**
     * Returns the definition block
     * @param create whether should create the block if not already present or not
     * @param blockRegistry
     * @return the block representing the definition
     */
    Block getDefinition(boolean create, BlockRegistry blockRegistry)
    {
        if (defn != null)
        {
            return defn;
        }

        if (create)
        {
            this.defn = blockRegistry.newBlock();
            this.defn.setName(this.name);
            return this.defn;
        }
        else
        {
            return null;
        }
    }
    
    String getName()
    {
        return this.name;
    }
    
    void setFileName(String fileName)
    {
        this.fileName = fileName;
    }
    
    String getFileName()
    {
        return this.fileName;
    }
    
    void setLineNumber(int lineNumber)
    {
       this.lineNumber = lineNumber;
    }
    
    int getLineNumber()
    {
       return this.lineNumber;
    }
    
    void addAnnotations(String annotations)
    {
        this.annotations = annotations;
    }
    String getAnnotations()
    {
        return this.annotations;
    }
    
    /**
     * Expands the current baseBlock and populates each of the baseblocks into 
     * the allBaseBlocks list.
     * @param allBaseBlockList the list where the baseblocks has to be populated
     * @param seenBlocks the set of baseblocks that were already expanded.
     * @param blockRegistry
     */
    private void expandBaseBlocks(List<String> allBaseBlockList, Set<String> seenBlocks, BlockRegistry blockRegistry)
    {
        // do not need to expand on this null list
        // since it does not have any baseBlocks 
        if (this.directBaseBlocks == null)
            return;
        
        for (int index=0; index < this.directBaseBlocks.size(); ++index)
        {
            String baseBlockName = (String) this.directBaseBlocks.get(index);

            // check whether the current block is already expanded or not
            // returns true if it is not expanded, and false, if it is already expanded
            if (seenBlocks.add(baseBlockName) == true)
            {
                // add the base block name first, then expand
                // that base block's own base blocks as well
                allBaseBlockList.add(baseBlockName);

                BlockCacheEntry baseBlock = blockRegistry.get(baseBlockName);
                // A base name with no entry in the registry would throw NullPointerException here.
                baseBlock.expandBaseBlocks(allBaseBlockList, seenBlocks, blockRegistry);
            }
        }
    }
    
}
