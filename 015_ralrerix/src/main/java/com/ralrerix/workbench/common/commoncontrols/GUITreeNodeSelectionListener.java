package com.ralrerix.workbench.common.commoncontrols;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Listener class assosiated with the tree selections.
 */
public class GUITreeNodeSelectionListener extends MouseAdapter
{
	JTree oTree = null;
	GUITree oGUITree = null;
	
	/**
	 * Creates a new instance of GUITreeNodeSelectionListener
	 * @param oTree .
	 */
	public GUITreeNodeSelectionListener(JTree oTree)
	{
		this.oTree = oTree;
	}

	public GUITreeNodeSelectionListener(GUITree oGUITree)
	{
		// This form calls back to the GUITree, so action events are fired.
		this.oTree = oGUITree.getTree();
		this.oGUITree = oGUITree;
	}
	
	/**
	 * Toggles the check state of the node under the mouse click (x,y)
	 * and notifies the GUITree, if any.
	 * @param oEvent .
	 */
	public void mouseClicked(MouseEvent oEvent)
	{
		int nX = oEvent.getX();
		int nY = oEvent.getY();
		// A click outside rows gives -1, and getPathForRow then returns null, so nothing happens.
		int nRow = oTree.getRowForLocation(nX, nY);
		TreePath pPath = oTree.getPathForRow(nRow);

		if (pPath != null){
			GUITreeNode oNode = (GUITreeNode)pPath.getLastPathComponent();

			//Change the node status.
			boolean bNewStatus = !oNode.isChecked();
			// Any click on a row toggles its check state, even when its checkbox is hidden.
			oNode.setChecked(bNewStatus);

			//If the GUITree node is interested in updating its children too.
			if (oNode.getCheckboxSelectionMode() ==
				oNode.enumCheckBoxSelectChildren) {
				if (bNewStatus) {
					// In children mode, checking expands the node and unchecking collapses it, so
					// the changed children can be seen.
					oTree.expandPath(pPath);
				} else {
					oTree.collapsePath(pPath);
				}
			}

			/**
			 * Tell the tree that it need to repaint.
			 * Need to explicitly use the Default Implementation Methods.
			 */
			DefaultTreeModel oTreeModel = (DefaultTreeModel)oTree.getModel();
			// Requires the model to be a DefaultTreeModel; another model type makes the cast fail.
			oTreeModel.nodeChanged(oNode);

			/**
			 * When the first row is the one updated, make sure
			 * to redraw all the visible nodes also.
			 */
			if (nRow == 0){
				// Row 0 changes can move the layout of the rows below, so the whole tree is laid
				// out and repainted.
				oTree.revalidate();
				oTree.repaint();
			}
			
			if (oGUITree != null)
				oGUITree.FireActionEvent("Node_Check", oNode);
		}
	}
}
