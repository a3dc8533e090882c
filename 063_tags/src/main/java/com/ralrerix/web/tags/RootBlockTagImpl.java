package com.ralrerix.web.tags;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.blocks.Block;

/**
 * Tag that pushes a root block, selected by the rootBlockName or
 * rootBlockIndex attribute, onto the context while its children are rendered.
 * 
 */
public class RootBlockTagImpl extends TagImpl {

	private static final long serialVersionUID = 3264550968038024794L;
    final private static String ATTR_NAME_ROOT_BLOCK_INDEX = "rootBlockIndex"; //$NON-NLS-1$
    final private static String ATTR_NAME_ROOT_BLOCK_NAME = "rootBlockName"; //$NON-NLS-1$

    private final static String CLASS_NAME = "com.ralrerix.web.tags.RootBlockTagImpl"; //$NON-NLS-1$

    public RootBlockTagImpl() {
        // The tag requires an explicit closing element.
        setIsClosedRequired(true);
    }

    public void render(MarkupOutput mo, LayoutContext ctx) throws MalformedMethodException {
        checkNullObject(mo, "Null MarkupOutput object");//$NON-NLS-1$
        // Children are rendered, and the block popped, only when a root block was pushed, which
        // keeps pushes and pops balanced.
        if (doStartTagExt(ctx)) {
            // render
            renderChildTags(mo, ctx);
            doEndTag(ctx);
        }
    }

    /**
     * Get the root block specified by attributes named rootBlockIndex or
     * rootBlockName, and push the root block onto the context's stack. If both
     * attributes exist, rootBlockName's value prevails. Returns true only if
     * the root block was found and pushed; otherwise nothing is pushed and
     * false is returned. An invalid or out-of-range index is logged, not thrown.
     * 
     */
    public boolean doStartTagExt(LayoutContext ctx) {
        boolean ret = false;
        Block rootBlock = null;
        String rootBlockIndex = getAttribute(ATTR_NAME_ROOT_BLOCK_INDEX);
        String rootBlockName = getAttribute(ATTR_NAME_ROOT_BLOCK_NAME);

        if (rootBlockIndex != null || rootBlockName != null) {
            // If both attributes are present, the name is used and the index is never parsed.
            if (rootBlockName != null) {
                rootBlock = ctx.getRootBlock(rootBlockName);
            } else {
                try {
                    // A parse failure or a bad index leaves rootBlock null, so nothing is pushed
                    // and the method returns false.
                    rootBlock = ctx.getRootBlock(Integer.parseInt(rootBlockIndex));
                } catch (NumberFormatException e) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "doStartTagExt", "Inside '" + getTagName() +
                        "': Invalid rootBlockIndex attribute: '" + rootBlockIndex + "': Expecting an integer.");
                } catch (IndexOutOfBoundsException e) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "doStartTagExt", "Inside '" + getTagName() +
                        "': rootBlockIndex refers to non-existant block: '" + rootBlockIndex);
                }
            }


            if (rootBlock != null) {
                ctx.pushBlock(rootBlock);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Pops the block pushed by doStartTagExt; calling it without a matching push would unbalance
     * the context's block stack.
     */
    public void doEndTag(MarkupOutput mo, LayoutContext ctx) {
        // Frees the markup scope.
        ctx.popBlock();
    }
}
