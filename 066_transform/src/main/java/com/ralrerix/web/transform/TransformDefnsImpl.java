package com.ralrerix.web.transform;

import com.ralrerix.utils.concurrent.ReadWriteLock;

/**
 * TransformDefns defines a collection of TransformDefn and is managing the sets of 
 * transform definitions.  
 * 
 */
public class TransformDefnsImpl extends AbstractStyleCatalogList implements TransformDefns {
	private final static String CLASSNAME = TransformDefnsImpl.class.getName();
	
	//XML mapping constants
	protected static final String NODE_TRANSFORM_DEFNS = "TransformDefns";
	
	/**
	 * Public Default Constructor for JavaBean specification.
	 */
	public TransformDefnsImpl() {
		super();
	}
	
	/**
	 * Package-private constructor.
	 * 
	 * @param lock
	 * @param styleCatalog
	 */
	/*package*/ TransformDefnsImpl(ReadWriteLock lock, StyleCatalog styleCatalog) {
		this();
	}
	
	/**
	 * Returns the TransformDefn instance at the specified position in this collection.
	 *  
	 * @param index - index of the collection item to return
	 * @return the TransformDefn at the given position
	 * @throws IndexOutOfBoundsException if the index is out of range (index < 0 || index >= size).
	 */
	public TransformDefn getTransformDefn(int index) throws IndexOutOfBoundsException {
		return (TransformDefn) get(index);
	}
	
   public TransformDefn getTransformDefn(String name) throws IllegalArgumentException {
   	return (TransformDefn) get(name);
   }
   
	/** 
     * Deletes a TransformDefn from the TransformDefns or style-catalog collection,
     * without forcing the delete.
     * 
     * @param index the index of the object to delete. 
     **/
	public void remove(int index) throws IndexOutOfBoundsException, UnsupportedOperationException {
		remove(index, false);
	}
	
	/** 
	 * Deletes a TransformDefn from the TransformDefns or style-catalog collection.
	 * 
     * @param index the index of the object to delete. 
     * @param forceDelete (true: delete the transformDefn even if it is referred by styles; false: doesn't delete the transformDefn if it is used by styles)
     **/
	public void remove(int index, boolean forceDelete) throws IndexOutOfBoundsException, UnsupportedOperationException {
		// In a catalog, deletion goes through the catalog so it can check which styles refer to
		// this definition; otherwise the entry is removed directly.
		StyleCatalog styleCatalog = getStyleCatalog();
		if (styleCatalog != null) {
			// Resolves the definition by index before deleting; an index out of range throws
			// IndexOutOfBoundsException.
			styleCatalog.deleteTransformDefnFromStyles(getTransformDefn(index), forceDelete);
		} else {
			super.remove(index);
		}
	}
	
	/** 
     * Deletes a TransformDefn from the TransformDefns or style-catalog collection,
     * without forcing the delete.
     * 
     * @param name the name of the object to delete. 
     **/
	public void remove(String name) throws IllegalArgumentException, UnsupportedOperationException {
		remove(name, false);
	}
	
	/** 
	 * Deletes a TransformDefn from the TransformDefns or style-catalog collection.
	 * 
     * @param name the name of the object to delete. 
     * @param forceDelete (true: delete the transformDefn even if it is referred by styles; false: doesn't delete the transformDefn if it is used by styles)
	 */
	public void remove(String name, boolean forceDelete) throws IllegalArgumentException, UnsupportedOperationException {
		StyleCatalog styleCatalog = getStyleCatalog();
		if (styleCatalog != null) {
			// Like the index form, a definition used by styles is left in place unless forceDelete
			// is true.
			styleCatalog.deleteTransformDefnFromStyles(getTransformDefn(name), forceDelete);
		} else {
			super.remove(name);
		}		
	}
	
    public TransformDefn newTransformDefn(String name) throws IllegalArgumentException, UnsupportedOperationException {
  	    return (TransformDefnImpl)newItem(name); 
    }
    
	protected Class getListClass() {
		return TransformDefnImpl.class;
	}

	protected String getListNodeName() {
		return TransformDefnImpl.NODE_TRANSFORM_DEFN;
	}
	
	/**
	 * Adds the given TransformDefn to the collection using its name.
	 * 
	 * @param transformDefn
	 */
	public void addTransformDefn(TransformDefn transformDefn) {
		// Stored under its current name; only TransformDefnImpl instances are accepted.
		put(transformDefn.getName(), (TransformDefnImpl)transformDefn);
	}
}
