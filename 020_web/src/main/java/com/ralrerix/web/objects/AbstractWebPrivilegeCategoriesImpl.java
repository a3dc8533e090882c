package com.ralrerix.web.objects;

import com.ralrerix.utils.cache.ResourceBundleCache;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.admin.users.WebEditablePrivileges;
import com.ralrerix.web.objects.admin.users.WebPrivilegeCategories;
import com.ralrerix.web.objects.admin.users.WebPrivilegeCategory;
import com.ralrerix.web.objects.admin.users.WebPrivileges;

import java.util.ArrayList;
import java.util.ResourceBundle;

/*
 * Implements WebPrivilegeCategories.
 */
abstract class AbstractWebPrivilegeCategoriesImpl implements WebPrivilegeCategories {

	protected WebObjectsFactory factory;
	protected int[] typeValues;
	protected int[][] privilegesPerType;
	protected ResourceBundle categoryResBundle;
	protected ArrayList categoryList;
	protected WebEditablePrivileges privs;
	protected WebPrivileges fullPrivs;
	protected String[] privilegeTypeNameKeys;
	
	private static final String CLASSNAME = "com.ralrerix.web.objects.AbstractWebPrivilegeCategoriesImpl";
	

	public AbstractWebPrivilegeCategoriesImpl(WebObjectsFactory factory,
			int[] typeValues, int[][] privilegesPerType, 
			String[] privilegeTypeNameKeys, String resourceBundleName) throws WebObjectsException {
		
		this.factory = factory;
		// Index i in typeValues, privilegesPerType and privilegeTypeNameKeys describes the same
		// category. privilegesPerType must be at least as long as typeValues.
		this.typeValues = typeValues;
		this.privilegesPerType = privilegesPerType;
		this.privilegeTypeNameKeys = privilegeTypeNameKeys;
		this.privs = null;
		this.fullPrivs = null;
		
		// Without a bundle name, every category is named "Unknown".
		if (resourceBundleName != null) {
			categoryResBundle = ResourceBundleCache.getBundle(resourceBundleName, 
					this.factory.getIServerSession().getDisplayLocale());
		}
		
	}
	
	/**
	 * Must run before size, get or getItemByType, which read categoryList. Each call rebuilds the
	 * list from scratch.
	 */
	protected void init() throws WebObjectsException {
		
		categoryList = new ArrayList();

		for (int i = 0; i < typeValues.length; i++) {
			String name = "Unknown";

			// A key array that is missing or shorter than typeValues leaves the remaining
			// categories named "Unknown".
			if (categoryResBundle != null && privilegeTypeNameKeys != null && privilegeTypeNameKeys.length > i) {
				try
				{
		            name = categoryResBundle.getString(privilegeTypeNameKeys[i]);
		        }
		        catch (Exception ex)
		        {
		            // Any lookup failure becomes a placeholder name that shows the key, so init
		            // does not fail on one missing string.
		            name = "[String with key '" + privilegeTypeNameKeys[i] + "' was not found]";
		        }
			}

			WebPrivilegeCategoryImpl pro = new WebPrivilegeCategoryImpl(factory,
					this, typeValues[i], privilegesPerType[i], name);

			// The list keeps the order of typeValues, which getItemByType relies on when it maps a
			// type's index to a list entry.
			categoryList.add(pro);
		}

	}
	
    /**
     * Returns the size of the collection.
     *
     * @return the collection size.
     */
	public int size() {
		if ( Log.logger.isLoggable(Level.FINE) )
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", String.valueOf(categoryList.size()) );
		}
		
		return categoryList.size();
	}


	/**
     * Returns a <tt>WebPrivilegeCategory</tt> object by index
     *
     * @param index the index of the element to search for
     *
     * @return the WebPrivilegeCategory 
	 * 
     * @throws IndexOutOfBoundsException if an invalid index is supplied as an argument
	 */
	public WebPrivilegeCategory get(int index) {
		if ( Log.logger.isLoggable(Level.FINE) )
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "get", "ENTRY", String.valueOf(index));
		}
    	
		WebPrivilegeCategory category = null;

		try
		{
			category = (WebPrivilegeCategory)categoryList.get(index);
			
            return ( category );
		}
        finally
        {
        	if ( Log.logger.isLoggable(Level.FINE) )
        	{
        		Log.logger.exiting(CLASSNAME, "get", category);
        	}
        }
	}


    /**
     * Returns a <tt>WebPrivilegeCategory</tt> object based on the category type
     *
     * @param cat_type the category type of the WebPrivilegeCategory to search for
     *
     * @return WebPrivilegeCategory category
     * 
     * @throws IllegalArgumentException if the specified category type is not in the collection
     */
	public WebPrivilegeCategory getItemByType(int cat_type) {
		if ( Log.logger.isLoggable(Level.FINE) )
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getItemByType", "ENTRY",
					String.valueOf(cat_type));
		}

		WebPrivilegeCategory pc = null;

		try {
			for (int i = 0; i < typeValues.length; i++) {
				// Linear scan where the first matching type wins. An absent type throws
				// IllegalArgumentException.
				if (typeValues[i] == cat_type) {
					pc = (WebPrivilegeCategory) categoryList.get(i);
					return (pc);
				}
			}

			throw new IllegalArgumentException(
					"Given category type does not exist in the collection.");
		} 
		finally {
			if ( Log.logger.isLoggable(Level.FINE) )
			{
				Log.logger.exiting(CLASSNAME, "getItemByType", pc);
			}
		}
	}

    /**
     * Returns an array of integer objects containing the primitive value of each of the category types
     * available in the collection
     *
     * @return primitive array of category types for the collection
     */
	public int[] getTypesAvailable() {
    	if ( Log.logger.isLoggable(Level.FINE) )
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getTypesAvailable", "Property value", typeValues);
		}

    	// Returns the internal array, so changing it alters the results of getItemByType.
    	return (typeValues);
	}

    /**
    * Returns the full privileges held by this object.
    */
	WebPrivileges getFullPrivileges() {
		// Null unless a subclass assigns fullPrivs, since the constructor sets it to null.
		return fullPrivs;
	}

    /**
     * Returns the editable privileges of this collection.
     *
     * @return WebEditablePrivileges privs
     */
	abstract WebEditablePrivileges getPrivileges();


}
