package com.ralrerix.web.blocks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * This class implements a BlockList.
 */
public class BlockList extends BlockListElement {

	/** Required for Serializable */
	private static final long serialVersionUID = -3434939512332546131L;

	/** Name of this class */
    private static final String CLASS_NAME = "com.ralrerix.web.blocks.BlockList";  

    /**
     * Only unsigned decimal digits match, so a token like "-1" is never read as an index; it fails
     * the identifier test as well only if it starts with a digit.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("\\d+");
	/**
	 * Keys start with a letter, hyphen or underscore, so a purely numeric token is always taken as
	 * an index rather than a key.
	 */
	private static final Pattern IDENTIFIER_PATTERN = Pattern.compile("[-_a-zA-Z][-_a-zA-Z0-9]*");

	/** 
     * List of BlockListElements.
     * Block list elements are of type BlockList or Block objects.
     * The list is created lazily, i.e., it is generated only once an
     * item is added to the list. 
     */
    private List<BlockListElement> elements;
	/** This is a helper set to hold a copy of the elements; used for fast lookup. */
	private Set<BlockListElement> elemsSet;
    private BlockPropertyFactory blockPropertyFactory;
    
    /**
     * Create a BlockList
     */
    BlockList(BlockPropertyFactory blockPropertyFactory)
    {
        // Target type 2 marks a list; a target type of 3 is tested for each element during path
        // resolution.
        super(2);
        this.blockPropertyFactory = blockPropertyFactory;
    }
    
    /**
     * Determine if the passed string is a valid identifier
     * @param identifer: the string to check against the identifier pattern it should match
     * 
     * @return whether the string is a valid identifier
     */
    static boolean isValidIdentifier(String identifer) {
    	return IDENTIFIER_PATTERN.matcher(identifer).matches(); 	
    }
    
    private static boolean isNumber(String number) {
    	return NUMBER_PATTERN.matcher(number).matches(); 
    }
    
    /*************************************
     * LIST MANAGEMENT METHODS
     *************************************/
    public int size()
    {
        // The backing list is created lazily, so a list that has never had an element added
        // reports size 0.
        return elements == null ? 0 : elements.size();
    }
    
