package com.ralrerix.web.tags;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.blocks.BlockTarget;

/**
 * Tag that sets a property reached by "path", either to the literal "value" or to the result of
 * the configured method, and leaves the target pushed for child tags.
 */
public class WebBlockSetPropertyTagImpl extends DynamicTagImpl {
    /**
	 * Serialization ID.
	 */
	private static final long serialVersionUID = -4435309128427887570L;
	private static final String CLASS_NAME = WebBlockSetPropertyTagImpl.class
            .getName();

    private static final String ELEM_NAME_SETPROPERTY = "bSetProperty";

    private static final String ATTR_NAME_SETPROPERTY_NAME = "name";

    private static final String ATTR_NAME_SETPROPERTY_VALUE = "value";

    private static final String ATTR_NAME_SETPROPERTY_PATH = "path";

    private static final String ATTR_NAME_SETPROPERTY_UNDEFINED = "if-undefined";

    private static final int IF_UNDEFINED_ERROR = 0;

    private static final int IF_UNDEFINED_IGNORE = 1;

    private static final int IF_UNDEFINED_CREATE = 2;

    private static final int IF_UNDEFINED_UNKNOWN = -1;

    private static final String IF_UNDEFINED_ERROR_STR = "error";

    private static final String IF_UNDEFINED_IGNORE_STR = "ignore";

    private static final String IF_UNDEFINED_CREATE_STR = "create";

    private static final char IF_UNDEFINED_DELIM = ':';
    
    /**
     * the class constructor. It passes the proper arguments to the parent
     * constructor
     */
    public WebBlockSetPropertyTagImpl() {
        super(ELEM_NAME_SETPROPERTY);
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

        if (this.doStartTagExt(context)) {
            this.renderOpenTag(output, context);
                
            this.renderChildTags(output, context);
                
            this.renderCloseTag(output, context);
                
            // Pops the target pushed in doStartTagExt; on failure that method has already balanced
            // the stack itself.
            this.doEndTag(context);            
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
        BlockTarget target = null;
        
        String path = this.getAttribute(ATTR_NAME_SETPROPERTY_PATH);
        String value = this.getAttribute(ATTR_NAME_SETPROPERTY_VALUE);
        String methodName = this.getAttribute("method");
        String baseAttribute = this.getAttribute("base");
        String ifUndefined = this.getAttribute(ATTR_NAME_SETPROPERTY_UNDEFINED);
        int ifUndefinedAction = WebBlockSetPropertyTagImpl.IF_UNDEFINED_UNKNOWN;
        
        try {
            ifUndefinedAction = this.determineIfUndefinedAction(ifUndefined);
            String newPropertyName = null;
            if (ifUndefinedAction == WebBlockSetPropertyTagImpl.IF_UNDEFINED_CREATE) {
                // The name to create follows the first ':', e.g. "create:title" gives "title"; the
                // prefix check guarantees the delimiter exists.
                int delim = ifUndefined.indexOf(WebBlockSetPropertyTagImpl.IF_UNDEFINED_DELIM);
                newPropertyName = ifUndefined.substring(delim + 1);
            }
            target = this.resolvePathTarget(block, path, ifUndefinedAction, newPropertyName);
        }
        catch (Exception e) {
            /* An unresolved path is silently skipped when 'if-undefined' is "ignore".
             */
            if (ifUndefinedAction != WebBlockSetPropertyTagImpl.IF_UNDEFINED_IGNORE) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "doStartTagExt",
                        generateErrorMessage(this,
                                "Unexpected error occurred."), e);                
            }
            // Nothing has been pushed yet, so the caller must skip rendering and doEndTag.
            return false;
        }
 
        // Pushed before the method runs so the invoked method and child tags see this target.
        context.pushBlockTarget(target);
        
