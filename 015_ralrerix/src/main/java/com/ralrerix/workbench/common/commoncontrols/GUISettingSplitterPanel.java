package com.ralrerix.workbench.common.commoncontrols;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * This extended GUI Setting panel is used for splitting two controls into different sections.
 */
public class GUISettingSplitterPanel extends JSplitPane
{

  /**
   * Creates a default instance of a splitter panel.
   * 
   * @param position
   */
  public GUISettingSplitterPanel(int position)
  {
    setBackground(GUIUtilities.getColor());
    setForeground(Color.white);

    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(
        EtchedBorder.LOWERED), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    // While dragging, only the divider panel below moves; the components are laid out again when
    // the drag ends.
    setContinuousLayout(false);
    setUI(new GUISettingSplitterPanelUI());

    setDividerSize(4);
    // An int location is a pixel offset; it takes effect only once the pane has a size.
    setDividerLocation(position);
  }

  /**
   * The Strategy Workbench Divider UI for the split pane. It uses a plain opaque panel as the
   * divider shown while dragging.
   */
  private class GUISettingSplitterPanelUI extends BasicSplitPaneUI
  {
    public GUISettingSplitterPanelUI()
    {
      super();
      setContinuousLayout(false);
      GUISettingPanel oPanel = new GUISettingPanel();
      oPanel.setOpaque(true);
      // Opaque, so the divider drawn while dragging is visible against the panels.
      setNonContinuousLayoutDivider(oPanel);
    }
  }

}
