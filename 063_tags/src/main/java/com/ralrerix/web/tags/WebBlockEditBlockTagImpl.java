package com.ralrerix.web.tags;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.blocks.BlockTarget;

/**
 * This WebBlockEditBlockTagImpl class is the implementation of the EditBlockTag
 * interface
 */
public class WebBlockEditBlockTagImpl extends WebBlockEditTagImpl {

    private static final long serialVersionUID = -2338415694626507937L;

    private static final String ELEM_NAME_SETPROPERTY = "bEditBlock";

    /**
     * Constructor.
     */
    public WebBlockEditBlockTagImpl() {
        super(ELEM_NAME_SETPROPERTY);
    }

    /**
     * This tag is used to edit Blocks. The class Block is passed to the tag method.
     */
    protected Class getMethodParameterClass() {
        return Block.class;
    }

    /**
     * Get the destination Block that should be edited.
     * 
     * @param target
     *            The BlockTarget to edit.
     * 
     * @return The Block to edit; an empty Block is created for a block property without a value.
     * @throws ArgumentUnresolvedException
     *             if the target is a list or a property that is not a block
     */
    protected Object getEditObject(BlockTarget target) throws ArgumentUnresolvedException {
        // Target types: 2 = list, 3 = block
        if (target.getTargetType() == 2) {
            throw new ArgumentUnresolvedException("bEditBlock target can not be a list.");
        }
        if (target.getTargetType() == 3) {
            return target;
        }
        BlockProperty property = (BlockProperty) (Object) target;
        // Only properties typed "Block" are editable here. An unset one receives a new empty
        // block, so the edit changes the model.
        if ("Block".equals(property.getType())) {
            if (property.getValue() == null) {
                property.setValue(BlockFactory.getInstance().newBlock());
            }
            return property.getValue();
        }
        throw new ArgumentUnresolvedException("bEditBlock target is not a block.");
    }
}
