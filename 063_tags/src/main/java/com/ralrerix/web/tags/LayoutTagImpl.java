/*
 * Holds a layout tag's version attribute, its source, parser and location, and a map of the slot
 * tags it defines, keyed by slot name. ReplaceTagImpl.replaceSlot finds slots through getSlotTag.
 * Sealing walks the whole child tree and seals every tag except slot tags, so a slot tag stays
 * unsealed while the tags around and inside it are sealed. The version field changes only through
 * setAttribute, so setVersion and a generic "version" attribute stay in step.
 */
package com.ralrerix.web.tags;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.transform.LayoutParser;
import com.ralrerix.web.transform.LayoutSource;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * LayoutTagImpl is the implementation of {@link LayoutTag}.
 * 
 */
class LayoutTagImpl extends TagImpl implements LayoutTag {
    private static final String CLASS_NAME = "com.ralrerix.web.tags.LayoutTagImpl"; //$NON-NLS-1$
    
	private String version;
	private LayoutSource layoutSource;
	private LayoutParser layoutParser;
	private String layoutLocation;
	
    /**
     * Maps each slot name to its SlotTag. It is filled only by addSlotTag, and a name can hold at
     * most one slot.
     */
    private Map/*<String slotName, SlotTag slotTag>*/ _slotTagsCollection = new HashMap();
	
	LayoutTagImpl() {
		super("layout"); //$NON-NLS-1$
		setDynamicInternal(true);
	}

	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) throws UnmodifiableException {
		setAttribute("version", version); //$NON-NLS-1$
	}
	
	public LayoutSource getLayoutSource() {
		return layoutSource;
	}
	
	public void setLayoutSource(LayoutSource source) throws UnmodifiableException {
		checkModifiable();
		this.layoutSource = source;
	}
	
	public LayoutParser getLayoutParser() {
		return layoutParser;
	}
	
	public void setLayoutParser(LayoutParser parser) throws UnmodifiableException {
		checkModifiable();
		this.layoutParser = parser;
	}

	public String getLayoutLocation() {
		return layoutLocation;
	}

	public void setLayoutLocation(String layoutLocation) throws UnmodifiableException {
		checkModifiable();
		this.layoutLocation = layoutLocation;
	}
	
	/**
	 * Seals the layout and, recursively, all of its child tags except slot tags.
	 * 
	 */
	public void setSealed() {
		// The layout itself is sealed first. Then each Tag child is walked. Children that are not
		// Tag objects, such as text, are skipped.
		super.setSealed();
	   
		for (int i = 0; i < getChildrenCollection().size(); i++) {
			Object child = getChildrenCollection().get(i);
	 
			if (child instanceof Tag) {
			    Tag tag = (Tag)child;
		    	setSealedRecursive(tag);
		    }
        }
	}
    
	public void setAttribute(String name, String value) throws UnmodifiableException {
		super.setAttribute(name, value);
		
		// Lower-casing and interning let the == test below match the interned literal. For
		// example, "Version" and "VERSION" both set the field. The superclass call runs first, so
		// if it throws UnmodifiableException the field keeps its old value.
		name = name.toLowerCase(Locale.getDefault()).intern();
		
		if ("version" == name) { //$NON-NLS-1$
			this.version = value;
		}
	}
	
    public void addSlotTag(SlotTag slotTag) throws IllegalArgumentException {
        // put runs before the duplicate check. On a repeated name, the map already holds the new
        // slot tag when the exception is thrown.
        if (_slotTagsCollection.put(slotTag.getSlotName(), slotTag) != null) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "addSlotTag", 
                    "SlotTag with name '" + //$NON-NLS-1$
                    slotTag.getSlotName() + 
                    "' has already been defined in the layout"  //$NON-NLS-1$
                    );
            throw new IllegalArgumentException("SlotTag with name '" +  //$NON-NLS-1$
                    slotTag.getSlotName() + 
                    "' has already been defined in the layout"  //$NON-NLS-1$
                    );
        }
    }

    public SlotTag getSlotTag(String slotName) {
        SlotTag slotTag = (SlotTag)_slotTagsCollection.get(slotName);
        return slotTag;
    }
    
	/**
	 * A SlotTag is not sealed itself, but its children are still visited and sealed.
	 */
	private void setSealedRecursive(Tag tag) {
	    if (!(tag instanceof SlotTag)) {
	        tag.setSealed();
	    }

		Enumeration childrenEnum = tag.getChildren();
		while (childrenEnum.hasMoreElements()) {
		    Object child = childrenEnum.nextElement();
	 
		    if (child instanceof Tag) {
			    Tag childTag = (Tag)child;
			    setSealedRecursive(childTag);
			}
		}
	}
}
