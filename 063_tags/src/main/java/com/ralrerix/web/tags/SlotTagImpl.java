package com.ralrerix.web.tags;

/**
 * SlotTagImpl is the implementation of {@link SlotTag}.
 * 
 */
public class SlotTagImpl extends DynamicTagImpl implements SlotTag {

	private String _name;

	public SlotTagImpl() {
		super(TAG_NAME_SLOT);
		// Defaults to an empty name rather than null.
		_name = ""; //$NON-NLS-1$
	}

	public String getSlotName() {
		return _name;
	}

	public void setSlotName(String name) {
		_name = name;
	}

}
