package com.ralrerix.plugins.portlet2portlet.transforms;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.blocks.Block;

/**
 * Extension for Web SearchSuggest.  Ensures mstrwid info is copied into the search block properties.
 *
 */
public class SearchSuggestTransform extends com.ralrerix.web.app.transforms.SearchSuggestTransform {

	@Override
	protected Block createSearchBlock(MarkupOutput inOutput) throws Exception {
		Block block = super.createSearchBlock(inOutput);
		// Only the first value of the mstrwid request key is read; the search block carries it as
		// a String property so later requests from the block keep the same portlet id.
		String mstrwid = getAppContext().getRequestKeys().getValue("mstrwid",0);
		block.getOrCreateProperty("mstrwid", "String").setValue(mstrwid);
		return block;
	}
}
