/*
 * Wraps a JList backed by its own DefaultListModel in a scroll pane and exposes list operations on
 * the panel. Element methods such as addElement, get, clear and removeAllElements act on the
 * stored model, while selection, rendering and getModel go to the JList. The selection listener,
 * selection mode and visible row count given to the constructor are applied once, when the list is
 * built.
 */
package com.ralrerix.workbench.common.commoncontrols;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionListener;

public class GUIList extends GUISettingPanel
{
   // -----------------------------------------------------------------------
  // VARIABLES:  PRIVATE
  // -----------------------------------------------------------------------
  private DefaultListModel lstmdlCounter = null;
  private JList lstCounters = null;
  // -----------------------------------------------------------------------
  // CONSTRUCTORS
  // -----------------------------------------------------------------------
  public GUIList(ListSelectionListener iListSelectionListener, int iSelectMode, int nRowCount)
  {
     super();
     lstmdlCounter = new DefaultListModel();
     lstCounters = new JList(lstmdlCounter);
     lstCounters.setSelectionMode(iSelectMode);
     lstCounters.addListSelectionListener(iListSelectionListener);
     lstCounters.setVisibleRowCount(nRowCount);
     lstCounters.setBackground(Color.white);
     JScrollPane oSP = new JScrollPane(lstCounters);
     // A GridLayout with default arguments has a single cell, so the scroll pane fills the whole
     // panel.
     setLayout(new GridLayout());
     add(oSP, null);
  }

  public void removeAllElements()
  {
    lstmdlCounter.removeAllElements();
  }
  public void addElement(Object oIn)
  {
    lstmdlCounter.addElement(oIn);
  }

  public void updateUI()
  {
    // The check covers any updateUI call that arrives before the constructor assigns lstCounters,
    // such as one made while the superclass is being constructed.
    if (lstCounters != null)
    {
      lstCounters.updateUI();
    }
  }
  public int getSelectedIndex()
  {
    return lstCounters.getSelectedIndex();
  }
  public void setSelectedIndex(int iIn)
  {
    lstCounters.setSelectedIndex(iIn);
  }
  public Object[] getSelectedValues()
  {
    return lstCounters.getSelectedValues();
  }
  public void SelectAll()
  {
    int [] iSelectedItems = new int[lstmdlCounter.getSize()];

    for (int i = 1; i < lstmdlCounter.getSize(); i++)
    {
      iSelectedItems[i-1] = i;
    }

    lstCounters.setSelectedIndices(iSelectedItems);
  }
  public ListModel getModel()
  {
    return lstCounters.getModel();
  }

  public Object getSelectedValue()
  {
    return lstCounters.getSelectedValue();
  }

  public Object get(int iIndex)
  {
    return lstmdlCounter.get(iIndex);
  }
  public void clearSelection()
  {
    lstCounters.clearSelection();
  }
  public void clear()
  {
    lstmdlCounter.clear();
  }
  public void setListData(Vector oIn)
  {
    // JList.setListData installs a new model built from the vector, so afterwards the list no
    // longer shows lstmdlCounter: addElement, get and clear still act on lstmdlCounter, while
    // getModel returns the new model.
    lstCounters.setListData(oIn);
  }
  public void setSelectionMode(int nMode)
  {
    lstCounters.setSelectionMode(nMode);
  }
  public void setCellRenderer(ListCellRenderer cr)
  {
    lstCounters.setCellRenderer(cr);
  }

}
