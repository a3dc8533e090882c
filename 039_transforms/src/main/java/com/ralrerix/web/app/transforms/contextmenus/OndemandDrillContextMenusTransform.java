/*
 * Renders the same on-demand menus as its parent, but puts the drill menu items and drill dynamic
 * menus into the JSON block as lists rather than the strings the parent builds.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.BlockFactory;

public class OndemandDrillContextMenusTransform extends OndemandContextMenusTransform {
	//Logger info
		private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.OndemandDrillContextMenusTransform";

		
	@SuppressWarnings("unchecked")
	@Override
	protected void sendMenuItemsToOutput(MarkupOutput aOutput) {

		// send the items using a JSON block
		final Block jsonBlock = BlockFactory.getInstance().newBlock();
		jsonBlock.setName("OnDemandContextMenusBlock");
		// The block and property names match the parent's; only the property type changes from
		// String to List, with values taken from the drill getters of the menu manager.
		jsonBlock.setOrCreateProperty("menuItems", "List", this.getContextMenuManager().getDrillMenuItems());
		jsonBlock.setOrCreateProperty("dynamicMenus", "List", this.getContextMenuManager().getDrillDynamicMenus());

		// A failure while generating markup is logged and not rethrown, so nothing is appended to
		// the output.
		try {
			aOutput.append(jsonBlock.generateMarkup(this
					.createJSONBlockContext()));
		} catch (Exception e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "sendMenuItemsToOutput",
					"EXCEPTION", e);
		}
	}
	/**
	 * Create a block context with JSON as the default content type.
	 * 
	 * @return a BlockContext
	 */
	private BlockContext createJSONBlockContext() {
		// The parent's createJSONBlockContext is private, so this class needs its own copy to
		// build the JSON context.
		BlockContext context = new BlockContext(this.getAppContext());
		context.setDefaultContentType("JSON");
		return context;
	}

	public String getDescription() {
		return "This is a report transform that renders the on demand Drill context menu items";
	}
}
