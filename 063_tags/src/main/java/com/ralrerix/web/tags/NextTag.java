package com.ralrerix.web.tags;

/**
 * This class defines the next tag.
 * 
 * In <code>NextTag</code>, the first element in the {@link java.util.List} named
 * <code>name</code> of the {@link ListTag} that contains this tag will
 * be removed, and the <code>ListTag</code> will pick up the new first
 * element in the <code>List</code> to get the internal variables to be
 * used in inner tags.
 * 
 */
public interface NextTag extends Tag {
	
	/**
	 * Element name used by the layout parser for this tag.
	 */
	static final String TAG_NAME_NEXT = "next"; //$NON-NLS-1$
	
	/**
	 * Attribute naming the list to advance; it must match the id of an enclosing ListTag.
	 */
	static final String ATTR_NAME_LIST_NAME = "list"; //$NON-NLS-1$

	/**
	 * Returns the name of the list this tag advances.
	 * 
	 * @return The name of the list.
	 */
	public String getListName();
	
	/**
	 * Sets the name of the list this tag advances.
	 * 
	 * @param name the name of the list.
	 * @throws UnmodifiableException
	 *             if the whole document is sealed.
	 */
	public void setListName(String name) throws UnmodifiableException;
}
