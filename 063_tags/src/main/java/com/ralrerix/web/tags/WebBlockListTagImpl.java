package com.ralrerix.web.tags;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockListElement;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.blocks.BlockTarget;

/**
 * A concrete implementation of a buildable tag
 *
 */
public class WebBlockListTagImpl extends TagImpl {
	private static final long serialVersionUID = -4407936414149141387L;

	private static final String CLASS_NAME = WebBlockListTagImpl.class.getName();
    
    private static final String ELEM_NAME_BLOCKLIST = "bList";

    private static final String ATTR_NAME_BLOCKLIST_PATH = "path";

    /**
     * the class constructor. It passes the proper arguments to the parent
     * constructor
     */
    public WebBlockListTagImpl() {
        // bList has no close tag of its own.
        super(ELEM_NAME_BLOCKLIST);
        this.setIsClosedRequired(false);
    }

    /**
     * This method is called to render the Tag. This function can be decomposed
     * into other functions, such as render open tag, render close tag, render
     * child tags, and etc.
     *
     * @param output
     *            The MarkupOutput object to which the tag is rendered.
     * @param context
     *            Used to store the intermediary information when rendering
     *            tags.
     */
    @Override
    public void render(MarkupOutput output, LayoutContext context)
    throws MalformedMethodException {
        
        checkNullObject(output, "Null MarkupOutput object");

        if (doStartTagExt(context)) {
            this.renderOpenTag(output, context);

            // Safe to cast because doStartTagExt only pushes a BlockList.
            BlockList list = (BlockList) context.getBlockTarget();
            
            // Child tags render once per block element, each with that block as the current block;
            // other element types are skipped.
            for (int i = 0; list != null && i < list.size(); i++) {
                BlockListElement blockListElement = (BlockListElement) list.get(i);
                
                // only block elements (target type 3) are rendered
                if (blockListElement.getTargetType() == 3) {
                    context.pushBlock((Block) blockListElement);
                    
                    this.renderChildTags(output, context);
                    
                    context.popBlock();
                }
            }
            
            this.renderCloseTag(output, context); 
           
            // Runs only when doStartTagExt succeeded and pushed a target, keeping push and pop
            // paired.
            doEndTag(context);
        }
    }

    /**
     * Does the starting processing of the tag. It does not do any rendering.
     * The rendering is done in the render method
     *
     * @param context
     *            The LayoutContext object passed from render method
     * @return boolean Returns false if the processing of the subsequent tags
     * should be skipped.
     */
    private boolean doStartTagExt(LayoutContext context) {
    
        
        
        Block block = context.getBlock();
        
        String path = this.getAttribute(ATTR_NAME_BLOCKLIST_PATH);

        try {
            // A null or unresolvable path, or a null current block, falls into the catch and the
            // whole tag is skipped.
            BlockTarget target = block.resolvePath(path);
            Object listObj = null;

            // target types: 1 = property, 2 = block list
            if (target.getTargetType() == 2) {
                listObj = target;
            }
            else if (target.getTargetType() == 1
            		&& "List".equals(((BlockProperty)target).getType()))
            {
                // A "List" property whose value is still unset pushes null; render then iterates
                // nothing.
                listObj = ((BlockProperty)target).getValue();
            }
            else
            	throw new Exception("The path specified by '" + path + "' does not refer to a BlockList");
            context.pushBlockTarget((BlockList) listObj);
            return true;
        }
        catch (Exception e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "doStartTagExt",
                    generateErrorMessage(this,
                            "Unexpected error occurred."), e);
        }

        // Nothing was pushed on failure, so render must not call doEndTag.
        return false;
    }
    
    /**
     * Renders the close tag. Does nothing since a <bList> has no close tag.
     *
     * @param output
     *            the MarkupOutput object to which the element's content is
     *            output.
     * @param context
     *            the LayoutContext object used to layout the object.
     */
    @Override
    public void renderCloseTag(MarkupOutput output, LayoutContext context) {
    }

    /**
     * Renders the open tag. Does nothing since a <bList> has no open tag.
     * @param output
     *            the MarkupOutput object to which the element's content is
     *            output.
     * @param context
     *            the LayoutContext object used to layout the object.
     */
    @Override
    public void renderOpenTag(MarkupOutput output, LayoutContext context) {
    }

    /*
     * Does some ending processing of the tag. It does not do any rendering.
     * The rendering is done in the render method
     *
     * @param context The LayoutContext object passed from render method
     */
    @Override
    public void doEndTag(LayoutContext context) {
        context.popBlockTarget();
    }



}
