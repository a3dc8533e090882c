package com.ralrerix.web.blocks;

/**
 * This abstract class is the base class for block list elements.  A block list
 * element can either be a (sub) block list or a block.
 */
public abstract class BlockListElement extends BlockTarget {

	/** Required for Serializable */
	private static final long serialVersionUID = 4857909116816978328L;

	/** Optional name of this list element. If the list element is specified in
     * the property, it will be found at property.list[listElementKey].  Otherwise,
     * it can be specified to be added or inserted at a particular location by
     * using the listAction and listItem. */
    private String listElementKey;

    /** listItem--when it is specified--is either an integer (0-based) or a String
     * indicating the key of some other list element.  This is used in conjunction 
     * with the listAction in order to insert, add, replace, or delete some other
     * list element. */
    private Object listItem;
    
    /** The listAction specifies what to do with this object (which must be specified
     * as a BlockList or Block). */
    private ListAction listAction;


    BlockListElement(int targetType)
    {
        super(targetType);
    }


    /*************************************
     * PUBLIC METHODS                    *
     *************************************/
    public String getListElementKey()
    {
        return listElementKey;
    }

    public void setListElementKey(String elementKey)
    {
        listElementKey = elementKey;
    }

    public Object getListItem()
    {
        return listItem;
    }

    public void setListItem(int listItem)
    {
        this.listItem = listItem;
    }
    
    public void setListItem(String listItem)
    {
		try {
			// Any text that parses as an int, including negatives like "-1", is stored as an
			// index. A negative index is later rejected as invalid.
			int index = Integer.valueOf(listItem).intValue();
			this.listItem = index;
		} catch (NumberFormatException e) {
			// Anything other than an integer must be a key!
			this.listItem = listItem;
		}
        
    }

    public ListAction getListAction()
    {
        return listAction;
    }
    
    public void setListAction(ListAction listAction)
    {
        this.listAction = listAction;
    }


    /**
     * prepend and append need no listItem. insert, add, replace and delete act relative to the
     * element named by listItem.
     */
    public enum ListAction {
        prepend,
        append,
        insert,
        add,
        replace,
        delete
    }
}
