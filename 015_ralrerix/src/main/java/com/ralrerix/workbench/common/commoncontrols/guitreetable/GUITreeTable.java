/*
 * Puts a tree on the left, with a combo box above it, and a two-column table in the centre, and
 * tries to keep the table's rows lined up with the tree rows now on screen. The tree's row height
 * and scroll block increment are copied from the table's row height so that one tree row matches
 * one table row. The table starts with four blank rows. As each tree row is painted, the local
 * renderer grows or shrinks the table to the visible row count. It then writes that node's text
 * into the table row found relative to the topmost visible tree row.
 */
package com.ralrerix.workbench.common.commoncontrols.guitreetable;

import com.ralrerix.workbench.common.commoncontrols.GUISettingComboBox;
import com.ralrerix.workbench.common.commoncontrols.GUISettingPanel;
import com.ralrerix.workbench.common.commoncontrols.GUITable;
import com.ralrerix.workbench.common.commoncontrols.GUITree;
import com.ralrerix.workbench.common.commoncontrols.GUITreeNodeRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JTree;

public class GUITreeTable extends GUISettingPanel {
	GUITree		oTree = null;
	GUITable	oTable = null;

	public GUITreeTable(GUITree tree) {
		super(new BorderLayout());

		oTree = tree;

		GUISettingPanel oLeftPanel = new GUISettingPanel(new BorderLayout());
		
		GUISettingComboBox combo = new GUISettingComboBox();
		oLeftPanel.add(combo, BorderLayout.NORTH);
		
		oLeftPanel.add(tree, BorderLayout.CENTER);
		add(oLeftPanel, BorderLayout.WEST);

		Vector toAdd = new Vector(2);
		toAdd.add("a");
		toAdd.add("b");
		GUITable table = new GUITable(null, toAdd);
		oTable = table;
		
	    add(table, BorderLayout.CENTER); 
		tree.setCellRenderer(new LocalGUITreeNodeRenderer());
		tree.setRowHeight(table.getRowHeight());
   		tree.oScrollPane.getVerticalScrollBar().setBlockIncrement(table.getRowHeight());
		AddRows(4);
	}
	
	public int getVisibleNodeCount() {
		// The height is cast to int before an integer division, so partial rows are dropped: a
		// visible height of 100 with a row height of 16 gives 6; a row height of zero would throw
		// ArithmeticException.
		return (int)oTree.getVisibleRect().getHeight() / oTree.getRowHeight();	
	}
	
	private void RemoveRows(int nCount) {
		for (int i = 0; i < nCount; i++) {
			// Always removes the first row, so nCount calls take nCount rows off the top.
			oTable.RemoveRows(0);
		}
	}
	
	private void AddRows(int nCount) {
		for (int i = 0; i < nCount; i++) {
			Vector v = new Vector(2);
			v.add("");
			v.add("");
			oTable.AddRow(v);
		}
	}	

	class LocalGUITreeNodeRenderer extends GUITreeNodeRenderer {
		public Component getTreeCellRendererComponent(JTree tree, Object value,  boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// Keep the table's row count in step with the visible tree rows
			int nVisibleNodeCount = getVisibleNodeCount();
			// Never more rows than the tree actually has: 6 visible slots but only 3 tree rows
			// gives 3.
			int NeededNodeCount = Math.min(nVisibleNodeCount , oTree.getRowCount());
			if (NeededNodeCount < oTable.getRowCount()) {
				RemoveRows(oTable.getRowCount() - NeededNodeCount);
			} else if (NeededNodeCount > oTable.getRowCount()) {
				AddRows(NeededNodeCount - oTable.getRowCount());
			} 
			int offset = oTree.oScrollPane.getVerticalScrollBar().getModel().getValue();
			System.out.println(row);
			// Index relative to the tree row nearest the current scroll position: with row 10 at
			// the top, painting row 12 writes into table row 2.
			int row_offset = row - tree.getClosestRowForLocation(1,offset);
			oTable.setValueAt(value.toString(), row_offset, 0);
			oTree.updateUI();
			return super.getTreeCellRendererComponent(tree, value,  sel, expanded, leaf, row_offset, hasFocus);					
		}		
	}
}
