/*
 * Keeps an ordered list of sort objects and a map from each sort's integer key to its zero-based
 * list index, and keeps both in step with the 1-based position stored on each sort. SAX parsing
 * through SortsHandler fills the list, creating each sort by its type, and ends with postParse,
 * which assigns missing keys and builds the map. Callers then edit the collection with add,
 * remove, move and clear, which renumber the affected positions and set the modified flag.
 * buildBody writes the collection back as a sorts element with one sort child per entry, while
 * subclasses supply delta output and the dependent container.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A Web extension for handling the sort collection on the web.
 * 
 * @exclude
 */
abstract class WebSortsImpl implements WebSorts 
{
    /**
     * Maps a sort key to its zero-based index in sortCollection; each insert, removal or move
     * rewrites the entries of sorts whose index changed.
     */
    private HashMap keyIndexMap;
   
    /**
     * Sorts in display order; list index i holds the sort whose stored position is i + 1.
     */
    private LinkedList sortCollection;
   
    /**
     * Next key that add hands out; reset sets it to 1 and postParse leaves it one above the
     * largest key in the collection.
     */
    private int availableKey;
   
    /**
     * Set by public edits and by a parsed modified value of "1"; buildBody writes it as the
     * modified option only when true.
     */
    private boolean modifiedFlag;

    /**
     * Whether the sorts keep each element under its parent; read from the respect_parent option.
     */
    private boolean respectParent;

    private WebObjectsFactory factory;
    
	private static final String CLASSNAME = WebSortsImpl.class.getName();
    
    WebSortsImpl(WebObjectsFactory factory)
    {
        // Both containers must exist before reset, which clears them.
        keyIndexMap = new HashMap();
        sortCollection = new LinkedList();
        reset();
        this.factory = factory;
    }

    /**
     * Returns to the empty state; respectParent is dropped too, so clearImpl also forgets it.
     */
    private void reset()
    {
    	keyIndexMap.clear();
        sortCollection.clear();
        availableKey = 1;
        modifiedFlag = false;
        respectParent = false;
    }
    
    void handleSorts(SAXSupport parser, WebObjectInfoImpl dependentContainer)
    {
    	// Discards current contents so parsed sorts are inserted from index 0; the handler then
    	// does the work as parser events arrive.
    	reset();
    	new SortsHandler(parser, dependentContainer);
    }

    /**
     * 	WARNING - FOR INTERNAL USE ONLY. DO NOT USE THIS METHOD!
     * 
     */
    void postParse()
    {
    	int position;
    	boolean positionUpdated = false;
    	
    	// Drops null entries and, only if any were dropped, renumbers the remaining sorts so
    	// positions run from 1 without gaps.
    	for (position = 0; position < sortCollection.size(); position++)
    	{
    		WebSortImpl sort = (WebSortImpl) sortCollection.get(position);
    		if(sort == null){
    				sortCollection.remove(position);
    				positionUpdated = true;
    			}
    	}
    	if(positionUpdated == true){
    		
    		for (position = 0; position < sortCollection.size(); position++)
    			((WebSortImpl)sortCollection.get(position)).setPosition(position + 1);
    	}
    	
    	// Gives each sort whose key is still -1 a fresh key and records key to index. Example:
    	// keys 5 and -1 with availableKey 1: the first maps 5 to 0 and raises availableKey to 5,
    	// the second gets 6 and maps 6 to 1, and the final increment leaves 7.
    	for (position = 0; position < sortCollection.size(); position++)
        {
        	WebSortImpl sort = (WebSortImpl) sortCollection.get(position);
        	int key = sort.getKey();
        	if (key == -1)
        	{
        		key = ++availableKey;
        		sort.setKey(key);
        	}
        	keyIndexMap.put(key, position);
        	availableKey = Math.max(availableKey, key);
        }
    	// Keeps availableKey above every key in use, so add never hands out a key already mapped.
    	availableKey++;
    }
    
