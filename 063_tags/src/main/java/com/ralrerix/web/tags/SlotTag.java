package com.ralrerix.web.tags;

/**
 * <code>SlotTag</code> is the definition of <code>SlotTag</code>'s tag.
 * 
 */
public interface SlotTag extends DynamicTag {
	
	/**
	 * Element name used by the layout parser for this tag.
	 */
	static final String TAG_NAME_SLOT = "slot"; //$NON-NLS-1$
	
	/**
	 * The slot name is read from the "name" attribute.
	 */
	static final String ATTR_NAME_NAME = "name"; //$NON-NLS-1$
	 
	/**
	 * Gets slot name of this slot tag.
	 * 
	 * @return The slot name.
	 */
	String getSlotName();
	
	/**
	 * Sets slot name of this slot tag.
	 * 
	 * @param name
	 *            The name of the slot tag.
	 */
	void setSlotName(String name) throws UnmodifiableException;
}
