package com.ralrerix.web.objects;

import java.util.Enumeration;

/**
 * Ordered collection of WebElement, reachable by index, by int key or by element ID. Keys and
 * display names need not be unique, so only the index names exactly one element.
 */
public interface WebElements  {

	/**
	 * use the getItemByX methods to retrieve WebElement
	 */
	public WebElement add(String elementID) throws IllegalArgumentException, UnsupportedOperationException;

	/**
	 * @param elementKey is a String, usually used by the client for this element. 
	 * not neccessarily unique, like a short URL name, or a bookmark identifier
	 */
	public WebElement add(String elementID, String elementKey) throws IllegalArgumentException, UnsupportedOperationException;

	/**
	 * @param elementDisplayName the name that the end user will see.  not neccessarily unique
	 */
	public WebElement add(String elementID, String elementKey, String elementDisplayName) throws IllegalArgumentException, UnsupportedOperationException;
	
	/**
	 * Valid indexes run from 0 to size() - 1; WebElementsObjectNodeImpl walks the collection in
	 * exactly that range.
	 */
	public WebElement get(int collectionIndex) throws IndexOutOfBoundsException;
	/**
	 * @param elementKey the key of the element, usually used by the client for this element. 
	 * not neccessarily unique, like a short URL name, or a bookmark identifier
	 */
	public WebElement getItemByKey(int elementKey) throws IllegalArgumentException;
	
	/**
	 * Mutators may throw UnsupportedOperationException when the collection does not allow changes,
	 * so callers that edit must be ready for it.
	 */
	public void remove(int collectionIndex) throws UnsupportedOperationException, IndexOutOfBoundsException;

	/**
	 * @param elementKey the key of the element, usually used by the client for this element. not
	 * neccesarily unique, 
	 */
	public void removeItemByKey(int elementKey) throws UnsupportedOperationException, IllegalArgumentException;
	public void remove(WebElement element) throws UnsupportedOperationException, IllegalArgumentException;
	public void removeItemByID(String elementID) throws UnsupportedOperationException, IllegalArgumentException;
	public void clear() throws UnsupportedOperationException;
	public boolean isEmpty();
	public int size();

	/**
	 * @param elementKey the key of the element, usually used by the client for this element. not
	 * neccesarily unique, 
	 */
	public boolean containsKey(int elementKey);
	/**
	 * Since keys need not be unique, the key returned here may be shared by other elements.
	 */
	public int keyOf(WebElement element) throws IllegalArgumentException;
	public Enumeration elements();

	/**
	 * In case of a TREE, the unit's own children are not counted. Call the getXXXUnitChildUnits methods
	 * to get to the units underneath. The number of units at the first level of children has to
	 * be retrieved by calling getChild(WebDisplayUnits.ALL)  
	 */
	public int getChildCount();
	public boolean returnedAllAvailableData();
	public WebDisplayUnits getChildUnits() throws WebObjectsException;
	public WebElements createClone();
	 //NOT TO BE PUBLISHED
	public void buildShortXML(WebXMLBuilder xml_bldr);
	/**
	 * The source object whose elements these are. getSource may return null, and callers in this
	 * package check for that before use.
	 */
	public void setSource(WebObjectInfo newElementSource);
	public WebObjectInfo getSource();
}
