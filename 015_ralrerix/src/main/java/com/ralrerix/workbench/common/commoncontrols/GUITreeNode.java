/*
 * Tree node that wraps an arbitrary item, whose toString supplies the displayed text, and adds a
 * key, tag, icon, bold flag and checkbox state for GUITree and its renderer. Checking a node set
 * to the children mode pushes the same check value down through its subtree.
 */
package com.ralrerix.workbench.common.commoncontrols;

import com.ralrerix.workbench.common.icons.IconUtilities;

import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class GUITreeNode
	extends DefaultMutableTreeNode
{
	/**
	 * Check modes: 0 changes only this node, 1 makes setChecked also apply to each child.
	 */
	public final int enumCheckBoxSelectSingle = 0;
	public final int enumCheckBoxSelectChildren = 1;

	private boolean _bUseCheckBox = false;
	private int _nCheckSelectionMode = enumCheckBoxSelectSingle;
	private String _sKey = "";
	private String _sText = "";
	private Object _oItem;
	private String _sIconName = "";
	private String _sTag = "";
	/** Provide minimal support for icons. */
	private Icon _oIcon = null;
	/** Provide minimal support for fonts. */
	private boolean _bFontBold = false;
	private boolean _bIsChecked = false;

	/**
	 * Creates a new instance of GUITreeNode
	 * @param sKey .
	 * @param oItem .
	 */
	public GUITreeNode(String sKey, Object oItem)
	{
		Initialize(sKey, oItem, "", null);
	}

	public GUITreeNode(String sKey, Object oItem, String sIconName)
	{
		Initialize(sKey, oItem, "", IconUtilities.getIcon(sIconName));
	}

	/**
	 * @param sKey .
	 * @param oItem .
	 * @param oIcon .
	 */
	public GUITreeNode(String sKey, Object oItem, Icon oIcon)
	{
		Initialize(sKey, oItem, "", oIcon);
	}

	public GUITreeNode(
		String sKey, Object oItem, 
		String sTag, Icon oIcon)
	{
		Initialize(sKey, oItem, sTag, oIcon);
	}

	private void Initialize(
		String sKey, Object oItem,
		String sTag, Icon oIcon)
	{
		_sKey = sKey;
		_oItem = oItem;
		_oIcon = oIcon;
		_sTag = sTag;
	}

	public String getID()
	{
		return _sKey;
	}

	public Object getObject()
	{
		return _oItem;
	}
	
	public Icon getIcon()
	{
		return _oIcon;
	}
	
	/**
	 * Display text comes from the item, so a null item makes this throw; GUITree's FindNode and
	 * default comparator match on this same text.
	 */
	public String toString()
	{
		return (_oItem.toString());
	}
	
	public boolean getUseCheckbox()
	{
		return _bUseCheckBox;
	}

	public void setUseCheckbox(boolean bEnable)
	{
		_bUseCheckBox = bEnable;
	}

	/**
	 * Returns the checkbox selection mode for this node.
	 */
	public int getCheckboxSelectionMode()
	{
		return _nCheckSelectionMode;
	}

	public void setUseCheckboxSelectionMode(int _nCheckSelectionModeObj)
	{
		_nCheckSelectionMode = _nCheckSelectionModeObj;
	}


	public String getTag()
	{
		return _sTag;
	}
	
	public boolean isChecked()
	{
		return _bIsChecked;
	}
	
	public void setChecked(boolean bChecked)
	{
		_bIsChecked = bChecked;

		if (_nCheckSelectionMode == enumCheckBoxSelectChildren) {
			// DefaultMutableTreeNode leaves children null until a first child is added, so a leaf
			// skips the loop.
			if (children != null) {
				for(Enumeration e = children.elements(); e.hasMoreElements(); ) {
					// The cast requires every child to be a GUITreeNode.
					GUITreeNode oChildNode = (GUITreeNode)e.nextElement();
					// The child uses its own mode, so the cascade goes deeper only through
					// children also in mode 1; a mode 0 child is updated but its own children are
					// not.
					oChildNode.setChecked(bChecked);
				}
			}
		}
	}

	/**
	 * Indicate whether or not this tree node should render with a bold font.
	 */
	public boolean isFontBold() {
		return _bFontBold;
	}

	public void setFontBold(boolean bFontBold) {
		_bFontBold = bFontBold;
	}
}
