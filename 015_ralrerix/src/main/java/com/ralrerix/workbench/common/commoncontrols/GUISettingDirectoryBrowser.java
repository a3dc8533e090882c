/*
 * Combines a path text field and a "..." button into one setting control that reports path changes
 * to ActionListeners. An action event from the field, or a file approved in the chooser, ends in
 * FireActionEvent with the command "PathChanged". FireActionEvent notifies the listeners held in
 * the component's listenerList. A chosen path replaces the field's text, and getText returns the
 * text trimmed.
 */
package com.ralrerix.workbench.common.commoncontrols;

import com.ralrerix.tools.mautils.utilities.SystemProperties;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * This is a text field for a directory or file path with a "..." button that opens a file chooser.
 * With bDirectoriesOnly the chooser picks directories; otherwise it picks files, offering the
 * filters given as rows {description, extension, extension...}.
 */
public class GUISettingDirectoryBrowser extends GUISettingPanel implements ActionListener
{
  GUISettingTextField txtPath = new GUISettingTextField(this);
  GUISettingButton    cmdBrowse = new GUISettingButton(this, "");
  private boolean     _bDirectoriesOnly;
  private String[][]  _asFilters;
  /**
   * Set only while FireActionEvent dispatches, so a listener that causes another fire during
   * dispatch does not recurse.
   */
  private boolean     _bFiringActionEvent = false;

  public GUISettingDirectoryBrowser(ActionListener iListener, boolean bDirectoriesOnly, String[][] asFilters)
  {
    super();
    _bDirectoriesOnly = bDirectoriesOnly;
    _asFilters = asFilters;
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    if (iListener != null)
    {
      // Goes on the component's own listener list, which FireActionEvent walks; a null listener is
      // not added.
      this.listenerList.add(ActionListener.class, iListener);
    }
  }

  public void setPreferredSize(Dimension oSize)
  {
    // leaves room for the 20-pixel browse button, as GUISettingActiveServersBrowser does
    int j = SystemProperties.isWindowsPlatform() ? 20 : 35;
    // With an outer size of 200x21, the field gets 180x21 when isWindowsPlatform() is true and
    // 165x21 otherwise, and the button stays 20x20 whatever the size.
    txtPath.setPreferredSize(new Dimension((int)oSize.getWidth() - j, (int)oSize.getHeight()));
    cmdBrowse.setPreferredSize(new Dimension(20, 20));
  }

  private void jbInit() throws Exception
  {
    setLayout(new BorderLayout());
    cmdBrowse.setText("...");
    GUISettingPanel jpBrowse = new GUISettingPanel(new BorderLayout());
    jpBrowse.add(txtPath, BorderLayout.CENTER);
    jpBrowse.add(cmdBrowse, BorderLayout.EAST);
    add(jpBrowse, BorderLayout.NORTH);
    // This goes through the override above, so the 5x21 size is applied to the field and button
    // rather than to this panel.
    setPreferredSize(new Dimension(5,21));
  }

  public void setText(String sPath)
  {
    txtPath.setText(sPath);
  }

  public String getText()
  {
    // Because the text is trimmed, a path of only blanks reads as empty, and the chooser then
    // opens at its default directory.
    return txtPath.getText().trim();
  }

  public String toString()
  {
    return getText();
  }

  protected void FireActionEvent(String sActionCommand)
  {
    if (!_bFiringActionEvent)
    {
      _bFiringActionEvent = true;
      Object[] oListeners = this.listenerList.getListenerList();
      ActionEvent oEvent = null;
      // The list holds class and listener in pairs, so stepping back by two from the end reaches
      // the most recently added listener first.
      for (int i = oListeners.length - 2; i >= 0; i -= 2)
      {
        if (oListeners[i] == ActionListener.class)
        {
          if (oEvent == null)
          {
            oEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sActionCommand);
          }
          ((ActionListener) oListeners[i + 1]).actionPerformed(oEvent);
        }
      }
      _bFiringActionEvent = false;
    }
  }

  public void actionPerformed(ActionEvent iEvent)
  {
    Object oSource = iEvent.getSource();
    if (oSource == txtPath)
    {
      FireActionEvent("PathChanged");
    }
    else if (oSource == cmdBrowse)
    {
      // An empty field passes a null directory, which JFileChooser takes as its default directory.
      JFileChooser oChooser = new JFileChooser(getText().length() > 0 ? new File(getText()) : null);
      oChooser.setFileSelectionMode(_bDirectoriesOnly ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
      if (!_bDirectoriesOnly && _asFilters != null)
      {
        for (int i = 0; i < _asFilters.length; i++)
        {
          // Each row is {description, extension, ...}: for {"Text", "txt", "csv"} the copy gives
          // {"txt", "csv"}. A row needs at least one extension, since FileNameExtensionFilter
          // rejects an empty list.
          String[] asExtensions = new String[_asFilters[i].length - 1];
          System.arraycopy(_asFilters[i], 1, asExtensions, 0, asExtensions.length);
          oChooser.addChoosableFileFilter(new FileNameExtensionFilter(_asFilters[i][0], asExtensions));
        }
      }
      // Cancelling leaves the text unchanged and fires nothing.
      if (oChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
      {
        txtPath.setText(oChooser.getSelectedFile().getPath());
        FireActionEvent("PathChanged");
      }
    }
  }

  public void setEnabled(boolean bb)
  {
    // Only the two children change state; this panel's own enabled flag is left as it is.
    txtPath.setEnabled(bb);
    cmdBrowse.setEnabled(bb);
  }
}
