/*
 * Prunes a toolbar's block tree when its task loads: every entry in a block's "items" list whose
 * "visibleFeatures" text names a feature the target bean reports unavailable is removed, and kept
 * entries are pruned the same way.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockProperty;

public class MojoToolbarTransform extends RibbonToolbarTransform {
	@Override
	public void toolbarTaskLoad(Block block) throws Exception {
		filterBlocks(block);
	}
	
	/* Removes items whose required features are not available, recursing into the remaining ones */
	private void filterBlocks(Block block)
	{
		BlockList items = (BlockList)(block.getProperty("items")).getValue();
		
		if(items!=null && items.size()>0)
		{
			// Walking backwards lets remove(i) shift only already-visited entries, so none is
			// skipped.
			for(int i=items.size()-1; i>=0; i--)
			{
				Block subBlock = (Block)items.get(i);
				if(! isVisible(subBlock))
				{
					items.remove(i);
				}
				else
				{
					filterBlocks(subBlock);
				}
			}
		}
	}
	
	private boolean isVisible(Block block)
	{
		BlockProperty pro = block.getProperty("visibleFeatures");

		// A missing or empty feature string keeps the block.
		if(pro == null)
			return true;
		
		String toolbarData = (String)pro.getValue();
		
		if(StringUtils.isEmpty(toolbarData))
			return true;

		boolean result = _bean.getTargetBean().isFeatureAvailable(toolbarData);
		
		return result;
	}
}
