package com.ralrerix.workbench.common.commoncontrols;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Swing panel wrapping a JTree whose hidden root holds every visible node; nodes are GUITreeNode
 * and many methods cast to it, so other node types in the model cause ClassCastException.
 */
public class GUITree
	extends GUISettingPanel
{
	/**
	 * This is the root node, which is not shown in the tree.
	 * <br>All other nodes reside under this root node.
	 */
	protected GUITreeNode oRootNode;
	/** This is the Swing TreeModel that supports JTree. */
	protected DefaultTreeModel	oTreeModel;
	/** This is the Swing JTree. */
	protected JTree				oTree;
	/** This is the comparator object used for sorting the tree nodes. */
	protected Comparator _oComparator = null;
	/** This is the listener for actions taken on the node. */
	private ActionListener _oListener = null;
	/**
	 * Re-entrancy guard for FireActionEvent, so a listener that triggers another event while it
	 * runs is not called again.
	 */
	private boolean _bFiringActionEvent = false;
	public  JScrollPane oScrollPane = null;

	/** Creates a new instance of GUITree */
	public GUITree() {
		//Set the default GUISettingPanel.
		GUISettingPanel oSettingPanel = new GUISettingPanel();
		// This panel is never added anywhere; the tree is laid out on this GUITree itself.
		oSettingPanel.setLayout(new GridLayout());

		//Set the default size of the tree panel.
		setPreferredSize(new Dimension(100,200));
		
		//Default node is the Root node.
		oRootNode = new GUITreeNode("Root Node", "Root Node");

		//Create the model behind the Tree.
		oTreeModel = new DefaultTreeModel(oRootNode);
		// The listener's methods are all empty, so registering it has no effect on model changes.
		GUITreeModelListener listener = new GUITreeModelListener();
		oTreeModel.addTreeModelListener(listener);

		//Create the Tree.
		oTree = new JTree(oTreeModel);

		//Customize the Tree.
		oTree.setEditable(false);
		oTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		oTree.setShowsRootHandles(true);
		// The root stays hidden, so each child of the root shows as a top-level row; root handles
		// let those rows still expand.
		oTree.setRootVisible(false);
		oTree.setBackground(Color.white);

		//Create the Custom Renderer.
		GUITreeNodeRenderer oRenderer = new GUITreeNodeRenderer();
		oTree.setCellRenderer(oRenderer);

		//Add the custom mouse listener.
		GUITreeNodeSelectionListener nodeSelectionListener = 
			new GUITreeNodeSelectionListener(this);
		// Mouse clicks on any row toggle that node's check state through this listener.
		oTree.addMouseListener(nodeSelectionListener);
		
		// Must run after the JTree exists, since it edits the tree's shared parent input and
		// action maps.
		EnableDisableKeyStrokes();
		oScrollPane = new JScrollPane(oTree);
		setLayout(new GridLayout());
		add(oScrollPane);

		//Default Tree sorting mechanism.
		_oComparator = new Comparator() {
			// Case-insensitive order by toString, so "apple" sorts before "Banana"; a null object
			// throws NullPointerException.
			public int compare(Object o1,Object o2){
				String sStr1 = o1.toString();
				String sStr2 = o2.toString();
				return sStr1.compareToIgnoreCase(sStr2);
			} 
		};
	}

	/**
	 * Allows the Custom Renderer to be Set.
	 * @param oNewRenderer .
	 */
	public void setCellRenderer(TreeCellRenderer oNewRenderer) {
		oTree.setCellRenderer(oNewRenderer);
	}

	/**
	 * Sets the listener to be notified of actions executed on a node.
	 * @param oNewListener .
	 */
	public void setActionListener(ActionListener oNewListener) {
		_oListener = oNewListener;
	}

	/** Clears all the objects from the tree. */
	public void Clear(){
		oRootNode.removeAllChildren();
		// A full reload collapses every expanded path.
		oTreeModel.reload();
	}

	/**
	 * Selects the first child of the root node in the tree.
	 * Does not fire an action event.
	 */
	public void SelectFirstNode(){
		// Local name shadows the field; it reads the model's root, which differs from the field
		// after setModel.
		TreeNode oRootNode = (TreeNode)oTreeModel.getRoot();
		if (oRootNode.getChildCount() > 0){
			TreeNode firstNode = oRootNode.getChildAt(0);
			TreePath oSelectionPath = 
				new TreePath(oTreeModel.getPathToRoot(firstNode));
			oTree.setSelectionPath(oSelectionPath);
		}
	}

	/**
	 * Selects the specified node in the tree.
	 * Does not fire an action event.
	 * @param oSelectedNode Node to select.
	 */
	public void SelectNode(TreeNode oSelectedNode){
		// A null node is ignored rather than clearing the selection.
		if (oSelectedNode == null)
			return;

		TreePath oSelectionPath = 
			new TreePath(oTreeModel.getPathToRoot(oSelectedNode));
		oTree.setSelectionPath(oSelectionPath);
	}

	/**
	 * Selects the specified path in the tree.
	 * Does not fire an action event.
	 * @param oSelectionPath Path to select.
	 */
	public void SelectNode(TreePath oSelectionPath){
		oTree.setSelectionPath(oSelectionPath);
	}

	/**
	 * Returns the GUITreeNode at the specified location.
	 * @param nX .
	 * @param nY .
	 * @return the GUITreeNode.
	 */
	public GUITreeNode getNode(int nX, int nY) {
		TreePath oPath = oTree.getPathForLocation(nX, nY);

		if (oPath == null)
			return null;

		// Cast fails if the model holds nodes other than GUITreeNode.
		GUITreeNode oItemNode = (GUITreeNode)oPath.getLastPathComponent();
		return oItemNode;
	}

	/**
	 * This method does not find a node in the entire tree.
	 * It only searches for a string that matches the 
	 * particular child node object (leaf).
	 * @param oStartNode .
	 * @param sText .
	 * @return the found node.
	 */
	public GUITreeNode FindNode(GUITreeNode oStartNode, String sText) {

		//Search a particular child node for a matching object string.
		for (int i=0;i<oStartNode.getChildCount();i++){
			// Checks direct children only, not grandchildren; the first case-insensitive match
			// wins when names repeat.
			TreeNode oNode = oStartNode.getChildAt(i);
			if(oNode.toString().equalsIgnoreCase(sText))
				return (GUITreeNode)oNode;
		}
		return null;
	}

	/**
	 * Returns the Root GUITreeNode, which in fact is not seen in the tree.
	 * @return the Root Node.
	 */
	public GUITreeNode getRootNode() {
		return (GUITreeNode)oTreeModel.getRoot();
	}

	/**
	 * Returns the singe selected GUITreeNode.
	 * 
	 * @return Selected Node.
	 */
	public GUITreeNode getSelectedNode() {
		return (GUITreeNode)oTree.getLastSelectedPathComponent();
	}

	/**
	 * Removes the node from its parent.
	 * @param oDeletingNode .
	 */
  public void RemoveNode(GUITreeNode oDeletingNode) {
		// A detached node, including the root, is skipped because removeNodeFromParent needs a
		// parent.
		if ((oDeletingNode == null) || 
			(((MutableTreeNode)oDeletingNode).getParent() == null))
			return;

    oTreeModel.removeNodeFromParent((GUITreeNode) oDeletingNode);
  }

  /**
   * Removes all the children of a particular parent node.
   * @param oParentNode .
   */
  public void RemoveChildrenNodes(GUITreeNode oParentNode) {
    oParentNode.removeAllChildren();
    // Reloading only this parent keeps expansion elsewhere in the tree.
    oTreeModel.reload(oParentNode);
  }

	/**
	 * Expands a particular node.
	 * @param oNode .
	 */
	public void ExpandNode(GUITreeNode oNode) {
		TreePath pPath = new TreePath(oTreeModel.getPathToRoot(oNode));
		oTree.expandPath(pPath);
	}

	/**
	 * Returns true if a particular node is expanded.
	 * @param oNode .
	 * @return true if a particular node is expanded.
	 */
	public boolean IsExpanded(GUITreeNode oNode) {
		return oTree.isExpanded(new TreePath(oNode.getPath()));
	}

	/**
	 * Collapses a particular node.
	 * @param oNode .
	 */
	public void CollapseNode(GUITreeNode oNode) {
		TreePath pPath = new TreePath(oTreeModel.getPathToRoot(oNode));
		oTree.collapsePath(pPath);
	}

	/**
	 * Returns true if a particular node is collapsed.
	 * @param oNode .
	 * @return true if a particular node is collapsed.
	 */
	public boolean IsCollapsed(GUITreeNode oNode) {
		return oTree.isCollapsed(new TreePath(oNode.getPath()));
	}

	/**
	 * Adds the specified node as a child of the Root node.
	 * @param oNewNode .
	 * @param bAddDummy .
	 * @return true if node added succesfully.
	 */
	public boolean AddRootNode(GUITreeNode oNewNode, boolean bAddDummy) {
		return AddNode(oRootNode, oNewNode, true, bAddDummy);
	}

	/**
	 * Adds the specified node as a child of an existing node.
	 * @param oParentNode .
	 * @param oNewNode .
	 * @param bVisibleNode .
	 * @param bAddDummy .
	 * @return true if node added successfully.
	 */
	public boolean AddNode(GUITreeNode oParentNode, GUITreeNode oNewNode,
		boolean bVisibleNode, boolean bAddDummy) {
		// A null parent means the hidden root, so the node appears at top level.
		if (oParentNode == null)
			oParentNode = oRootNode;

		return AddNodeInOrder(
			oParentNode, oNewNode, bVisibleNode, bAddDummy,
			oParentNode.getChildCount());
	}

	/**
	 * Inserts the node as a child of an existint node.
	 * @param oParentNode .
	 * @param oNewNode .
	 * @param bVisibleNode .
	 * @param bAddDummy .
	 * @param nIndex .
	 * @return true if node added successfully.
	 */
	private boolean AddNodeInOrder(GUITreeNode oParentNode,
		GUITreeNode oNewNode, boolean bVisibleNode, boolean bAddDummy,
		int nIndex) {

		if (oParentNode == null)
			oParentNode = oRootNode;

    //Check to see if this node currently has child items.
    boolean bNewLeaf = false;
    // Records whether the parent was a leaf before the insert, which decides the reload at the
    // end.
    if (oParentNode.getChildCount() == 0)
      bNewLeaf = true;

    //Directly insert the node into the tree without reloading the parent.
    oTreeModel.insertNodeInto(oNewNode, oParentNode, nIndex);

    //Add a dummy child so that the "+" symbol shows in the tree.
    //However, do not reload the node.
    if (bAddDummy){
      GUITreeNode oDummyNode = new GUITreeNode("Dummy", "Dummy");
      // The placeholder named "Dummy" only gives the new node an expand handle; KeyClick skips
      // nodes with this text.
      oTreeModel.insertNodeInto(oDummyNode, oNewNode, oNewNode.getChildCount());
    }

		//Ensure that the newly added node is visible.
		if (bVisibleNode){
			TreePath pNewNodePath = new TreePath(oNewNode.getPath());
			// Scrolling expands collapsed ancestors so the new node can be seen.
			oTree.scrollPathToVisible(pNewNodePath);
		}

		//If the node had no children previously, then the tree structure
		//changed, and hence reload the node.
		if (bNewLeaf)
			oTreeModel.reload(oParentNode);

		// Always true; no failure is reported.
		return true;
	}

	/**
	 * Returns all the nodes with checkboxes that are checked.
	 * @return the checked box nodes.
	 */
	public Object[] getCheckedNodes() {
		Vector vCheckedNodes = new Vector();

    // Starts from the field root; the root itself is never tested, only its descendants.
    RecurseCheckedNodes(oRootNode, vCheckedNodes);

		return vCheckedNodes.toArray();
	}

	/**
	 * Depth-first, pre-order walk; checked nodes without checkbox use are not collected.
	 */
	private void RecurseCheckedNodes(GUITreeNode oNode, Vector vCheckedNodes) {
    GUITreeNode oChild;

    for (int i=0; i<oNode.getChildCount(); i++) {
      oChild = (GUITreeNode)oNode.getChildAt(i);
			if (oChild.getUseCheckbox()){
				if (oChild.isChecked())
					vCheckedNodes.add(oChild);
			}
			RecurseCheckedNodes(oChild, vCheckedNodes);
    }
	}

	public JTree getTree() {
		return oTree;
	}

	public void addTreeSelectionListener(TreeSelectionListener oListener){
		oTree.addTreeSelectionListener(oListener);
	}

	public void addMouseListener(MouseAdapter oMouseAdapter) {
		oTree.addMouseListener(oMouseAdapter);
	}

	public void addKeyListener(KeyListener oKeyListener){
		oTree.addKeyListener(oKeyListener);
	}
	
	/**
	 * The following 2 methods forward to the JTree
	 * instead of GUITree. a) setModel b) addTreeExpansionListener
	 */
	public void setModel(TreeModel model) {
		// Replaces only the JTree's model; oTreeModel and oRootNode still refer to the old model,
		// so the add/remove helpers keep using it.
		oTree.setModel(model);
	}
	
	public void addTreeExpansionListener(TreeExpansionListener l) {
		oTree.addTreeExpansionListener(l);
	}
	
	public int getRowCount() {
		return oTree.getRowCount();
	}
	
	public TreePath getPathForRow(int row) {
		return oTree.getPathForRow(row);
	}
	
	public void setSelectionModel(TreeSelectionModel selectionModel) {
		oTree.setSelectionModel(selectionModel);
	}

	public void setRowHeight(int rowheight) {
		oTree.setRowHeight(rowheight);
	}

	public int getRowHeight() {
		return oTree.getRowHeight();
	}

	public void setComparator(Comparator oComparator){
		_oComparator = oComparator;
	}

	public boolean AddRootSortedNode(GUITreeNode oNewNode, boolean bAddDummy) {
		return AddSortedNode(oRootNode, oNewNode, true, bAddDummy);
	}

	public boolean AddSortedNode(GUITreeNode oParentNode, GUITreeNode oNewNode,
		boolean bVisibleNode, boolean bAddDummy) {
		if (oParentNode == null)
			oParentNode = oRootNode;

		// With no comparator, the node is appended at the end.
		if (_oComparator == null)
			return AddNode(oParentNode, oNewNode, bVisibleNode, bAddDummy);

		int nParentSize = oParentNode.getChildCount();
		//Insert before the first child that sorts after the new node,
		//otherwise append at the end.
		int nIndex = nParentSize;
		for (int i=0; i<oParentNode.getChildCount(); i++){
			GUITreeNode oChildNode = (GUITreeNode)oParentNode.getChildAt(i);
			// Compares wrapped objects, not node text; a null child object reaches the comparator
			// as null.
			if (_oComparator.compare(oNewNode.getObject(), oChildNode.getObject()) < 0){
				// First child that sorts after the new node; equal items go after existing ones,
				// so order among equals is stable.
				nIndex = i;
				break;
			}
		}

		return AddNodeInOrder(
			oParentNode, oNewNode, bVisibleNode, bAddDummy, nIndex);
	}

	/**
	 * This method enables certain key strokes on the tree as per requirements
	 */
	private void EnableDisableKeyStrokes(){
		// The parent maps are shared by every JTree using the same look and feel, so these changes
		// reach other trees as well.
		InputMap oParentInputMap = oTree.getInputMap().getParent();
		ActionMap oParentActionMap = oTree.getActionMap().getParent();
				
		//Remove the old action for the key stroke or lose it as per requirement
		oParentActionMap.put(oParentInputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0)), null);
		// Unbinding F2 and Enter removes edit-start and toggle behavior.
		oParentActionMap.put(oParentInputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)), null);

		//Assign the new action and keystroke
		oParentActionMap.put(oParentInputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0)), CreateAction(KeyEvent.VK_DOWN));
		// Right acts like Down and Left like Up, so arrows move the selection instead of expanding
		// or collapsing.
		oParentActionMap.put(oParentInputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0)), CreateAction(KeyEvent.VK_DOWN));
		oParentActionMap.put(oParentInputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0)), CreateAction(KeyEvent.VK_UP));
		oParentActionMap.put(oParentInputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0)), CreateAction(KeyEvent.VK_UP));			
	}
	
	/**
	 * Called when a key is clicked to determine the next node to be selected
	 * @param nKey Integer representation of the key
	 */
	private void KeyClick(int nKey){
		// Selection only; no action event is fired by key moves.
		GUITreeNode oNode = getSelectedNode(); 
		//Nothing to move from when no node is selected
		if (oNode == null)
			return;

		if (nKey == KeyEvent.VK_DOWN){
			//Check if the child nodes exist and if the node has been expanded
			if ((oNode.getNextNode() != null) && IsExpanded(oNode)){				
				// The next node in pre-order is the first child, which may be a "Dummy"
				// placeholder.
				SelectNode(oNode.getNextNode());
				return;
			}

			//Check if a sibling node exists or not
			//if not, get the next sibling to the parent node
			while (oNode != null){
				if (oNode.getNextSibling() != null){
					SelectNode(oNode.getNextSibling());
					return;
				}
				// Climbs to the parent and looks for its next sibling; at the root the loop ends
				// with no change.
				oNode = (GUITreeNode)oNode.getParent();
			}
		}

		if (nKey == KeyEvent.VK_UP){
			GUITreeNode oSiblingNode = (GUITreeNode)oNode.getPreviousSibling();
			//Check if the current node has a sibling node 
			if (oSiblingNode != null){
				//Check if the sibling node has been expanded or not
				//if expanded get the last child leaf of the sibling node
				if (IsExpanded(oSiblingNode)){
					// Last leaf of the whole subtree, even under collapsed inner nodes.
					oSiblingNode = (GUITreeNode)oSiblingNode.getLastLeaf();
					//"Dummy" leaves will be added to each node to enable the "+" sign 
					//in the left corner of each node.
					//Need to ignore the "Dummy" leaf and select the next available node
					while (oSiblingNode.toString().equalsIgnoreCase("Dummy")){
						// Steps up to the parent of the placeholder so it is never selected.
						oSiblingNode = (GUITreeNode)oSiblingNode.getParent();
					}
				}
				SelectNode(oSiblingNode);
				return;
			}

			//If no sibling nodes exists, then get the previous node
			if (oNode.getPreviousNode() != null){
				// Without an earlier sibling the previous node is the parent; on the first top row
				// that is the hidden root.
				SelectNode(oNode.getPreviousNode());
				return;
			}
		}
	}

	/**
	 * Creates an action to be bounded to a key stroke
	 * @param nKeyCode Virtual Key Code
	 */
	private Action CreateAction(final int nKeyCode){
		Action oNewAction = new AbstractAction() {
		// Copy of the key code so each action keeps its own direction.
		private final int _nKeyCode = nKeyCode;
			public void actionPerformed(ActionEvent ae) {
				KeyClick(_nKeyCode);
			}
		};
		return oNewAction;
	}

	protected void FireActionEvent(String sActionCommand, GUITreeNode oNode)
	{
		if (_oListener == null)
			return;

		if (!_bFiringActionEvent) {
			_bFiringActionEvent = true;

			ActionEvent e = new ActionEvent(
				oNode, ActionEvent.ACTION_PERFORMED, sActionCommand);

			// The node is the event source; listeners cast getSource to reach it.
			_oListener.actionPerformed(e);	
		}
		// Cleared even when the call was skipped, so the guard only blocks one nested level.
		_bFiringActionEvent = false;
	}
	
	private class GUITreeModelListener implements TreeModelListener {
		public void treeNodesChanged(TreeModelEvent e) {
		}

		public void treeNodesInserted(TreeModelEvent e) {
		}

		public void treeNodesRemoved(TreeModelEvent e) {
		}

		public void treeStructureChanged(TreeModelEvent e) {
		}
	}
}
