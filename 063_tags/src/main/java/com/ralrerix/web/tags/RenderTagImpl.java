/*
 * Invokes the tag's bound method with the MarkupOutput as first argument and discards its return
 * value. An EmptyListException from the call is ignored. Three overrides agree on that convention
 * so the lookup and the call match. The method name is prefixed with "render", MarkupOutput is put
 * ahead of the inherited parameter types, and the output object is put ahead of the inherited
 * arguments.
 */
package com.ralrerix.web.tags;

import com.ralrerix.web.beans.MarkupOutput;

/**
 * RenderTagImpl is the implementation of {@link RenderTag}.
 * 
 *  
 */
class RenderTagImpl extends DynamicTagImpl implements RenderTag {
	
    final private static String METHOD_BASE_NAME = "render"; //$NON-NLS-1$
    
    RenderTagImpl() {
		super(TAG_NAME_RENDER);
	}

	public void render(MarkupOutput mo, LayoutContext ctx)
			throws MalformedMethodException {
		if (ctx == null)
			// not in the runtime.
			super.render(mo, null);
		else {
			try {
				invokeMethod(mo, ctx);
			} catch (EmptyListException e) {
				// Do nothing
			}
		}

	}

    /* prefixes the method name with "render" */
    protected synchronized String getResolvedMethodName() {
        // The result is cached in resolvedMethodName. Examples: "table" gives "renderTable" and ""
        // gives "render". A null method name leaves the cache null, so the name is computed again
        // on the next call.
        if (resolvedMethodName == null) {
            String methodName = getMethodName();
            if (methodName != null) {
                resolvedMethodName = METHOD_BASE_NAME;
                if (methodName.length() > 0) {
                    int baseLen = resolvedMethodName.length();
                    char c = Character.toUpperCase(methodName.charAt(0));
                    StringBuffer sb = new StringBuffer(baseLen + methodName.length());
                    // The name is appended whole, then its first character is overwritten by the
                    // upper-cased one at the index just past "render".
                    sb.append(METHOD_BASE_NAME).append(methodName).setCharAt(baseLen, c);
                    resolvedMethodName = sb.toString();
                }
            }
        }
        return resolvedMethodName;
    }

    /* prepends the MarkupOutput class as the first parameter type */
    protected Class[] getMethodParameters()
        throws TypeUnsupportedException {
        Class[] superParams = super.getMethodParameters();
        // Null superclass parameters count as zero. For example, [String] becomes [MarkupOutput,
        // String], and null becomes [MarkupOutput].
        int length = superParams == null ? 0 : superParams.length;
        Class[] methodParams = new Class[length+1];
        methodParams[0] = MarkupOutput.class;
        if (length>0) {
            System.arraycopy(superParams, 0, methodParams, 1, superParams.length);
        }
        return methodParams;
    }

    /* prepends the MarkupOutput as the first argument */
    protected Object[] getInvocationArguments(MarkupOutput out, LayoutContext ctx) throws ArgumentUnresolvedException, EmptyListException {
        Object[] superArgs = super.getInvocationArguments(out, ctx);

        // This must stay aligned with getMethodParameters. Slot 0 is the output object, and the
        // inherited arguments shift right by one.
        int length = superArgs == null ? 0 : superArgs.length;
        Object[] ret = new Object[length + 1];
        ret[0] = out;
        if (length > 0) {
            System.arraycopy(superArgs, 0, ret, 1, superArgs.length);
        }
        return ret;
    }

}
