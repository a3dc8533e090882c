package com.ralrerix.web.tags;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.blocks.BlockTarget;

/**
 * Tag that deletes the property, or the list element, at a block path.
 */
public class WebBlockDeletePropertyTagImpl extends TagImpl {

    private static final long serialVersionUID = -1053435297239893834L;

    private static final String CLASS_NAME = "com.ralrerix.web.tags.WebBlockDeletePropertyTagImpl";

    private static final String ATTR_NAME_DELETEPROPERTY_PATH = "path";

    /**
     * Constructor. Sets the tag as unclosed.
     */
    public WebBlockDeletePropertyTagImpl() {
        setIsClosedRequired(false);
    }

    /**
     * Handle deleting the property when the start tag is rendered.
     * 
     * @param output
     *            The output to which this tag is rendered.
     * @param context
     *            The current LayoutContext
     * @exception MalformedMethodException
     */
    public void renderOpenTag(MarkupOutput output, LayoutContext context)
            throws MalformedMethodException {

        Block block = context.getBlock();

        String path = getAttribute(ATTR_NAME_DELETEPROPERTY_PATH);
        try {
            BlockTarget.PathInfo info = new BlockTarget.PathInfo();
            // Resolution also fills info with the innermost containing target and index, which is
            // needed to delete a block from its list.
            BlockTarget target = block.resolvePath(path, info);
            // Target types: 1 = property, 2 = list, 3 = block
            if (target.getTargetType() == 1) {
                ((BlockProperty) (Object) target).setValue(null);
            } else if (target.getTargetType() == 3) {
                BlockTarget parent = info.getInnermostBlockTarget();
                if (parent.getTargetType() == 2) {
                    BlockList list = (BlockList) parent;
                    // The index is an Integer for positional list entries and a String for keyed
                    // ones, so the matching remove overload is chosen.
                    Object o = info.getInnermostIndex();
                    if (o instanceof Integer) {
                        list.remove(((Integer) o).intValue());
                    } else {
                        list.remove((String) o);
                    }
                } else {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "renderOpenTag",
                            "Cannot delete a path to a Block from outside a BlockList: " + path);
                }
            } else {
                Log.logger
                        .logp(Level.WARNING, CLASS_NAME, "renderOpenTag",
                                "Cannot delete a path to a Block List: "
                                        + path);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Do not need to render a close tag.
     * 
     * @param output
     *            The output to which this tag is rendered.
     * @param context
     *            The LayoutContext.
     */
    public void renderCloseTag(MarkupOutput output, LayoutContext context) {
        return;
    }

}
