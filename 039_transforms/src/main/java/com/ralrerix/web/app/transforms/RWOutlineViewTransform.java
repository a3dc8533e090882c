/*
 * Renders a document's outline view as an empty tree shell whose root is hidden. The tree is named
 * from the transform id and bound to the mstrOutlineViewImpl client script. That script is
 * declared as a dependency and loaded from its own JavaScript file.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.TreeNode;
import com.ralrerix.web.app.gui.TreeView;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;

/**
 * This transform renders the outline view of a document as a tree.
 */
public class RWOutlineViewTransform extends AbstractAppTransform {

    /**
     * Created anew on each transformForRequestSuccessful call.
     */
    protected TreeView tree;

    private static final String TREE_NAME_PREFIX = "tree_";
    
    /**
     * @see com.ralrerix.web.app.transforms.AbstractAppTransform#transformForRequestSuccessful(com.ralrerix.web.beans.MarkupOutput)
     */
    public void transformForRequestSuccessful(MarkupOutput out) {
        
       tree = GuiElementFactory.getInstance().newTreeView(getAppContext());
       tree.setName(TREE_NAME_PREFIX + getID());

                       
       TreeNode rootOfTree = new TreeNode();
       rootOfTree.setID("rootOfTree");
       rootOfTree.setDisplayName("");
       // The root is not drawn (setRenderRoot false), but it starts expanded so its children show
       // at top level.
       rootOfTree.setExpanded(true);

       
       tree.setRootTreeNode(rootOfTree);
              
       tree.setRenderRoot(false);
       
       // Renders the whole tree even for iframe requests.
       tree.setRenderEntireTreeIframeReqNotWithstanding(true);
       tree.setScriptClass("mstrOutlineViewImpl");
       tree.addScriptDependency("mstrOutlineViewImpl.js", "mstrOutlineViewImpl");
               
       out.append(tree.renderElement());
    }
    
    /**
     * Iframe requests get false; every other request gets true.
     */
    protected boolean getRenderEntireTree() {
		if (isIFrameRequest()) {
			return false;
		}
    	
		return true;
    }

    /**
     * @see com.ralrerix.web.beans.Transform#getSupportedBeanType()
     */
    public Class getSupportedBeanType() {
        return RWBean.class;
    }

    public String getDescription() {
        return null;
    }
    
    protected String getContextMenuManagerName() {
        return "TREE_RWM";     
     }

}
