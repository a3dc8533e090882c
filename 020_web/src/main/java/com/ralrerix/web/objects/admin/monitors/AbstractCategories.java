package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * An abstract class that stubs out some methods in Categories. 
 */
public abstract class AbstractCategories implements Categories
{
	//============================= INTERNALS ===============================
	
	// ===================================
    // DECLARATIONS - 
    // (instance fields)
	// ===================================
	private ArrayList categoryList = new ArrayList(); 

    /**
     * Passed to every logp call so FINE entries name this class. It is a literal, so it must
     * change if the class is renamed or moved.
     */
    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.AbstractCategories";      
    
	// ===================================
    // OPERATIONS - PROTECTED METHODS 
    // (instance methods)
	// ===================================
        
	/**
	 * Protected constructor to prevent direct instantiation.
	 */
	protected AbstractCategories()
	{

	}


	/**
	 * Appends the given Category to the end of the list.
	 * @param item The Category to append to the list.
	 */
	protected void add(Category item)
	{
		// Every read and write locks on the list object itself. The field must keep this one
		// instance for the object's lifetime, or callers would lock different objects.
		synchronized (categoryList) 
		{
			categoryList.add(item);
		}
	}
	
	/**
	 * Removes the Category with the given name from the collection of 
	 * Categories. 
	 * @param categoryName The name of the Category to remove.  Cannot be null.
	 */
	protected void remove(String categoryName) 
	{
		// Only the first Category whose name matches is removed, and later duplicates stay. When
		// nothing matches, the list is unchanged and nothing is reported.
		synchronized (categoryList) 
		{
        	int i;
        	for (i=0; i < categoryList.size(); i++)
        	{
        		// A null name throws NullPointerException here, but only when the list has at
        		// least one entry. On an empty list the call returns quietly.
        		if (categoryName.equals(((Category)categoryList.get(i)).getName()))
        		{
    				categoryList.remove(i);
    				return;
        		}
        	}
		}
	}
		
	/**
	 * Empties our list of Categories.
	 */
	protected void clear()
	{
		synchronized (categoryList) 
		{
			categoryList.clear(); 
		}
	}


	//========================= INTERFACE: Categories ===========================
	
	// ===================================
    // OPERATIONS - PUBLIC METHODS 
    // (instance methods)
	// ===================================
	
	/**
	 * Returns the Category object stored in the given index. 
	 * @param  index  The index position of the Category to return.
	 * @return The Category at the given position.
	 */
	public Category get(int index) 
	{
        Category result = null;
        // The guard skips the String.valueOf call and the log call when FINE is off.
        if ( Log.logger.isLoggable( Level.FINE ) ) 
        {
            Log.logger.logp( Level.FINE, CLASSNAME, "get", 
    					"ENTRY", String.valueOf(index));
        }
		synchronized (categoryList) 
		{
			// An index outside 0..size()-1 throws IndexOutOfBoundsException from the list. The
			// ENTRY line has already been logged, but no value line follows.
			result = (Category)categoryList.get(index);
		}
        
		if ( Log.logger.isLoggable( Level.FINE ) ) 
        {
            Log.logger.logp( Level.FINE, CLASSNAME, "get", 
							"Property value", 
									result);
        }
        return result;
	}

	/**
	 * Returns the total number of Categories in this collection.
	 * @return The number of Categories in the collection.
	 */
	public int size() 
	{
		int result = -1;
		synchronized (categoryList)
		{
			result = categoryList.size();
		}

		if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.logp( Level.FINE, CLASSNAME, "size",
							"Property value",
									String.valueOf(result));
        }
		return result;
	}	


	/**
	 * Returns the item with the given name.  
	 * @param  categoryName The name of the requested Category.  Cannot be null.
	 * @return The Category with the given name.
	 * @throws IllegalArgumentException Thrown if no Category in the collection 
	 * matches the given name.
	 */	
	public Category getItemByName(String categoryName) throws IllegalArgumentException
	{	
        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.logp( Level.FINE, CLASSNAME, "getItemByName",
    					"ENTRY",
    					categoryName);
        }
		Category result = null;
		// The finally block logs RETURN on both exits: the matching Category on success, and null
		// when the name is not found and the exception propagates.
		try 
		{
			synchronized (categoryList) 
			{
				Category c = null;
				int i;
				// The search is linear and case-sensitive. With duplicate names, the
				// earliest-added Category wins.
				for (i=0; i < categoryList.size(); i++)
				{
					c = (Category)categoryList.get(i);
					if (categoryName.equals(c.getName()))
					{
						result = c;
						return result;
					}
				}
				throw new IllegalArgumentException("Item with given name not found in collection."); 
			}
		}
		finally 
		{
	        if ( Log.logger.isLoggable( Level.FINE ) ) 
	        {
	            Log.logger.logp( Level.FINE, CLASSNAME, "getItemByName",
	                    		"RETURN", 
	                    		result);
	        }
		}
	}
	
	/**
	 * Returns true if the collection of elements is empty and false if not.
	 * This function does not throw an error if calling the methods in the collection
	 * throws one.
	 * @return true if the collection is empty.
	 */
	public boolean isEmpty()
	{
		boolean result = false;
		synchronized (categoryList)
		{
			result = categoryList.isEmpty(); 
		}
		if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.logp( Level.FINE, CLASSNAME, "isEmpty",
    						"Property value", 
    								String.valueOf(result));
        }
		return result;
	}
	

	/**
	 * Returns an enumeration of elements in the collection. If this 
	 * function throws an error or reports failure it will not return
	 * an element.
	 * @return An enumeration of the collection.
	 */	
	public Enumeration elements()
	{
		Enumeration result;
		synchronized (categoryList)
		{
			result = Collections.enumeration(categoryList);
		}
		return result;
	}



}
