/*
 * Display tag that, given a layout context, invokes its method and appends the result's string
 * form to the output. A null result or an empty list writes nothing, and without a context it
 * falls back to superclass rendering.
 */
package com.ralrerix.web.tags;

import com.ralrerix.web.beans.MarkupOutput;

public class DisplayTagImpl extends DynamicTagImpl implements DisplayTag {
	DisplayTagImpl() {
		super( TAG_NAME_DISPLAY);
	}

	public void render(MarkupOutput out, LayoutContext layoutContext) throws MalformedMethodException {
		if (layoutContext == null) {
			super.render( out, null);
		} else {
			try {
				Object returnObj = invokeMethod( out, layoutContext);

				if (returnObj != null) {
					out.append( returnObj.toString());
				}
			} catch (EmptyListException e) {
				// an empty list renders nothing
			}
		}
	}

    /**
     * The method attribute is used unchanged and cached once non-null. While it is null, the
     * lookup repeats on every call.
     */
    protected synchronized String getResolvedMethodName() {
        if (resolvedMethodName == null) {
            String method = getMethodName();
            if (method != null) 
                resolvedMethodName = method;
        }
        return resolvedMethodName;
    }
}
