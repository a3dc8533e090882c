package com.ralrerix.web.tags;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockListElement;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.blocks.BlockTarget;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A concrete implementation of a buildable tag
 *
 */
public class WebBlockTagImpl extends TagImpl {
    /**
	 * Serialization Version ID.
	 */
	private static final long serialVersionUID = -1053435297238893833L;

	private static final String CLASS_NAME = WebBlockTagImpl.class.getName();

    /**
     * the class constructor.
     */
    public WebBlockTagImpl() {
        // A block tag must be closed, since doEndTag attaches the finished block to its parent.
        this.setIsClosedRequired(true);
    }

    /**
     * Renders the open tag.
     */    
    @Override
    public void renderOpenTag(MarkupOutput output, LayoutContext context) 
    throws MalformedMethodException {
        // no-op, necessary pieces have already been done in doStartTag();
    }
    
    /**
     * Does the starting processing of the tag. It does not do any rendering.
     * The rendering is done in the render method
     *
     * @param context Used to store the intermediary information when rendering
     *            tags.
     */
    @Override
    public void doStartTag(LayoutContext context) {
        String blockName = this.getAttribute("name");

        BlockFactory factory = BlockFactory.getInstance();
        
        Block block;
        
        try {
            if (blockName == null || blockName.equals("")) {
                // An unnamed tag builds an anonymous block; a named one uses the block context's
                // mode when it is non-empty.
                block = factory.newBlock();
            } else {
                String mode = context.getBlockContext().getMode();
                if (mode == null || mode.equals("")) {
                    block = factory.newBlock(blockName);
                } else {
                    block = factory.newBlock(blockName, context.getBlockContext().getMode());
                }
            }

            // optional list element settings
            String listElementKey = getAttribute("listElementKey");
            String listItem = getAttribute("listItem");
            String listAction = getAttribute("listAction");
            
            if (listElementKey != null) {
                block.setListElementKey(listElementKey);
            }
            if (listItem != null) {
                block.setListItem(listItem);
            }
            if (listAction != null) {
                // valueOf throws on an unknown action name; the block is then never pushed.
                block.setListAction(BlockListElement.ListAction.valueOf(listAction));
            }
            
            // Pushed last, so any failure above leaves the block stack unchanged.
            context.pushBlock(block);
        }
        catch (Exception e) {
        	Log.logger.logp(Level.SEVERE, CLASS_NAME, "doStartTag", e.getMessage(), e);
        }
    }

    /**
     * Renders the close tag.
     */
    @Override
    public void renderCloseTag(MarkupOutput output, LayoutContext context) {
        Block block = context.getBlock();

        try {
            // Only the outermost block is emitted to output; nested blocks attach to their parent
            // target in doEndTag.
            if (this.isRootBlock(context)) {
				output.setBlockContext(context.getBlockContext());
				output.addBlock(block);
            }
        }
        catch (Exception e) {
            StringWriter strWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(strWriter));
            // Render errors are written into the output as a stack trace rather than thrown.
            output.append(strWriter.getBuffer().toString());
        }
    }

    /*
     * Does some ending processing of the tag. It does not do any rendering.
     * The rendering is done in the render method
     *
     * @param context The LayoutContext object passed from render method
     */
    @Override
    public void doEndTag(LayoutContext context) {
        Block block = context.getBlock();
        
        // The stack size is checked before this tag's own block is popped, so size 1 means this
        // block is the root.
        if (!isRootBlock(context)) {
            BlockTarget target = context.getBlockTarget();
            if (target == null) {
                // there was error earlier on pushing block for which this could
                // be new block being added
                return;
            }
            
            BlockList list = null;
            
            // target types: 1 = property, 2 = block list
            if (target.getTargetType() == 1) {
                BlockProperty property = (BlockProperty) target;
                
                if ("List".equals(property.getType())) {
                    // An unset list property gets a new list stored on it before the block is
                    // added.
                    list = (BlockList) property.getValue();
                    if (list == null) {
                        list = BlockFactory.getInstance().newBlockList();
                        property.setValue(list);
                    }
                    list.add(block);
                } else {
                    // just set the block as value of property
                    property.setValue(block);
                }
                

            } else if (target.getTargetType() == 2) {
                list = (BlockList) target;
                list.add(block);
            }
        }
        
        // Always popped, even when the block was not attached.
        context.popBlock();
    }

    private boolean isRootBlock(LayoutContext context) {
        return context.getBlockSize() == 1;
    }
}
