package com.ralrerix.web.app.transforms;

import com.ralrerix.web.transform.LayoutTransform;

/**
 * Number format transform for prompts; overrides the descriptor of one category
 *
 */
public class FormatPromptNumberTransform extends FormatTabNumberTransform implements LayoutTransform {

	private static final String CLASS_NAME = "FormatPromptNumberTransform";

	/**
	 * Only category 9 is remapped, to descriptor 2057; every other category uses the inherited
	 * descriptor.
	 */
	@Override
	protected String getCategoryDescriptor(int catId) {

		switch (catId) {
		case 9 :
			return getDescriptor(2057);
			default :
				return super.getCategoryDescriptor(catId);
		}
	}

}