        try {
            // Make sure all the required attributes are there.
            if (value != null && !value.equals("") && methodName != null && !methodName.equals("")) {
                throw new Exception(
                    "Both 'value' and 'name' are specified in the 'bSetProperty' with name='" + path + "'.");            
            }
            if (value != null && !value.equals("")) {
                // using simple value; target type 1 is a property
                if (target.getTargetType() != 1) {
                    throw new Exception("Path specified as '" + path + "' does not evaluate to a PROPERTY (targetType=" + target.getTargetType() + ").");
                }
                ((BlockProperty)target).setValue(value);
            } else if ((methodName != null && !methodName.equals("")) || this.isBaseObject(baseAttribute)) { 
                // using method
                Object result = this.invokeMethod(WebBeanFactory.getInstance().newMarkupOutput(), context);
                // For non-property targets the method result is discarded; only its side effects
                // count.
                if (target.getTargetType() == 1) { 
                    ((BlockProperty)target).setValue(result);
                }
            }
            return true;
        }
        catch (Exception e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "doStartTagExt",
                    this.generateErrorMessage(this,
                            "Unexpected error occurred."), e);
            // doEndTag is skipped on failure, so undo the push here
            context.popBlockTarget();
            return false;
        }
   }
    
    /**
     * The methodSource argument is ignored; only this tag's configured source is checked.
     */
    private boolean isBaseObject(String methodSource) {
        // method source 3 is the base object
        return this.getMethodSource() == 3;
    }
    
    /**
     * Maps the "if-undefined" text to an action; a missing attribute means "error" and unknown
     * text throws.
     */
    private int determineIfUndefinedAction(String ifUndefined) throws Exception {        
        if (ifUndefined == null) {
            ifUndefined = WebBlockSetPropertyTagImpl.IF_UNDEFINED_ERROR_STR;
        }
        if (ifUndefined.equals(WebBlockSetPropertyTagImpl.IF_UNDEFINED_IGNORE_STR)) {
            return WebBlockSetPropertyTagImpl.IF_UNDEFINED_IGNORE;
        } else if (ifUndefined.equals(WebBlockSetPropertyTagImpl.IF_UNDEFINED_ERROR_STR)) {
            return WebBlockSetPropertyTagImpl.IF_UNDEFINED_ERROR;
        } else if (ifUndefined.startsWith(WebBlockSetPropertyTagImpl.IF_UNDEFINED_CREATE_STR + WebBlockSetPropertyTagImpl.IF_UNDEFINED_DELIM)) {
            return WebBlockSetPropertyTagImpl.IF_UNDEFINED_CREATE;
        } else {
            // will be treated as error
            throw new Exception("Unable to determine the type of action to perform for 'if-undefined' attribute: " + ifUndefined);
        }
    }
    
    private BlockTarget resolvePathTarget(Block block, String path, int ifUndefined, String newPropertyName) throws Exception {
        
        BlockTarget.PathInfo pathInfo = new BlockTarget.PathInfo();
        
        BlockTarget target = null;
        try {
            // pathInfo records how far resolution got, so the create branch can find the innermost
            // block and the last unresolved token.
            target = block.resolvePath(path, pathInfo);
        } catch (Exception e) {
            
            // throw original exception if ifUndefined != IF_UNDEFINED_CREATE:
            switch (ifUndefined) {
                case IF_UNDEFINED_CREATE: {
                    // only a BLOCK (target type 3) can get a new property:
                    BlockTarget innermostTarget = pathInfo.getInnermostBlockTarget();
                    if (innermostTarget != null && innermostTarget.getTargetType() == 3) {
                        // Creation only happens when the missing property is the final path step;
                        // deeper missing steps rethrow.
                        if (pathInfo.getAllTokensConsumed()) {
                            // The innermost index is the missing property's key, defined on that
                            // block with newPropertyName.
                            target = ((Block)innermostTarget).defineProperty((String) pathInfo.getInnermostIndex(), newPropertyName);
                        } else {
                            // has some tokens unconsumed, should not create this
                            // property now:
                            throw e;
                        }
                    } else {
                        throw e;
                    }
                    break;
                }
                default: {
                    throw e;
                }
            }
        }
        return target;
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
