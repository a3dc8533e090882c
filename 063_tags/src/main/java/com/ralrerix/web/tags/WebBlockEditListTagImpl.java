/*
 * Supplies the object a bEditList tag passes to its edit method as the first argument. A
 * block-list target is passed through as is. A property of type "List" yields its value, and an
 * empty list is created and stored first if the value is unset. A block target or a non-list
 * property raises ArgumentUnresolvedException.
 */
package com.ralrerix.web.tags;

import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.blocks.BlockTarget;

public class WebBlockEditListTagImpl extends  WebBlockEditTagImpl {

	/**
	 * Serialization ID.
	 */
	private static final long serialVersionUID = -2338415694626507937L;
	private static final String ELEM_NAME_SETPROPERTY = "bEditList";
	
	public WebBlockEditListTagImpl() {
		super(ELEM_NAME_SETPROPERTY);
	}
	public WebBlockEditListTagImpl(String elemName) {
		super(elemName);
	}
	@Override
	protected Object getEditObject(BlockTarget target) throws ArgumentUnresolvedException{
		// target types: 1 = property, 2 = block list, 3 = block
		if(target.getTargetType() == 3){
			throw new ArgumentUnresolvedException("bEditList target can not be a block.");
			
		}
		else if(target.getTargetType() == 2 ){
			
			return target; 
			
		
		}
		else{
			BlockProperty prop = (BlockProperty)target;
			
			if("List".equals(prop.getType()))
			{
				Object listObj = prop.getValue();
				
				if(listObj==null)
				{
					listObj = BlockFactory.getInstance().newBlockList();
					// Storing the new list back means the invoked method's edits stay on the
					// property rather than on a list that is dropped.
					prop.setValue(listObj);
				}
				return listObj;
			}
			else{
				throw new ArgumentUnresolvedException("bEditList target is not a list.");
			}
		}
		
	}

	@Override
	protected Class getMethodParameterClass() {
		
		// Must agree with what getEditObject returns, because the base class puts this type in
		// parameter slot 0 for method lookup.
		return BlockList.class;
	}

}
