/*
 * Holds the ordered list of log categories for one performance logging configuration. Categories
 * are added by add, which creates each one as a LogCategoryImpl tied to the same owner
 * configuration, so counter changes inside a category are reported to that owner. Callers can read
 * the list by index, by name or through an enumeration, and clear empties it so it can be filled
 * again.
 */
package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.log.Level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * This class holds all categories under performance log node in iserver
 * configuration XML 
 *
 */
class LogCategoriesImpl implements LogCategories {

	/**
	 * Holds LogCategoryImpl objects in insertion order; duplicate names are allowed, and lookup by
	 * name returns the first match.
	 */
	private ArrayList categories;
	/**
	 * Passed to every category created by add so that its counter changes reach this
	 * configuration's changed list.
	 */
	PerformanceLoggingConfigurationImpl ownerConfiguration;
	
	/**
	 * constructor
	 */
	LogCategoriesImpl(PerformanceLoggingConfigurationImpl ownerConfiguration) {
		categories=new ArrayList();
		this.ownerConfiguration= ownerConfiguration;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ralrerix.utils.collections.Iterable#elements()
	 */
	public Enumeration elements() {
		// Enumerates the live list, so calls to add or clear made while enumerating affect what is
		// seen.
		return Collections.enumeration(categories);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrerix.utils.collections.Iterable#get(int)
	 */
	public LogCategory get(int i) {
		if (Log.logger.isLoggable(Level.FINE)) {
		  Log.logger.logp(Level.FINE,"com.ralrerix.web.objects.admin.serverconfig.LogCategoriesImpl","get","ENTRY",String.valueOf(i));
		}
		// An index outside 0 to size()-1 makes ArrayList throw IndexOutOfBoundsException.
		LogCategory rc=(LogCategory)categories.get(i);
		if (Log.logger.isLoggable(Level.FINE)) {
		  Log.logger.logp(Level.FINE,"com.ralrerix.web.objects.admin.serverconfig.LogCategoriesImpl","get","RETURN",rc);
		}
		return rc;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.utils.collections.Iterable#getItemByName(java.lang.String)
	 */
	public LogCategory getItemByName(String s) {
		if (Log.logger.isLoggable(Level.FINE))
		  Log.logger.logp(Level.FINE,"com.ralrerix.web.objects.admin.serverconfig.LogCategoriesImpl","getItemByName","ENTRY",s);

		LogCategory rc=null;
		try
		{
			// Linear scan with s as the receiver of equals, so a null s throws
			// NullPointerException once a category is checked.
			for (int i=0;i<categories.size();i++)
			{
				rc=(LogCategory)categories.get(i);
				if (s.equals(rc.getName())) return rc;
			}
			
			// Reached only when no name matched; with an empty list, s = "cpu" gives the message
			// "Category with name cpu not found".
			IllegalArgumentException ex=new IllegalArgumentException("Category with name "+s+" not found");
			Log.logger.logp(Level.WARNING,"com.ralrerix.web.objects.admin.serverconfig.LogCategoriesImpl","getItemByName","EXCEPTION",ex);
			throw ex;
		}
		finally
		{
		  // On the not-found path rc still holds the last category scanned, or null for an empty
		  // list, so the RETURN entry shows that category rather than a result.
		  if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE,"com.ralrerix.web.objects.admin.serverconfig.LogCategoriesImpl","getItemByName","RETURN",rc);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrerix.utils.collections.Iterable#size()
	 */
	public int size() {
		int rc=categories.size();
		if (Log.logger.isLoggable(Level.FINE))
		  Log.logger.logp(Level.FINE,"com.ralrerix.web.objects.admin.serverconfig.LogCategoriesImpl","size","Property value",String.valueOf(rc));
		return rc;		
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrerix.utils.collections.Iterable#isEmpty()
	 */
	public boolean isEmpty() {
		boolean rc=categories.isEmpty();
		if (Log.logger.isLoggable(Level.FINE))
		  Log.logger.logp(Level.FINE,"com.ralrerix.web.objects.admin.serverconfig.LogCategoriesImpl","isEmpty","Property value",String.valueOf(rc));
		return rc;		
	}

	/**
	 * clear list of categories 
	 */
	void clear() {
		categories.clear();
	}
	
	
	/**
	 * add the category to the collection
	 * @param name name of category
	 * @return created LogCategory object (to support filler)
	 */
	LogCategory add(String name) {
		// The new category starts with no counters; a caller fills it through the returned object,
		// for example add("x") and then calling get(size()-1) returns that same object.
		LogCategoryImpl category=new LogCategoryImpl(ownerConfiguration,name);
		categories.add(category);
		return category;
	}


}
