package com.ralrerix.web.transform;

/**
 * Base class for the collections of a style catalog (styles, transform definitions, layouts and
 * the like). The items are child elements of one node name, read into instances of one class and
 * kept in order under their names.
 */
public abstract class AbstractStyleCatalogList extends AbstractStyleCatalogElement
{
	public AbstractStyleCatalogList()
	{
		super();
		registerElementList(getListNodeName(), getListClass());
	}

	/**
	 * @return the class the items of this list are read into
	 */
	protected abstract Class getListClass();

	/**
	 * @return the node name of the items of this list
	 */
	protected abstract String getListNodeName();

	/**
	 * @return the number of items
	 */
	public int getCount()
	{
		return getList(getListNodeName()).size();
	}

	/**
	 * @return the item at the position
	 * @throws IndexOutOfBoundsException if there is none
	 */
	public Object get(int index) throws IndexOutOfBoundsException
	{
		return getList(getListNodeName()).get(index);
	}

	/**
	 * @return the item kept under the name, null if none
	 */
	public Object get(String name)
	{
		return getElement(name);
	}

	public boolean containsKey(String name)
	{
		return getElements().containsKey(name);
	}

	/**
	 * Creates an item of the list class named <code>name</code> and adds it to the list.
	 * 
	 * @throws IllegalArgumentException if the name is empty or an item already has it
	 */
	protected AbstractStyleCatalogElement newItem(String name) throws IllegalArgumentException, UnsupportedOperationException
	{
		if (name == null || name.length() == 0)
			throw new IllegalArgumentException("The name of a new " + getListNodeName() + " cannot be empty.");
		if (containsKey(name))
			throw new IllegalArgumentException("A " + getListNodeName() + " named '" + name + "' already exists.");

		AbstractStyleCatalogElement item = (AbstractStyleCatalogElement) newChildInstance(getListNodeName(), getListClass());
		String keyAttribute = getKeyAttribute(item);
		if (keyAttribute != null)
			item.setStrAttribute(keyAttribute, name);
		setElement(name, item);
		return item;
	}

	/**
	 * Adds the item under the name, in place of any item kept under it.
	 */
	protected void put(String name, AbstractStyleCatalogElement item)
	{
		setElement(name, item);
	}

	/**
	 * Removes the item at the position.
	 * 
	 * @throws IndexOutOfBoundsException if there is none
	 */
	public void remove(int index) throws IndexOutOfBoundsException, UnsupportedOperationException
	{
		delete(((AbstractStyleCatalogElement) get(index)).getKey());
	}

	/**
	 * Removes every item.
	 */
	public void clear() throws UnsupportedOperationException
	{
		for (int i = getCount() - 1; i >= 0; i--)
			remove(i);
	}

	/**
	 * Removes the item kept under the name.
	 * 
	 * @throws IllegalArgumentException if there is none
	 */
	public void remove(String name) throws IllegalArgumentException, UnsupportedOperationException
	{
		if (delete(name) == null)
			throw new IllegalArgumentException("No " + getListNodeName() + " named '" + name + "' exists.");
	}
}
