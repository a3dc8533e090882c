/*
 * Holds a slot name, which defaults to the empty string. replaceSlot looks up the layout's slot
 * tag with that name and passes this tag to SlotTag.replaceContent. An unknown name is logged at
 * SEVERE and raises IllegalArgumentException naming the layout's location.
 */
package com.ralrerix.web.tags;

import com.ralrerix.utils.log.Level;

/**
 * ReplaceTagImpl is the implement of {@link ReplaceTag}.
 * 
 */
public class ReplaceTagImpl extends DynamicTagImpl implements ReplaceTag {

	private final static String CLASS_NAME = "com.ralrerix.web.tags.ReplaceTagImpl";  //$NON-NLS-1$
	
	private String _slotName;
	
	public ReplaceTagImpl() {
		super(TAG_NAME_REPLACE);
		_slotName = ""; //$NON-NLS-1$
	}
	
	public String getSlotName() {
		return _slotName;
	}
	
	public void setSlotName(String name) {
		_slotName = name;
	}

    public void replaceSlot(LayoutTag layoutTag) {
        // The lookup uses the exact stored name. Until setSlotName is called, that name is "".
        SlotTag slot = layoutTag.getSlotTag(_slotName);
        if (slot != null) {
            slot.replaceContent(this);
        }
        else {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "replaceSlot", 
                    "Cannot replace slot with name '" +   //$NON-NLS-1$
                    _slotName + 
                    "', it is not found in the layout (" + layoutTag.getLayoutLocation() + ") slots collection."); //$NON-NLS-1$ //$NON-NLS-2$
            throw new IllegalArgumentException("Cannot replace slot with name '" +   //$NON-NLS-1$
                    _slotName + 
                    "', it is not found in the layout (" + layoutTag.getLayoutLocation() + ") slots collection."); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
