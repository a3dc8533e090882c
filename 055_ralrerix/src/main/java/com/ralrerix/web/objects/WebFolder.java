package com.ralrerix.web.objects;

import java.util.Enumeration;

/**
 * The WebFolder object represents a folder. The WebFolder 
 * object has the methods to control its children, such as adding an object 
 * to the folder, removing an object from the folder.
 */
public interface WebFolder extends WebObjectInfo {

	/**
	 * Returns the type of the folder.
	 * 
	 * @return the folder type
	 */
	public int getFolderType();
	/**
	 * Binds to the WebFolder's root folder. 
	 * @return the WebFolder's root folder
	 * @throws WebObjectsException
	 */
	public WebFolder getRoot() throws WebObjectsException;
	/**
	 * Gets a count of child objects in this folder.
	 * @return count of repository objects
	 */
	public int getChildCount();	

	/**
	 * Gets the count of child objects including those hidden from this folder's contents.
	 * @return count of repository objects before any were filtered out
	 */
	public int getOriginalChildCount();

	/**
	 * Gets the object types the folder's contents are restricted to; an empty list means no restriction.
	 * @return list of object types
	 */
	public SimpleList getTypeRestrictions();

	/**
	 * Gets the quick search flags this folder was searched with.
	 */
	public int getQuickSearchFlag();

	/**
	 * Whether shortcuts in this folder are replaced by their targets.
	 */
	public boolean getDereferenceShorcuts();
	/**
	 * Gets a count of child folders in this folder
	 * @return count of subfolders
	 */
	public int subFolderCount();
	/**
	 * Returns the number of subfolders loaded in memory.
	 * @return the number of subfolders loaded in memory
	 */
    public int partialSubFolderCount();
	/**
	 * Searches the WebFolder's children for objects of one of the passed-in 
	 * object types.
	 *
	 * @param objectTypes an int array containing object types for the 
	 * search (see the <code>objectTypes</code> method)
	 */
	public WebFolder findTypedObjects(int[] objectTypes);
	/**
	 * Gets a SimpleList with the object types found in this folder.
	 *
	 * @return a SimpleList containing the object types
	 */
	public SimpleList objectTypes();
	/**
	 * Gets the index to the starting folder entry.
	 *
	 * @return the index to the starting folder entry
	 */
	public int getBlockBegin();
	/**
	 * Sets the index to the starting folder entry.
	 *
	 * @param blockBegin the index to the starting folder entry
	 */
	public void setBlockBegin(int blockBegin);
	/**
	 * Gets the number of folder entries that this WebFolder represents.
	 *
	 * @return the count of entries
	 */
	public int getBlockCount();
	/**
	 * Sets the number of folder entries that this WebFolder represents.
	 *
	 * @param blockCount the count of entries
	 */
	public void setBlockCount(int blockCount);
	/**
	 * Gets the number of levels of subfolders that this folder contains.
	 *
	 * @return the number of levels of subfolders
	 */
	public int getLevel();
	/**
	 * Sets the number of levels of subfolders that this folder contains.
	 *
	 * @param level the number of levels of subfolders
	 */
	public void setLevel(int level);
	
	/**
	 * Is this folder read-only?
	 */
	public boolean isReadOnly();

	/**
	 * Adds a WebObjectInfo to the WebFolder. The object's ID property must 
	 * contain the ID of an existing object.
	 * <p>
	 * This method returns the index of the newly added WebObjectInfo.
	 * </p>
	 *
	 * @param objInfoToAdd the WebObjectInfo object to add
	 * @return int <code>index</code>
	 * @exception UnsupportedOperationException if the object can't be added
	 * @exception IllegalArgumentException if the object type is not supported
	 * @see com.ralrerix.web.objects.WebFolder#remove(int)
	 * @see com.ralrerix.web.objects.WebFolder#clear
	 */
	public int add(WebObjectInfo objInfoToAdd)
		throws UnsupportedOperationException, IllegalArgumentException;
	/**
	 * Adds a WebObjectInfo to the WebFolder at the index provided.
	 * This method returns the index of the newly added object.
	 *
	 * @param info WebObjectInfo to be added to this folder
	 * @param index position where info object should be inserted in this folder
	 * @return added item index inside this folder
	 * @exception UnsupportedOperationException if the object can't be added
	 * @exception IllegalArgumentException if the object type is not supported
	 * @see com.ralrerix.web.objects.WebFolder#clear
	 */
	public int add(WebObjectInfo info, int index) throws UnsupportedOperationException,IllegalArgumentException;
	
	/**
	 * Adds the WebObjectInfo object before the WebObjectInfo passed in.
	 * This method returns the index of the newly added object.
	 *
	 * @param info WebObjectInfo item to be added to this folder
	 * @param beforeInfo item that marks the position where this operation should add the item
	 * @return added item index inside this folder
	 * @exception UnsupportedOperationException if the object can't be added
	 * @exception IllegalArgumentException if the object type is not supported
	 * @see com.ralrerix.web.objects.WebFolder#clear
	 */
	public int add(WebObjectInfo info, WebObjectInfo beforeInfo) throws UnsupportedOperationException, IllegalArgumentException;

