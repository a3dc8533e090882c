package com.ralrerix.web.tags;

/**
 * This class defines the method call tag.
 * 
 * The method specified in <code>RenderTag</code> will be called automatically to
 * get the String which will replace the <code>RenderTag</code> if there is no
 * other valid value for this tag. The method must have a <code>MarkupOutput</code>
 * parameter at the head of the parameter list.
 * 
 */
public interface RenderTag extends DynamicTag {
	/**
	 * Element name of this tag; the same word is also used as the prefix for method names.
	 */
	public static final String TAG_NAME_RENDER = "render"; //$NON-NLS-1$
}
