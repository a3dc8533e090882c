package com.ralrerix.web.tags;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockListElement;
import com.ralrerix.web.blocks.BlockTarget;

/**
 * <p>
 * The content change triggered by this tag is a addition to a child list.
 * </p>
 */
public class WebBlockAppendListTagImpl extends WebBlockEditListTagImpl {

    private static final long serialVersionUID = 4822319140424911181L;

    private static final String ELEM_NAME_SETPROPERTY = "bAppendList";

    private static final String ATTR_NAME_SETPROPERTY_PATH = "path";

    private static final String CLASS_NAME = "com.ralrerix.web.tags.WebBlockAppendListTagImpl";

    /**
     * Constructor.
     */
    public WebBlockAppendListTagImpl() {
        super(ELEM_NAME_SETPROPERTY);
    }

    /**
     * Appends the element returned by the method to the target list when the start tag is
     * rendered.
     */
    public void doStartTag(LayoutContext context) {

        Block block = context.getBlock();
        BlockTarget target = null;
        String path = getAttribute(ATTR_NAME_SETPROPERTY_PATH);
        if (path == null) {
            // A missing path becomes an empty path, which is resolved against the block itself.
            path = "";
        }

        String method = getAttribute("method");

        // Try to resolve the path to a BlockTarget object.
        // If it fails, target stays null and nothing is appended.
        try {
            target = block.resolvePath(path);
        } catch (Exception e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "doStartTag", e.getMessage(), e);
        } finally {
            // The target is pushed even when it is null, so the stack stays balanced with whatever
            // pops it at the end tag.
            context.pushBlockTarget(target);
        }

        if (target == null)
            return;

        try {
            BlockList list = (BlockList) getEditObject(target);

            // Without a method attribute the tag only pushes the target and appends nothing.
            if (method != null && !method.equals("")) {

                // Use an output of the right type and invoke the method on it
                MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();

                Object returnE = invokeMethod(output, context);
                // The method's result is appended only if it is a BlockListElement; anything else,
                // including null, is logged and dropped.
                if (returnE != null && returnE instanceof BlockListElement) {
                    list.add((BlockListElement) returnE);
                } else {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "doStartTag", "The method " + method
                            + " does not return a valid value.");

                }

            }

        } catch (Exception e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "doStartTag", e.getMessage(), e);
        }

    }

    /**
     * Gets the method invocation arguments.
     * 
     * @param output
     * @param context
     *            the current LayoutContext
     * @exception ArgumentUnresolvedException
     *                tried to get a method argument but failed
     * @exception EmptyListException
     *                the argument might have been resolved but the list that is the
     *                source of the argument is empty
     */
    protected Object[] getInvocationArgumentsFromContext(MarkupOutput output, LayoutContext context)
            throws ArgumentUnresolvedException, EmptyListException {
        // The context-specific hooks delegate to the generic argument and parameter resolution in
        // the superclass.
        return getInvocationArguments(output, context);
    }

    /**
     * Gets the method parameter types.
     * 
     * @param context
     *            The current LayoutContext
     * @exception TypeUnsupportedException
     *                a parameter type is not supported
     */
    protected Class[] getMethodParametersFromContext(LayoutContext context)
            throws TypeUnsupportedException {
        return getMethodParameters();
    }

}