    public BlockListElement get(int index)
    {
        // Same message form as ArrayList so callers see one exception shape whether or not the
        // backing list exists yet.
        if (elements == null)
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " +
                    0);
        return elements.get(index);
    }
    
    /**
     * Add a block list element to the list.
     */
    public void add(BlockListElement element)  
    {
        if (element == null)
        {
            throw new IllegalArgumentException(
                    "The 'element' argument of " + CLASS_NAME + ".add is null!");
        }
        // An element with no list action is treated as a plain append.
        ListAction listAction = element.getListAction();
        if (listAction == null)
        {
            listAction = ListAction.append;
        }
        // A delete never creates the backing list, since there is nothing to delete from an empty
        // list.
        if (elements == null && listAction != ListAction.delete)
        {
            elements = new ArrayList<BlockListElement>();
			elemsSet = new HashSet<BlockListElement>();
        }
        
        Object listItem = element.getListItem();
        int listItemIndex = -1;
        // These four actions need a listItem that points at an existing element; prepend and
        // append do not.
        if (listAction == ListAction.insert
                || listAction == ListAction.add
                || listAction == ListAction.replace
                || listAction == ListAction.delete)
        {
            if (listItem == null)
            {
                // A missing target is logged; delete then does nothing, and every other action
                // falls back to append.
                reportInvalidListAction(element, listAction, "missing");
                if (listAction == ListAction.delete)
                    return;
                listAction = ListAction.append;
            }
            else
            {
                // Returns -1, after logging, when the key is unknown or the index is outside
                // 0..size-1.
                listItemIndex = getListItemIndex(listItem, element, listAction);
                if (listItemIndex < 0)
                {
                    if (listAction == ListAction.delete)
                        return;
                    listAction = ListAction.append;
                }
            }
        }
        
        switch(listAction)
        {
        case append:
            {
				// An element already in the list is moved rather than duplicated: it is taken out
				// of its old position and added again at the end.
				if (elemsSet.contains(element)) {
					int idx = elements.indexOf(element);
					element = elements.remove(idx);
				} else {
					elemsSet.add(element);
				}
				elements.add(element);
			}
            break;
        
        case prepend:
			// Same move-instead-of-duplicate rule, with the element placed at the front.
			if (elemsSet.contains(element)) {
				int idx = elements.indexOf(element);
				element = elements.remove(idx);
			} else {
				elemsSet.add(element);
			}
			elements.add(0, element);
            break;
            
        case insert:
            {
				if (elemsSet.contains(element)) {
					int idx = elements.indexOf(element);
					element = elements.remove(idx);
					// Removing an element that sits before the target shifts the target down by
					// one. For example, moving index 1 before index 3 leaves the target at 2.
					if (idx < listItemIndex)
						listItemIndex--;
				} else {
					elemsSet.add(element);
				}
				// Inserts before the target, so the target and everything after it move up one
				// place.
				elements.add(listItemIndex, element);
			}
            break;

        case add:
        	{
				if (elemsSet.contains(element)) {
					int idx = elements.indexOf(element);
					element = elements.remove(idx);
					// Same index correction as insert, because the removal happens before the
					// target position is used.
					if (idx < listItemIndex)
						listItemIndex--;
				} else {
					elemsSet.add(element);
				}
				// Places the element right after the target. listItemIndex is at most size-1, so
				// size is the largest index used, which ArrayList accepts.
				elements.add(listItemIndex+1, element);
			}
            break;
            
        case replace:
            {
				// A replacement with no key takes over the key it was addressed by, so later
				// lookups by that key still find the element.
				if (element.getListElementKey() == null && listItem instanceof String) {
					element.setListElementKey((String)listItem);
            }
			// elemsSet is not updated here or on delete, clear or remove. An element that was
			// replaced out is still in the set, and a later append of it makes indexOf return -1.
			elements.set(listItemIndex, element);
			}
            break;
            
        
        case delete:
            // listItemIndex was checked against the list size, so this removes an existing
            // element.
            elements.remove(listItemIndex);
            break;
        }     
    }
    
    /**
     * Create a new Block and add it to the end of this list.
     * 
     * @return The block created and added to this list.
     */
    public Block addNewBlock()
    {
        Block block = BlockFactory.getInstance().newBlock();
        add(block);
        return block;
    }

    /**
     * Create a new Block and add it to the end of this list.
     * 
     * @param propertyName: The name passed to the block factory to create the new block.
     * 
     * @return The block created and added to this list.
     */
    public Block addNewBlock(String propertyName) throws Exception
    {
        Block block = BlockFactory.getInstance().newBlock(propertyName);
        add(block);
        return block;
    }

    /**
     * Create a new BlockList, add it to the end of this list,
     * and return the new list.
     * 
     * @return The list created and added to this list.
     */
    public BlockList putNewList()
    {
        BlockList list = BlockFactory.getInstance().newBlockList();
        add(list);
        return list;
    }
    
    public void clear()
    {
        // Only the list is cleared; elemsSet keeps its entries.
        if (elements != null)
        {
			elements.clear();
        }
    }
    
    public BlockListElement remove(int index)
    {
        if (elements == null)
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " +
                    0);

		return elements.remove(index);
    }
    
    public BlockListElement remove(String key)
    {
        int index = getKeyIndex(key);
        if (index == -1)
            throw new IllegalArgumentException(
                    "The supplied key is not present in this Block List.");
        return remove(index);
    }
    
    public void accept(BlockVisitor visitor)
    {
        // The first visit of a list passes no parent target.
        BlockList.this.accept(visitor, null);
    }
    
	public Block getElement(String name) {
		// Returns null for an empty name, for an empty list and when no key matches.
		if (StringUtils.isEmpty(name) || elements == null) {
			return null;
		}
		Block block = null;
		for (BlockListElement elem : elements) {
			String key = elem.getListElementKey();
			if (name.equals(key)) {
				// The cast assumes the keyed element is a Block; a keyed sub-list throws
				// ClassCastException here.
				block = (Block) elem;

				break;
			}
		}
		return block;
	}

    /*************************************
     * BLOCK-INTERNAL METHODS            *
     *************************************/

    void dump(PrintWriter out, int nestLevel, boolean schemaOnly) {

		Block.indent(out, nestLevel);
		out.print("<list");
		
		// Schema-only output and empty lists both print a self-closing tag, so the children are
		// never written in schema mode.
		if (elements != null && elements.size() != 0 && !schemaOnly) {
			out.println(">");

			for (int i = 0; i < elements.size(); ++i) {
				BlockListElement elem = elements.get(i);

				if (elem instanceof BlockList) {
					((BlockList) elem).dump(out, nestLevel + 2, schemaOnly);
				} else if (elem instanceof Block) {
					((Block) elem).dump(out, nestLevel + 2, schemaOnly);
				}
			} // for
			Block.indent(out, nestLevel);
			out.println("</list>");
		} else
			out.println("/>");
	}
    
    /**
     * Copies each source element into a new object built with this list's property factory and
     * appends it, so the source list is left unchanged.
     */
    void importData(BlockList sourceList, String compName,
            Block ownerBlock) throws Exception 
    {
        for (int i = 0; i < sourceList.size(); ++i) {
            BlockListElement elem = sourceList.get(i);
            
            if (elem instanceof BlockList) {
                BlockList sourceElem = (BlockList)elem;
                BlockList newElem = new BlockList(blockPropertyFactory);
                newElem.importData(sourceElem, compName, ownerBlock);
                // Append follows the element's own listAction, which a newly built element has not
                // set, so items keep their source order.
                add(newElem);
            } else if (elem instanceof Block) {
                Block sourceElem = (Block)elem;
                Block newElem = new Block(blockPropertyFactory);
                newElem.importData(sourceElem, compName);
                add(newElem);
            } else {
                // Only Block and BlockList are valid list elements; anything else stops the
                // import.
                Exception ex = new IllegalStateException("Unexpected element of list: " + elem.getClass().getName());
                Log.logger.throwing(CLASS_NAME, "importData", ex);
                throw ex;
            }
        } // for i
    }
    
    /**
     * Grammar: "[" then an index, a key or an immediate "]", then "]", and optionally "/" before
     * the element's own path. The frame is pushed before any check, so a failed path still records
     * this list.
     */
    void resolvePathTokens(PathInfo pathInfo, PathTokenizer pathTokenizer)
    {
        BlockTargetInfo targetInfo = new BlockTargetInfo(this);
        pathInfo.pushPathFrame(targetInfo);
        
        if (!pathTokenizer.hasMoreTokens())
        {
            // We are done.
            return;
        }
        
        String token = pathTokenizer.getNextToken();
        // A path that continues past a list must select an element with a bracket.
        if (!token.equals("["))
        {
            pathInfo.setFailed(
                    "Cannot resolve the path '" +
                    pathTokenizer.getCurrentPath() +
                    "'--expecting an opening bracket ('" +
                    "[" + "'): found " + token);
            return;
        }

        if (!pathTokenizer.hasMoreTokens())
        {
            pathInfo.setFailed(
                    "Cannot resolve the path '" +
                    pathTokenizer.getCurrentPath() +
                    "'--no more tokens.");
            return;
        }

        // Next thing we can have is an index or an identifier.
        token = pathTokenizer.getNextToken();
        if (isNumber(token) || isValidIdentifier(token)
                || "]".equals(token)) {
            int index;
            
            if (isNumber(token)) {
            	// Digit strings longer than int range throw NumberFormatException here rather than
            	// failing the path.
            	index = Integer.valueOf(token);
            	targetInfo.setIndex(index);

            // Are we running out of elements?
                if (elements == null || index >= elements.size())
                {
                    pathInfo.setFailed(
                            "Cannot resolve the path '" +
                            pathTokenizer.getCurrentPath() +
                            "'--index specified is larger than we currently have (" +
                            (elements == null ? 0 : elements.size()) + ").");
                    return;
                }
            } else if (isValidIdentifier(token)) {
            	
                // Search for the key.
                index = getKeyIndex(token);
                // The key text is recorded as the target even when it is not found, so the failure
                // frame shows what was asked for.
                targetInfo.setIndex(token);
                if (index < 0)
                {
                    pathInfo.setFailed(
                            "Cannot resolve the path '" +
                            pathTokenizer.getCurrentPath() +
                            "'--we do not have an element with this key (" +
                            token + ").");
                    return;
                }
            } else {
            	// "[]" selects the whole list: the same tokenizer goes back into this method,
            	// which pushes a second frame for this list and reads the tokens that follow.
            	targetInfo.setIndex(null);
            	resolvePathTokens(pathInfo, pathTokenizer);
                return;
            }
            

            if (!pathTokenizer.hasMoreTokens())
            {
                pathInfo.setFailed(
                        "Cannot resolve the path '" +
                        pathTokenizer.getCurrentPath() +
                        "'--no more tokens.");
                return;
            }

            // We better have a closing bracket now!
            token = pathTokenizer.getNextToken();
            if (!token.equals("]"))
            {
                pathInfo.setFailed(
                        "Cannot resolve the path '" +
                        pathTokenizer.getCurrentPath() +
                        "'--expecting end of list token ('" +
                        "]" + "'): found " + token);
                return;
            }

            // Index is known to be in range here, from the size check or from getKeyIndex.
            BlockListElement elem = elements.get(index);
            // For an element whose target type is 3, a following token has to be "/" and is
            // consumed here before the element resolves the rest of the path.
            if (elem.getTargetType() == 3 && pathTokenizer.hasMoreTokens())
            {
                token = pathTokenizer.getNextToken();
                if (!token.equals("/")) {
	                pathInfo.setFailed(
	                        "Cannot resolve the path '" +
	                        pathTokenizer.getCurrentPath() +
	                        "'--expecting path separator ('" +
	                        "/" + "'): found " + token);
	                return;
                }
            }
            
            elem.resolvePathTokens(pathInfo, pathTokenizer);
        } else {
            pathInfo.setFailed(
                    "Cannot resolve the path '" +
                    pathTokenizer.getCurrentPath() +
                    "'--expecting an optional index: found " + token);
            return;
        }
    }
    

    void accept(BlockVisitor blockVisitor, BlockTarget visitorInfo) {
    	accept(blockVisitor, visitorInfo, null);
    }
    
    void accept(BlockVisitor blockVisitor, BlockTarget visitorInfo, Comparator<BlockProperty> comparator) {
        // The visitor can skip the children by returning false, but visitListEnd is still called,
        // so start and end calls always pair up.
        if (blockVisitor.visitListStart(this, visitorInfo)) {
            if (elements != null) {
                for (int i = 0; i < elements.size(); ++i) {
                    // This list is passed as the parent target of each child.
                    elements.get(i).accept(blockVisitor, this, comparator);
                }
            }
        }
        
        blockVisitor.visitListEnd(this, visitorInfo);
    }
    
    
    /*************************************
     * PRIVATE METHODS                   *
     *************************************/
    /**
     * Return the index of the element with the supplied key.
     * 
     * @param key
     * @return the index of the element with the supplied key
     */
    private int getKeyIndex(String key) {
    	if (elements == null) {
    		return -1;
    	}
    	for (int i = 0; i < elements.size(); ++i) {
    		BlockListElement curElem = elements.get(i);
    		String curKey = curElem.getListElementKey();
    		// Elements without a key never match, so a null key always gives -1.
    		if (curKey != null && curKey.equals(key)) {
    			return i;
    		}
    	}
    	return -1;
    }
    
    /**
     * Get the listItem specified by the user in a BlockListElement.
     * 
     * @param listItem: The value specified by the user; can be either an
     *        index (0-based) or a key.
     * @param element: The BlockListElement for which we are attemtping to 
     *        look up the listItem.
     * @param listAction: The list action specified on the list item.
     * @return The index of the list item
     */
    private int getListItemIndex(Object listItem, BlockListElement element,
            ListAction listAction)
    {
        int index;
        if (listItem instanceof String)
        {
            // A String listItem is a key. setListItem(String) turns numeric text into an Integer
            // first, so "3" means index 3, not a key.
            index = getKeyIndex((String)listItem);
        }
        else if (listItem instanceof Integer)
        {
            index = ((Integer)listItem).intValue();
        }
        else
        {
            throw new IllegalArgumentException("listItem must be either String or Integer!");
        }
        // Rejects negative, out-of-range and unknown targets alike and logs them under the
        // "invalid" problem.
        if (index < 0 || elements == null || index >= elements.size())
        {
            index = -1;
            reportInvalidListAction(element, listAction, "invalid");
        }
        return index;
    }
    
    /**
     * The list element name or index is either missing or invalid
     * and we are performing a list action that assumes that it is
     * present.  So we log a meaningful warning and proceed.
     */
    private void reportInvalidListAction(BlockListElement element,
            ListAction listAction, String problem)
    {
        String type = "LIST";
        if (element instanceof Block)
        {
            type = "BLOCK";
            Block block = (Block)element;
            String name = block.getName();
            if (name != null)
                type += " " + name;
        }
        // The message states append as the fallback, but the caller drops a delete with a bad
        // target instead.
        Log.logger.logp(Level.WARNING, CLASS_NAME, "reportInvalidListAction", 
                "A BlockListElement of type '" + type + "' specifies a " +
                "listAction" + " of '" + listAction + "', but " +
                "listItem" + " is " + problem +
                ". Defaults to " + "listAction" + "='" +
                ListAction.append + "'");
    }

}