    /**
     * Builds the OIS for delta deserialization.
     * 
     * @param docBuilder The string builder.
     * 
     * @exclude
     */
    void buildOis(WebXMLBuilder docBuilder)
    {
        // Delegates in list order; the basic sort type writes nothing here.
        for (int i = 0; i < sortCollection.size(); i++)
        {
            ((WebSortImpl) sortCollection.get(i)).buildOis(docBuilder);
        }
    }
    
    void buildBody(WebXMLBuilder docBuilder)
    {
        docBuilder.addChild("sorts");

        // Options are written only when true, so an unmodified collection with respectParent off
        // writes a bare sorts element.
        if (modifiedFlag)
        {
            docBuilder.addTextOptionToNode("modified","1");
        }

        if (respectParent)
        {
            docBuilder.addTextOptionToNode("respect_parent","1");
        }
        
        // Each sort writes its properties inside its own sort child, closed before the next; the
        // closeElement after the loop closes sorts.
        for (int i = 0; i < sortCollection.size(); i++)
        {
            WebSortImpl sort = (WebSortImpl) sortCollection.get(i);
            docBuilder.addChild("sort");
            sort.buildBody(docBuilder);
            docBuilder.closeElement();
        }
        
        docBuilder.closeElement();

    }
    
    // maps a sort mode value to its implementation class
    private WebSortImpl createSortObject(int type)
    {
        WebSortImpl sort = null;
        
        // Several mode values share one class, and the sort keeps the mode as its sortType. Type
        // 12 is rejected with UnsupportedOperationException and any other unlisted value with
        // IllegalArgumentException, each logged before the throw.
        switch (type)
        {
            case 1 :
            case 6 : sort = new WebSortImpl(factory, type, this); break;
            case 3 :
            case 7 :  
            case 9 :  
            case 10 :  
            case 11 : sort = new WebDefaultSortImpl(factory, type, this); break;
            case 2 :
            case 8 : sort = new WebFormSortImpl(factory, type, this); break;
            case 4 : sort = new WebMetricSortImpl(factory, type, this); break;
            case 5 : 
                sort = new WebMetricHierarchicalSortImpl(factory, type, this);
                break;  
            case 12 :
                UnsupportedOperationException uoe = new UnsupportedOperationException("SDK does not support sort type " + type);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "createSortObject", "EXCEPTION", uoe);
                throw uoe;
            default:
            	IllegalArgumentException iae = new IllegalArgumentException(type + "is not a valid sort type.");
            	Log.logger.logp(Level.SEVERE, CLASSNAME, "createSortObject", "EXCEPTION", iae);
                throw iae; 
        }
        return sort;
    }
    
    public WebSort add(int sortMode) throws IllegalArgumentException,
			UnsupportedOperationException
    {
        return add(sortMode, -1);
    }    

    /**
     * With sortKey -1 the new sort is appended; otherwise it is inserted in front of the sort
     * holding that key.
     */
    public WebSort add(int sortMode, int sortKey) throws IllegalArgumentException, UnsupportedOperationException
    {
        WebSortImpl sort = null;
        
        try
        {
        	if (Log.logger.isLoggable(Level.FINE))
        	{
        		Log.logger.entering(CLASSNAME, "add", new Object[]{String.valueOf(sortMode), String.valueOf(sortKey)});
        	}
      
	        int index;
	        
	        if(sortKey != -1)
	        {
	        	// A key absent from the map yields null, so the unboxing fails with a
	        	// NullPointerException.
	        	index = ((Integer) keyIndexMap.get(sortKey)).intValue();
	        }
	        else
	        {
	        	index = sortCollection.size();
	        }

	        sort = createSortObject(sortMode);
	        // The new sort always gets the next free key; sortKey only chooses where it goes.
	        sort.setKey(availableKey);
	        
	        // sorts created as WebDefaultSortImpl keep their default direction and subtotals position
	        if (sortMode != 3 &&
	        	sortMode != 10 &&
	        	sortMode != 11 &&
	        	sortMode != 9 &&
	        	sortMode != 7)
	        {
	        	// Each setter also marks this collection modified through setSortsModified.
	        	sort.setAscending(true);
	        	sort.setSubtotalsPosition(4);
	        }
            sort.setPosition(index + 1);
      
	        sortCollection.add(index, sort);
	        keyIndexMap.put(availableKey, index);
	        availableKey++;
	        
	        // update position info. after the new sort been added 
	        if(index != sortCollection.size() - 1)
	        {
		        // Example: with three sorts and sortKey naming the one at index 1, the new sort
		        // goes to index 1 with position 2, and this loop moves the former indexes 1 and 2
		        // to positions 3 and 4 and updates their map entries.
		        for(int i = index + 1; i < sortCollection.size(); i++)
		        {
		        	WebSortImpl updatedSort = (WebSortImpl) sortCollection.get(i);	        
		        	updatedSort.setPosition(i+ 1);
		        	keyIndexMap.put(updatedSort.getKey(), i);
		        	
		        }
	        }
	        modifiedFlag = true;
        }
        finally
        {
        	if (Log.logger.isLoggable(Level.FINE))
        		Log.logger.exiting(CLASSNAME, "add", sort);
        }  
 
        return sort;
    }

    public WebSort get(int index) throws IndexOutOfBoundsException
    {
        WebSort sort = null;
        
        try
        {
        	if (Log.logger.isLoggable(Level.FINE))
        	{
        		Log.logger.entering(CLASSNAME, "get", new Object[]{String.valueOf(index)});    
        	}
        	// Takes a zero-based index, unlike the 1-based positions; the list throws
        	// IndexOutOfBoundsException outside 0 to size - 1.
        	sort = (WebSort) sortCollection.get(index);  
        }
        finally
        {
        	if (Log.logger.isLoggable(Level.FINE))
        		Log.logger.exiting(CLASSNAME, "get", sort);   
        }
        return sort; 
        
    }

    public WebSort getItemByKey(int key) throws IllegalArgumentException
    {
    	
    	WebSort sort = null;

    	try
        {
    		if (Log.logger.isLoggable(Level.FINE))
            {
    			Log.logger.entering(CLASSNAME, "getItemByKey",  new Object[]{String.valueOf(key)});
            }
    		
    		// Resolves key to index through the map; an unknown key fails in the unboxing as in
    		// add.
    		sort = get(((Integer)keyIndexMap.get(key)).intValue());
        	
        }
        finally
        {
        	if (Log.logger.isLoggable(Level.FINE))
            {	
        		Log.logger.exiting(CLASSNAME, "getItemByKey", sort);
            }
        }
    	return sort;  
    }

    public void remove(int index) throws IndexOutOfBoundsException
    {
        // Note: remove(int index) will not throw an IllegalArgumentException
        try
        {
        	if (Log.logger.isLoggable(Level.FINE))
        	{
        		  Log.logger.entering(CLASSNAME, "remove", new Object[]{String.valueOf(index)});            
        	}
        	// The index is zero-based and goes straight to the list removal.
        	removeImpl(index);
        	// removeImpl leaves the modified flag alone; the public remove marks it.
            modifiedFlag = true;
        }
        finally
        {
        	if (Log.logger.isLoggable(Level.FINE))
        	{
        		Log.logger.exiting(CLASSNAME, "remove");
        	}
        }
    	
    }

    /**
     * 	Internal implementation for remove(int); does not set the modified flag.
     * 
     * @param index
     */
    void removeImpl(int index)
    {
    	// Removes the sort from the list and its key from the map, then shifts each later sort
    	// down one position and rewrites its map entry; removing the last sort needs no
    	// renumbering.
    	WebSortImpl sort = (WebSortImpl) sortCollection.remove(index);
    	keyIndexMap.remove(Integer.valueOf(sort.getKey()));
      
        if(index != sortCollection.size())	// the sort is not the last one, update position accordingly.
        {
	        for (int i = index; i < sortCollection.size(); i++)
	        {
	        	WebSortImpl updatedSort = (WebSortImpl) sortCollection.get(i);
	        	updatedSort.setPosition( i + 1);
	        	keyIndexMap.put(updatedSort.getKey(), i);
	        }
        }
    }
    
    public void removeItemByKey(int key)
    	throws IllegalArgumentException
    {
    	try
        {
    		if (Log.logger.isLoggable(Level.FINE))
            {
    			Log.logger.entering(CLASSNAME, "removeItemByKey", 
                		new Object[]{String.valueOf(key)});
            }
        	// Routes through the public remove, so removal by key also sets the modified flag.
        	remove(((Integer)keyIndexMap.get(key)).intValue());
        }
        finally
        {
        	if (Log.logger.isLoggable(Level.FINE))
            {	
        		Log.logger.exiting(CLASSNAME, "removeItemByKey");
            }
        }
    }

    public void clear()
    {
        try
        {
        	if (Log.logger.isLoggable(Level.FINE))
        	{
        		Log.logger.entering(CLASSNAME, "clear");                    
        	}
        	
        	// clearImpl marks the collection as modified when it was not empty
        	clearImpl(true);
        }
        finally
        {
        	if (Log.logger.isLoggable(Level.FINE))
        	{
        		Log.logger.exiting(CLASSNAME, "clear");
        	}
        }

            
    }
    
    /**
     * With isClear false the collection is emptied without marking it modified.
     */
    void clearImpl(boolean isClear)
    {
    	int oldSize = size();
    	reset();
    	
    	// only an explicit clear of a non-empty collection marks it as modified
    	if(oldSize > 0 && isClear) 
    	{
    		modifiedFlag = true;
    	}
    }

    public void move(int fromPosition, int toPosition)
            throws IllegalArgumentException
    {

        try
        {
        	if (Log.logger.isLoggable(Level.FINE))
        	{
        		Log.logger.entering(CLASSNAME, "move", new Object[]{String.valueOf(fromPosition), String.valueOf(toPosition)});
        	}
            
            // Both positions are 1-based and checked before the list changes, so a rejected call
            // leaves the collection untouched.
            if (fromPosition < 1 || fromPosition > sortCollection.size())
            {     
                  IllegalArgumentException iae = new IllegalArgumentException(
                        "fromPosition is out of range, should be greater than 0 and less or equals to the size of collection.");
                  Log.logger.logp(Level.SEVERE, CLASSNAME, "move", "EXCEPTION", iae);
                  throw iae;
            }
            
            if (toPosition < 1 || toPosition > sortCollection.size())
            {
                IllegalArgumentException iae = new IllegalArgumentException(
                        "toPostion is out of range, should be greater than 0 and less or equals to the size of collection.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "move", "EXCEPTION", iae);
                throw iae;
            }

            // Example: in A, B, C, D moving from 1 to 3 removes A and inserts it at index 2,
            // giving B, C, A, D; only indexes 0 to 2 are renumbered, since sorts outside that
            // range keep their positions.
            WebSort sort = (WebSort) sortCollection.remove(fromPosition - 1);
            sortCollection.add(toPosition - 1, sort);

            // update position info.  
            int large = Math.max(toPosition - 1, fromPosition - 1);
            int small = Math.min(toPosition - 1, fromPosition - 1);
            
            WebSortImpl impl;

            for (int x = small; x <= large; x++)
            {
                impl = (WebSortImpl)sortCollection.get(x);
                impl.setPosition(x + 1);
                keyIndexMap.put(impl.getKey(), x);
            }
            modifiedFlag = true;
        }
        finally
        {
        	if (Log.logger.isLoggable(Level.FINE))
        	{
        		Log.logger.exiting(CLASSNAME, "move");
        	}
        }
    }

    public boolean getRespectParent()
    {
        return respectParent;
    }

    public boolean isEmpty()
    {
        boolean empty = sortCollection.isEmpty();
        if(Log.logger.isLoggable(Level.FINE))
        {
        	Log.logger.logp(Level.FINE, CLASSNAME, "isEmpty", "Property value", 
        		String.valueOf(empty));
        }
        return empty;
    }

    public int size()
    {
    	int size = sortCollection.size();
        if(Log.logger.isLoggable(Level.FINE))
        {
        	Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", String.valueOf(size));
        }       
    	return size;
    	
    }

    public boolean containsKey(int key)
    {
    	boolean bContainsKey = false;
    	try
        {
    		if (Log.logger.isLoggable(Level.FINE))
            {
    			Log.logger.entering(CLASSNAME, "containsKey",  new Object[]{String.valueOf(key)});
            }
    		
    		bContainsKey = keyIndexMap.containsKey(key);
        	
        }
        finally
        {
        	if (Log.logger.isLoggable(Level.FINE))
            {	
        		Log.logger.exiting(CLASSNAME, "containsKey", String.valueOf(bContainsKey));
            }
        }
    	return bContainsKey;
    }
    
    public Enumeration elements()
    {
        // Enumerates the sorts in list order.
        return Collections.enumeration(sortCollection);
    }

    void setModified(boolean modified)
    {
    	// Sorts call this through setSortsModified when their own properties change.
    	modifiedFlag = modified;
    }
    
    boolean isModified()
    {
    	return modifiedFlag;
    }
    
    abstract boolean appendDelta(WebXMLBuilder docBuilder, boolean update);
    
    abstract WebObjectInfoImpl getDependentContainer();
    
    abstract WebTemplateMetric getTemplateMetric(WebMetric metric);
    
    /**
     * <code>SortsHandler</code> parses the sorts element into the collection.
     * 
     */ 

    protected class SortsHandler extends AbstractHandler
    {
        WebObjectInfoImpl dependentContainer;
        /**
         * Position read from the current sort's index element; -1 until that element is seen.
         */
        int position = -1;
        
        SortsHandler(SAXSupport parser, WebObjectInfoImpl dependentContainer)
        {
            super(parser);
            this.dependentContainer = dependentContainer;
        }

        protected void doStartElement(String uri, String localName, String rawName,
                Attributes attributes) throws SAXException
        {
            // Each new sort element clears the position left by the previous one.
            if (depth == 1 && "sort".equals(localName))
            {
            	position = -1;
            }
        }

        protected void doEndElement(String uri, String localName, String rawName) throws SAXException
        {

            if (depth == 2 && "index".equals(localName))
            {
                position = Integer.parseInt(getText());
            }
            else if (depth == 2 && "sort_type".equals(localName))
            {
                // The index element must precede sort_type within a sort, and indexes must arrive
                // so that position - 1 lies between 0 and the current size, or the insert below
                // fails.
                int type = Integer.parseInt(getText());

                try
                {
                    WebSortImpl sort = createSortObject(type);

                    sort.setPosition(position);
                    
                    // Registers a BasicSortHandler that reads key, subtotals_position and
                    // is_ascending from the rest of this sort element.
                    sort.handleSortChildren(parser, dependentContainer);

                    sortCollection.add(position - 1, sort);
                                  
                }
                catch (IllegalArgumentException iae){
                	// sorts of an invalid type are skipped
                 }
            }
            else if (depth == 1 && "modified".equals(localName))
            {
            	// Only "1" sets the flag; any other text leaves the false value from reset.
            	if ("1".equals(getText()))
            	   modifiedFlag = true;
            }
            else if (depth == 1 && "respect_parent".equals(localName))
            {
            	// Any text other than "1" turns the option off.
            	respectParent = "1".equals(getText());
            }
            else if (depth == 0)
            {
            	// Depth 0 is the close of the sorts element, so postParse runs once, after every
            	// sort is in the list.
            	postParse();
            }
        }

       
    }
}
