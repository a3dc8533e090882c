package com.ralrerix.workbench.common.commoncontrols;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;

/**
 * Section header: a caption followed by an etched horizontal line.
 * 
 * @see GUISettingLabel
 */
public class GUISettingSection extends GUISettingPanel
{
  /**
   * Create new instance of GUISettingSection
   * 
   * @param sText
   *          text to display in section header
   */
  public GUISettingSection(String sText)
  {
    try
    {
      jbInit(sText);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  /**
   * Create GUI
   * 
   * @param sText
   *          text to display in section header
   * @throws java.lang.Exception
   */
  private void jbInit(String sText) throws Exception
  {

    GUISettingPanel jPanelTitle, jPanelContent, jPanelLineHolder, jPanelLine;
    jPanelTitle = new GUISettingPanel();
    jPanelContent = new GUISettingPanel();
    jPanelLineHolder = new GUISettingPanel();
    jPanelLine = new GUISettingPanel();

    setLayout(new BorderLayout());

    jPanelTitle.setLayout(new BorderLayout());
    add(jPanelTitle, BorderLayout.NORTH);

    jPanelContent.setLayout(new GridLayout());
    jPanelContent.add(new GUISettingLabel(sText), null);
    jPanelTitle.add(jPanelContent, BorderLayout.WEST);

    jPanelLineHolder.setLayout(new BorderLayout());
    // The etched border on a 2-pixel-high panel draws the separator line.
    jPanelLine.setBorder(BorderFactory.createEtchedBorder());
    jPanelLine.setPreferredSize(new Dimension(1, 2));

    jPanelTitle.add(jPanelLineHolder, BorderLayout.CENTER);
    // Empty panels above and below center the line vertically beside the caption.
    jPanelLineHolder.add(new GUISettingPanel(), BorderLayout.NORTH);
    jPanelLineHolder.add(jPanelLine, BorderLayout.CENTER);
    jPanelLineHolder.add(new GUISettingPanel(), BorderLayout.SOUTH);
  }

}
