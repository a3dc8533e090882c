package com.ralrerix.workbench.common.commoncontrols;

import com.ralrerix.workbench.common.guistrings.GUIStrings;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * Use GUISettingTabbedPanel to create a tabbed pane.
 * 
 * @see JTabbedPane
 */
public class GUISettingTabbedPanel extends JTabbedPane
{
  // Counter for numer of tabs in the tabbed panel
  private int nNumTabs = 0;

  /**
   * Instantiates a new GUISettingTabbedPanel.
   */
  public GUISettingTabbedPanel()
  {
    super();
    setBackground(GUIUtilities.getColor());
    setOpaque(true);
  }

  /**
   * Add a tab to the Tabbed panel by specifying a title identifying a string table ID. Callers may
   * specify an icon that will be displayed in the tab as well as a tooltip ID that identifies the
   * string table entry to use.
   * 
   * @param titleID
   *          The string table ID to use as the title
   * @param icon
   *          The icon to use as the tab icon
   * @param oComponent
   *          The component to display in the tab
   * @param tooltipID
   *          The string table ID to use as the tooltip for the tab
   */
  public void AddTabToPanel(String titleID, Icon icon, Component oComponent, String tooltipID)
  {
    String title = GUIStrings.getString(titleID);
    // A tooltip ID is always looked up, even when a tab needs no tooltip.
    String tooltip = GUIStrings.getString(tooltipID);

    this.addTab(title, icon, oComponent, tooltip);

    // Set the tab background and foreground colors.
    setBackgroundAt(nNumTabs, GUIUtilities.getColor());
    setForegroundAt(nNumTabs, GUIUtilities.getTextColor());
    nNumTabs++;
  }

}
