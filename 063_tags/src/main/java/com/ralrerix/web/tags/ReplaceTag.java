package com.ralrerix.web.tags;

/**
 * This class defines the replace tag.
 * 
 * In <code>ReplaceTag</code>, all the containing <code>Tag</code>s will
 * be used to replace the <code>SlotTag</code> with the same slot name defined
 * in the <code>LayoutTag</code>.
 * 
 */

public interface ReplaceTag extends DynamicTag {
	
	/**
	 * Element name used by the layout parser for this tag.
	 */
	static final String TAG_NAME_REPLACE = "replace"; //$NON-NLS-1$
	
	/**
	 * The slot name is read from the "slot" attribute.
	 */
	static final String ATTR_NAME_SLOT_NAME = "slot"; //$NON-NLS-1$

	/**
	 * Gets slot name of this replace tag.
	 * 
	 * @return the slot name.
	 */
	public String getSlotName();
	
	/**
	 * Sets slot name to this replace tag.
	 * @param slotName the slot name.
	 * @throws UnmodifiableException 
	 */
	public void setSlotName(String slotName) throws UnmodifiableException;
	
	
	/**
	 * Will use the current replace tag to replace the slot tag with the same name
	 * in the <code>LayoutTag</code>.
	 * 
	 * @param layoutTag the <code>LayoutTag</code> which defines the slots to be 
	 *            replaced by the <code>ReplaceTag</code>.
	 */
	 public void replaceSlot(LayoutTag layoutTag);
}
