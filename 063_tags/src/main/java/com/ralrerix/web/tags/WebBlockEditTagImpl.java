/*
 * Resolves the tag's path against the current block and pushes the result as the block target. If
 * a method attribute is set, it then invokes that method with the edited object placed before the
 * configured arguments. Subclasses choose the edited object and its declared type. The
 * parameter-type and argument builders both shift the configured entries one place right, so index
 * 0 lines up. doEndTag pops the target, so start and end must always pair. Failures are logged,
 * not thrown.
 */
package com.ralrerix.web.tags;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockTarget;

public abstract class WebBlockEditTagImpl extends DynamicTagImpl {
	private static final long serialVersionUID = 3876412828289327557L;
	private static final String CLASS_NAME = WebBlockEditTagImpl.class
			.getName();

	private static final String ATTR_NAME_SETPROPERTY_PATH = "path";

	WebBlockEditTagImpl(String elemName) {
		super(elemName);
	}

	@Override
	public void doStartTag(LayoutContext context) {
		Block block = context.getBlock();
		
		String path = getAttribute(ATTR_NAME_SETPROPERTY_PATH);
		String methodName = getAttribute("method");
		BlockTarget target = null;
		
		// A missing path attribute is passed to resolvePath as an empty string rather than null.
		if (path == null)
			path = "";

		try {
			target = block.resolvePath(path);
		} catch (Exception e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "doStartTag", e.getMessage(), e);
		}finally{
			// always pushed so that doEndTag can pop it
			context.pushBlockTarget(target);
		}

		// On a failed resolve, null was still pushed, so only the invocation is skipped and
		// doEndTag can still pop.
		if(target==null)
		{
			return;
		}
		
		try {
			if (methodName != null && !methodName.equals(""))// using method
			{
				invokeMethod(WebBeanFactory.getInstance().newMarkupOutput(),
						context);
			}
		} catch (Exception e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "doStartTag", e.getMessage(), e);
		}
		
		
	}

	@Override
	public void doEndTag(LayoutContext context) {
		context.popBlockTarget();

	}

	@Override
	protected Class[] getMethodParametersFromContext(LayoutContext context)
	throws TypeUnsupportedException {
		Class[] paramArray = getMethodParameters();
		int length = (paramArray == null) ? 0 : paramArray.length;
		
		// For example, configured types {String, Integer} become {getMethodParameterClass(),
		// String, Integer}, and no configured types give a one-element array.
		Class[] paramTypesArray = new Class[length + 1];
	
		paramTypesArray[0] = getMethodParameterClass();
		
		if (length > 0) {
			System.arraycopy(paramArray, 0, paramTypesArray, 1,
					paramArray.length);
		}
	
		return paramTypesArray;
	}
	@Override
	protected Object[] getInvocationArgumentsFromContext(MarkupOutput markupOutput,
			LayoutContext context) throws ArgumentUnresolvedException,EmptyListException {
	
	
		Object[] argObjectArray = getArgumentArray(markupOutput, context);
		
		// Reads the target pushed in doStartTag, so this must run between that push and doEndTag's
		// pop.
		argObjectArray[0] = getMethodParameterObject(context.getBlockTarget());
		
		return argObjectArray;
	
	}

	abstract protected Class getMethodParameterClass();
	
	protected Object getMethodParameterObject(BlockTarget target) throws ArgumentUnresolvedException{
		return getEditObject(target);
	}
	
	abstract protected Object getEditObject(BlockTarget target) throws ArgumentUnresolvedException;
	
	// Leaves slot 0 free for the edited object.
	private Object[] getArgumentArray(MarkupOutput markupOutput,
			LayoutContext context)throws ArgumentUnresolvedException, EmptyListException {
		
	
	
		// For example, arguments {a, b} become {null, a, b}, and null or empty arguments give
		// {null}.
		Object[] argObjectArray = getInvocationArguments(markupOutput, context);
		Object[] retObjectArray;
		int length = (argObjectArray == null) ? 0 : argObjectArray.length;
	
		if (length == 0) {
			retObjectArray = new Object[length +1];
		} else {
			retObjectArray = new Object[length + 1];
			
			System.arraycopy(argObjectArray, 0, retObjectArray, 1,
					argObjectArray.length);
		}
	
		
	
		return retObjectArray;
	}

}
