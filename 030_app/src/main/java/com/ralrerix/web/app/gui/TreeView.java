package com.ralrerix.web.app.gui;

import com.ralrerix.web.app.utils.JsonGenerator;

/**
 * This interface defines the API for a panel used to display item as a tree.
 */
public interface TreeView extends GuiElement {

    /**
     * Fixed ID of the tree "content".
     */
    String TREE_COMPONENT_ID = "divTreeWait";

    /**
     * If true then this tree will render its own root tree node.
     * @param render
     */
    void setRenderRoot(boolean render);

    /**
     * Sets the root tree node.
     * @param node
     */
    void setRootTreeNode(TreeNode node);

    /**
     * Gets the root tree node.
     * @return
     */
    TreeNode getRootTreeNode();

    /**
     * Adds a custom attribute to the tree div.
     *
     * @param attributeName name of attribute being added
     * @param attributeValue value of attribute being added
     */
    public void setTreeDivAttribute(String attributeName, String attributeValue);

    /**
     * Sets the scriptclass for the tree.
     *
     * @param scriptClass script class of this tree
     */
    public void setScriptClass(String scriptClass);

    /**
     * Sets the subobject type.
     *
     * @param subObjectType type of the subobject being rendered
     */
    void setSubObjectType(String subObjectType);

    /**
     * Adds an extra dependency to be rendered before this tree view. Use key to represent
     * the dependency type (js, css, etc) and value to represent the path to the dependency.
     *
     * @param key
     * @param src
     */
    public void addScriptDependency(String key, String src);

    /**
     * Set this to true to force the entire tree (with all nodes) to be rendered, ignoring
     * the delayed initialization flag.
     *
     * @param blnRenderEntireTree
     */
    public void setRenderEntireTreeIframeReqNotWithstanding(boolean blnRenderEntireTree);

    public boolean getRenderEntireTreeIframeReqNotWithstanding();


    public void setRenderShell(boolean renderShell);

    JsonGenerator getJSONGenerator();

    void setStyle(String style);
}
