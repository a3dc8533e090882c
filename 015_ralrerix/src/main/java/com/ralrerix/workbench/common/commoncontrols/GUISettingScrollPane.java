package com.ralrerix.workbench.common.commoncontrols;

import com.ralrerix.workbench.common.lookandfeel.MSTRScrollPaneUI;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * GUISettingScrollPane is a scroll panel with Strategy Workbench's look and feel.
 * 
 * @see javax.swing.JScrollPane
 */
public class GUISettingScrollPane extends JScrollPane
{

  /**
   * Constructor for GUISettingScrollPane
   * 
   * @param view
   *          The view component associated with this ScrollPane
   */
  public GUISettingScrollPane(Component view)
  {
    super(view);
    // Replaces the UI installed by JScrollPane's constructor with the workbench scroll pane look.
    setUI((MSTRScrollPaneUI) MSTRScrollPaneUI.createUI(this));
  }

}