	/**
	 * Returns the child of this folder associated with the index specified.
	 * 
	 * @param index position of child to be returned
	 * @return the <code>WebObjectInfo</code> instance
	 * @exception java.lang.IndexOutOfBoundsException if <code>index</code> is invalid
	 * @see com.ralrerix.web.objects.WebFolder#getItemByKey(int)
	 */
	public WebObjectInfo get(int index) throws IndexOutOfBoundsException;

	/**
	 * Returns the child of this folder associated with the object key specified.
	 * @param key internal object identifier of search target
	 * @return item associated to the given key
	 * @exception IllegalArgumentException if the <code>key</code> does not exist
	 * @see com.ralrerix.web.objects.WebFolder#get(int)
	 */
	public WebObjectInfo getItemByKey(int key) throws IllegalArgumentException;

	/**
	 * Removes the child at the specified index from this folder.
	 * @param index position of the item to be removed
	 * @exception UnsupportedOperationException if folder is read-only
	 * @exception java.lang.IndexOutOfBoundsException if <code>index</code> is invalid
	 * @see com.ralrerix.web.objects.WebFolder#remove(WebObjectInfo)
	 */
	public void remove(int index)throws UnsupportedOperationException, IndexOutOfBoundsException;

	/**
	 * Removes the child associated with the key specified from this folder.
	 * @param key internal object identifier of the item to be removed
	 * @exception UnsupportedOperationException if folder is read-only
	 * @exception IllegalArgumentException if the <code>key</code> does not exist
	 * @see com.ralrerix.web.objects.WebFolder#remove(WebObjectInfo)
	 */
	public void removeItemByKey(int key)throws UnsupportedOperationException, IllegalArgumentException;
	
	/**
	 * Removes the <code>WebObjectInfo</code> object from the WebFolder.
	 * @param removed object to be removed from this folder
	 * @exception UnsupportedOperationException if folder is read-only
	 * @exception IllegalArgumentException if the given item does not exist
	 */
   public void remove(WebObjectInfo removed) throws UnsupportedOperationException, IllegalArgumentException;
 
	/**
	 * Clears all children from the WebFolder.
	 * @exception UnsupportedOperationException if folder is read-only
	 */
	public void clear() throws UnsupportedOperationException;
/**
 * Returns true if this folder contains no elements.
 * @return true if this collection contains no elements.
 */
public boolean isEmpty() ;


	/**
	 * Returns the number of children
	 * 
	 * @return int <code>size</code>
	 */
	public int size()	;
	/**
	 * Signals if the item associated to the given key exists.
	 * @param key internal object identifier of search target
	 * @return true if item exists, False otherwise
	 */
	public boolean containsKey(int key);
	/**
	 * Signals if the given item exists.
	 * @param info the object to be searched into this folder
	 * @return true if item exists, False otherwise
	 */
	public boolean contains(WebObjectInfo info);
	/**
	 * Returns the key of the given item.
	 * @param info the object to be searched into this folder
	 * @return int <code>key</code>
	 * @exception IllegalArgumentException if the given item does not exist
	 */
	public int keyOf(WebObjectInfo info) throws IllegalArgumentException;
	
	/**
	 * Returns this folder children in a enumerated data format
	 * @return Enumeration built with this folder children
	 */
	public Enumeration elements();

	/**
	 * Returns this folder children as display units
	 * @return WebDisplayUnits holding this folder children
	 */
	public WebDisplayUnits getChildUnits() throws WebObjectsException;
	
	/**	 
	 * Verifies if this folder is a top/root folder of the storage.
	 * @return true only if this WebFolder represents a top/root folder of the storage
	 * @throws WebObjectsException 
	 */
    public boolean isRoot() throws WebObjectsException;
    
    /**
     * Tests if this folder is of the named folder type represented by the given subtype flag.
     */
    public boolean isNamedFolder(int subtype) throws WebObjectsException;
		
	/**
	 * Gets this WebFolder style.
	 * @return an int for the WebFolder style
	 */
	public int getStyle();

	/**
	 * Sets this WebFolder style.
	 * @param style this WebFolder style
	 */
	public void setStyle(int style);

	/**
	 * Tells whether the objects of this folder can't be scheduled.
	 * @return true when the server marked the folder contents as not schedulable
	 */
	public boolean isNonSchedulable();

	/**
	 * Sets the filter the items of this folder must pass; null accepts every item.
	 * @param filter the filter of the folder items
	 */
	public void setFilter(WebObjectFilter filter);

	/**
	 * Returns the filter the items of this folder must pass, or null when there is none.
	 * @return the filter of the folder items
	 */
	public WebObjectFilter getFilter();

	/**
	 * Removes the shortcuts whose target type is not one of the given types; other items stay.
	 * @param types the object types the shortcut targets may have
	 */
	public void filterShortcuts(int[] types);

	/**
	 * Removes the dossiers (documents whose default view mode is the dossier mode), and the
	 * shortcuts to them, from the items of this folder.
	 */
	public void filterDossierObjects();

	/**
	 * Removes the items the user of the bean's session may not see.
	 * @param folderBean the bean whose session decides the user privileges
	 * @param checkShortcutTargets whether a shortcut is also removed when its target may not be seen
	 */
	public void checkObjectVisibility(com.ralrerix.web.beans.FolderBean folderBean, boolean checkShortcutTargets);

}
