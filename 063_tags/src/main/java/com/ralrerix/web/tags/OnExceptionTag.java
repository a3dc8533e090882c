package com.ralrerix.web.tags;

/**
 * This class defines the onexception tag.
 * 
 * In <code>OnExceptionTag</code>, all the containing <code>Tag</code>s
 * will be rendered when MalformedMethodException occurs at runtime while
 * running other {@link DynamicTag}s.
 * 
 */
public interface OnExceptionTag extends ValuefulTag {
	
	/**
	 * Element name used by the layout parser for this tag.
	 */
	static final String TAG_NAME_ONEXCEPTION = "onexception"; //$NON-NLS-1$
}
