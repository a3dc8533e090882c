/*
 * Makes tree-backed cart elements carry their "prvs" attribute onto both the tree node and the
 * selected-list option, and loads an extra client script after the parent's. The add and remove
 * buttons draw as disabled arrow icons when their property is true; otherwise the parent draws
 * them.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.Tag;

public class UserEntitiesTreeCartImpl extends TreeCartImpl {

	protected TreeNode adaptElement(CartElement element) {
		TreeNode node = super.adaptElement(element);

		if (element instanceof CartElementTree) {
			// Only CartElementTree elements get "prvs". Any other element keeps the parent's node
			// unchanged.
			node.extraArguments().add("prvs", ((CartElementTree) element).getAttr("prvs"));
		}

		return node;
	}

	protected void renderSelectedItem(MarkupOutput output, CartElement item) {
		Tag option;

		// Items that are not CartElementTree render nothing in the selected list.
		if (item instanceof CartElementTree) {
			option = HTMLHelper.generateOPTION(item.getValue(), item.getDisplayName(), item.isSelected());
			option.setAttribute("prvs", (String) ((CartElementTree) item).getAttr("prvs"));
			option.render(output);
		}
		
	}
 
    protected void generateJavaScript(MarkupOutput output) {
        // The parent's script is written first, so this script follows it in the output.
        super.generateJavaScript(output);
        HTMLHelper.generateDynamicScript(output, this.getAppContext(), "mstrUserEntitiesTreeCart.js", "mstrUserEntitiesTreeCartImplScript");
    }
	
	/**
	 * Renders the Add image.
	 * @see com.ralrerix.web.app.gui.TreeCartImpl#renderAdd(com.ralrerix.web.beans.MarkupOutput)
	 */
	public void renderAdd(MarkupOutput output) {
		// The property is cast to Boolean and unboxed, so it must be set; if it is null, this
		// throws NullPointerException.
		boolean isDisabled = ((Boolean) getProperty("addDisabled")).booleanValue();
		if (isDisabled) {
			this.renderActionImage(output, new String[] {}, (String) getProperty("addArgumentName"), (String) getProperty("AddArgumentValue"), (String)getProperty("addImage"), "mstrIcon-btn mstrIcon-btnArrowRightDisabled", getAddTitle());
		} else {
			super.renderAdd(output);
		}
	}
		
	/**
	 * Renders the remove image.
	 * @see com.ralrerix.web.app.gui.TreeCartImpl#renderRemove(com.ralrerix.web.beans.MarkupOutput)
	 */
	public void renderRemove(MarkupOutput output) {
		// Same rule as in renderAdd: "removeDisabled" must be a non-null Boolean.
		boolean isDisabled = ((Boolean) getProperty("removeDisabled")).booleanValue();
		if (isDisabled) {
			this.renderActionImage(output, new String[] {}, (String) getProperty("removeArgumentName"), (String) getProperty("RemoveArgumentValue"), (String)getProperty("removeImage"), "mstrIcon-btn mstrIcon-btnArrowLeftDisabled", getRemoveTitle());
		} else {
			super.renderRemove(output);
		}
	}
}
