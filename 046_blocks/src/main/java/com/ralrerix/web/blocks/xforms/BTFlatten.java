package com.ralrerix.web.blocks.xforms;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockListElement;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.blocks.BlockTarget;

import java.util.StringTokenizer;

/**
 * <p>Flattens a complex property into a simpler one if possible. For example, a Block with a single 
 * property of type String will be flattened into a simple property of type String. Empty blocks and
 * list elements are removed.</p>
 */
class BTFlatten implements BlockTransform {
	/**
	 * Initialize the Block Transform using the provided token stream. This transform takes
	 * no arguments.
	 * 
	 * @param initScript
	 */
	public void initialize(StringTokenizer initScript) {
		// intentionally empty, nothing needed
	}
    
    /**
     * Execute a block transformation.
     * 
     * @param btc Transform context
     * @throws BlockTransformExecutionFailure failed to execute transformation
     */
    public void execute(BlockTransformContext btc) throws BlockTransformExecutionFailure {
    	BlockTarget root = btc.getTarget();
    	if(root==null) {
    		return;
    	}
    	// Target type 1 is handled as a property, 2 as a list and 3 as a block; any other type
    	// leaves the target untouched.
    	switch(root.getTargetType()) {
    	case 1:
    		// property instance itself has a name
    		flattenProperty(btc, (BlockProperty)root, null);
    		break;
    	case 2:
    		// list is a target that has no proper name in the blocksys world. By necessity
    		// we are going to have to call it "List"
    		flattenList(btc, "List", (BlockList)root);
    		break;
    	case 3:
    		// blocks have no names, so we are going to give it a generic 'Block' name
    		flattenBlock(btc, "Block", (Block)root);
    		break;
    	}
    }
    
    private TypeValuePair flattenList(BlockTransformContext btc, String type, BlockList lst) {
    	if(lst == null) {
    		return null;
    	}
    	// manipulating the contents of the current list - do it in reverse
    	for(int i=lst.size()-1; i>=0; i--) {
    		BlockListElement blkElem = lst.get(i);
    		TypeValuePair curr;
    		if(blkElem instanceof Block) {
    			curr = flattenBlock(btc, type, (Block)blkElem);
    		} else if(blkElem instanceof BlockList) {
    			curr = flattenList(btc, type, (BlockList)blkElem);
    		} else {
    			// A list may hold only Blocks or nested lists; any other entry stops the whole
    			// transform.
    			throw new IllegalStateException("List contains neither a Block or BlockList: " + blkElem);
    		}
    		if(curr == null || curr.value==null) {
    			// no non-empty value flattened in the current list element, remove list element entirely
    			lst.remove(i);
    		}
    	}
    	// An empty list, whether it arrived empty or every entry was removed, returns null so the
    	// caller drops it.
    	if(lst.size()==0) {
    		// whatever the input and translation, the result of processing is ending up with an empty
    		// list which will be removed. We indicate such using null return value.
    		return null;
    	}
    	return new TypeValuePair(type, lst);
    }
    
    private TypeValuePair flattenBlock(BlockTransformContext btc, String type, Block blk) {
    	if(blk == null) {
    		return null;
    	}
    	BlockProperty unique = null;
    	int nonEmptyChildren = 0;
    	for(int i=0, children=blk.getPropertySize(); i<children; i++) {
    		BlockProperty curr = blk.getPropertyByIndex(i);
    		// Properties that are already null are neither flattened nor counted.
    		if(curr.getValue()==null) {
    			// quickly skip over empty properties -of course we don't touch these
    			continue;
    		}
    		TypeValuePair newValue = flattenProperty(btc, curr, blk);
    		if(newValue!=null && newValue.value!=null) {
    			// child is not empty after flattening - count it and remember it
    			nonEmptyChildren++;
    			// Remembers the last non-empty child; it is used only when exactly one was found.
    			unique = curr;
    		}
    	}
    	if(nonEmptyChildren==0) {
    		// we contain no child properties with something inside - flatten to null to let ourselves be flattened
    		return null;
    	} else if(nonEmptyChildren==1) {
    		// the unique property contains ourselves -rise its value and type to our own
    		return new TypeValuePair(unique.getType(), unique.getValue());
    	}
    	// we cannot be flattened, just return the value of ourselves - our children have flattened themselves.
    	return new TypeValuePair(type, blk);
    }
    
    private TypeValuePair flattenProperty(BlockTransformContext btc, BlockProperty prop, Block parent) {
    	if(prop == null) {
    		return null;
    	}
    	// Scalar properties are returned as they are and never changed.
    	if(prop.isScalarType()) {
    		return new TypeValuePair(prop.getType(), prop.getValue());
    	}
    	
    	TypeValuePair tvp = null;
    	if("Block".equals(prop.getType())) {
        	Block blk = (Block)prop.getValue();
        	tvp = flattenBlock(btc, prop.getType(), blk);
    	} else if ("List".equals(prop.getType())) {
    		BlockList lst = (BlockList)prop.getValue();
    		tvp = flattenList(btc, prop.getType(), lst);
    	} else {
    		// this is not acceptable - the property has a type which is not scalar but no known value that could cause it
    		throw new IllegalStateException("Unexpected type for block property '" + prop.getName() + 
    				"': " + prop.getType());
    	}
    	// Writes the flattened result back onto the property, so the tree is changed in place
    	// while it is walked.
    	assignPropertyValue(tvp, prop);
    	return tvp;
    }
    
    private void assignPropertyValue(TypeValuePair tvp, BlockProperty prop) {
    	if(tvp==null || tvp.value==null) {
    		// this property flattened to empty - signal for empty
    		prop.setValue(null);
    	} else {
    		// same type: set the value only, else change both type and value
    		if(tvp.type.equals(prop.getType())) {
    			prop.setValue(tvp.value);
    		} else {
    			prop.modifyTypeValue(tvp.type, tvp.value);
    		}
    	}
    }
    
    /**
     * Simple bean-like structure for handling a 'flattened' property value object
     */
    private static class TypeValuePair {
    	String type;
    	Object value;
    	
    	TypeValuePair(String type, Object value) {
    		this.type = type;
    		this.value = value;
    	}
    }
}
