package com.ralrerix.web.tags;

/**
 * This class defines the list tag.
 * 
 * In <code>ListTag</code>, all the containing <code>Tag</code>s will be
 * rendered repeatedly by the number of items in the list fetched by
 * the method specified by <code>setMethod</code> of its parent
 * {@link DynamicTag}.
 * 
 */
public interface ListTag extends DynamicTag {
	
	/**
	 * Element name used by the layout parser for this tag.
	 */
	static final String TAG_NAME_LIST = "list"; //$NON-NLS-1$

	/**
	 * The list name is read from the "id" attribute, while NextTag refers to it through its "list"
	 * attribute.
	 */
	static final String ATTR_NAME_LIST_NAME = "id"; //$NON-NLS-1$

	/**
	 * Returns the name of the list, which is used by {@link NextTag}s.
	 * 
	 * @return The name of the list.
	 */
	public String getListName();
	
	/**
	 * Sets the name of the list, which is used by {@link NextTag}s.
	 * 
	 * @param name
	 *            The name of the list.
	 * @throws UnmodifiableException
	 *             if the whole document is sealed.
	 */
	public void setListName(String name) throws UnmodifiableException;
}
