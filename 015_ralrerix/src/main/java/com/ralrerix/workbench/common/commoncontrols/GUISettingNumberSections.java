package com.ralrerix.workbench.common.commoncontrols;

import com.ralrerix.workbench.common.Utilities;
import com.ralrerix.workbench.common.interfaces.IGUISetting;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

/**
 * Use GUISettingNumberSections to show time with different controls for each part of the time
 * project. Time string is calculated depending of each time part and depending on separator.
 * 
 * @see GUISettingNumber
 */
public class GUISettingNumberSections extends GUISettingPanel implements ActionListener, IGUISetting
{
  // Make sure no actions trigger events.
  private boolean _bFiringActionEvent = false;
  // The class that is listening for changes to this number.
  private ActionListener _oListener = null;

  // All the properties for the control.
  // The caption of the parent container control
  private String _sParentCaption = "";
  // Sections to display
  private int _nSections = 0;
  // Separator string
  private String _sSeparator = "";
  // Max values
  private long[] _nMaxValues;
  // Min values
  private long[] _nMinValues;
  // Fill spaces
  private boolean _bFillSpaces;

  // Hold section controls
  private Vector _oSections = new Vector();

  /**
   * Create GUISettingNumberSections
   * 
   * @param oListener
   *          The class that is listening for events from this control.
   * @param nSections
   *          Number of sections to display
   * @param sSeparator
   *          Separator string
   * @param nMaxValues
   *          Array of max values for each section
   * @param nMinValues
   *          Array of min values for each section
   * @param bFillSpaces
   *          Fill spaces
   */
  public GUISettingNumberSections(ActionListener oListener, int nSections, String sSeparator,
      long[] nMaxValues, long[] nMinValues, boolean bFillSpaces)
  {
    // Both arrays need at least nSections entries, and nSections must be at least 1, or jbInit and
    // CreatePanels fail by index.
    _nSections = nSections;
    _sSeparator = sSeparator;
    _nMaxValues = nMaxValues;
    _nMinValues = nMinValues;
    _bFillSpaces = bFillSpaces;

    try
    {
      // Exceptions during building are only printed, which can leave _oSections empty. Later calls
      // to getText, requestFocus or setText then fail.
      jbInit();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    // Keep the reference to the passed in listener.
    _oListener = oListener;
    if (oListener != null)
    {
      listenerList.add(ActionListener.class, oListener);
    }
  }

  /**
   * Method jbInit.
   * 
   * @exception Exception
   */
  private void jbInit() throws Exception
  {
    setLayout(new BorderLayout());
    super.setBorder(BorderFactory.createLoweredBevelBorder());

    // Calculate max width
    long nMaxWidth = 0;
    for (int i = 0; i < _nMaxValues.length; i++)
    {
      // The widest maximum sets one shared character width for every section. For example,
      // maximums {23, 59, 59} give a width of 2.
      nMaxWidth = Math.max(nMaxWidth, _nMaxValues[i]);
    }

    // create panels
    GUISettingPanel oMainPanel = CreatePanels(1, String.valueOf(nMaxWidth).length());

    add(oMainPanel, BorderLayout.NORTH);

    addFocusListener(new PanelFocusListener());

    // The preferred width of 5 is expected to be overridden by the layout of the parent.
    setPreferredSize(new Dimension(5, 21));
  }

  /**
   * Moves the focus to the text box, and selects all its contents.
   */
  private void setFocusToText()
  {
    ((GUISettingNumber) _oSections.get(0)).requestFocus();
  }

  /**
   * @see java.awt.Component#requestFocus()
   */
  public void requestFocus()
  {
    setFocusToText();
  }

  /**
   * Recursive method to create controls depending on number of sections
   * 
   * @param nSection
   *          section number
   * @param nWidth
   *          maximum width of each section (number of characters for display)
   * @return GUISettingPanel
   */
  private GUISettingPanel CreatePanels(int nSection, int nWidth)
  {
    GUISettingPanel oPanel = new GUISettingPanel(new BorderLayout());

    // Sections are numbered from 1, so index nSection - 1 selects the bounds. Every section is
    // complete, so its range is enforced.
    GUISettingNumber oNumber = new GUISettingNumber(this, _nMinValues[nSection - 1],
        _nMaxValues[nSection - 1], nWidth);
    oNumber.setHorizontalAlignment(SwingConstants.TRAILING);
    oNumber.setPreferredSize(new Dimension(20, 20));
    oNumber.setBorder(null);
    // Zero padding is always on for sections, whatever value _bFillSpaces holds.
    oNumber.setFillSpaces(true);
    // The initial value is the section number, so the sections start as 1, 2, 3 and so on.
    oNumber.setLongValue(nSection);

    _oSections.add(oNumber);
    oPanel.add(oNumber, BorderLayout.WEST);
    oPanel.setBackground(Color.white);

    // Each later section is nested inside the separator panel of the previous one, so the sections
    // are laid out in order from left to right.
    if (nSection < _nSections)
    {
      GUISettingPanel oSeparatorPanel = CreateSeparatorPanel();
      oPanel.add(oSeparatorPanel, BorderLayout.CENTER);
      oSeparatorPanel.add(CreatePanels(nSection + 1, nWidth), BorderLayout.CENTER);
    }

    return oPanel;
  }

  /**
   * Method CreateSeparatorPanel.
   * 
   * @return GUISettingPanel
   */
  private GUISettingPanel CreateSeparatorPanel()
  {
    GUISettingPanel oPanel = new GUISettingPanel(new BorderLayout());

    // A null listener means the disabled separator field reports no events.
    GUISettingTextField txtSep = new GUISettingTextField(null, _sSeparator);
    txtSep.setBorder(null);
    txtSep.setEnabled(false);
    oPanel.add(txtSep, BorderLayout.WEST);
    return oPanel;
  }

  /**
   * Set control's value
   * 
   * @param text
   *          text to display in time controls
   */
  public void setText(String text)
  {
    // There must be no more parts than sections, or get(i) fails; with fewer parts, the remaining
    // sections keep their values. Each part must parse as a long.
    Vector oSplit = Utilities.SplitString(text, _sSeparator);

    for (int i = 0; i < oSplit.size(); i++)
    {
      ((GUISettingNumber) _oSections.get(i)).setLongValue(Long.parseLong(oSplit.get(i).toString()));
    }
  }

  /**
   * Return control's value
   * 
   * @return time string with separators
   */
  public String getText()
  {
    String sRet = "";

    for (int i = 0; i < _oSections.size(); i++)
    {
      GUISettingNumber oThisNumber = (GUISettingNumber) _oSections.get(i);
      sRet += oThisNumber.getStringValue() + _sSeparator;
    }

    // Removes the trailing separator. For example, "01:02:" with ":" gives "01:02". At least one
    // section is required.
    sRet = sRet.substring(0, sRet.length() - _sSeparator.length());
    return sRet;
  }

  /**
   * Defines a String represantation of this object.
   */
  public String toString()
  {
    return getText();
  }

  /**
   * Fires a specific event on the listening class.
   */
  protected void FireActionEvent()
  {
    if (!_bFiringActionEvent)
    {
      // Fire the action event.
      _bFiringActionEvent = true;
      Object[] listeners = listenerList.getListenerList();
      ActionEvent e = null;
      for (int i = listeners.length - 2; i >= 0; i -= 2)
      {
        if (listeners[i] == ActionListener.class)
        {
          if (e == null)
          {
            // Every change in any section is reported with the single command TimeChanged.
            e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand());
          }
          ((ActionListener) listeners[i + 1]).actionPerformed(e);
        }
      }
      _bFiringActionEvent = false;
    }
  }

  /**
   * Defines an action command.
   * 
   * @return action command
   */
  public String getActionCommand()
  {
    return "TimeChanged";
  }

  /**
   * Calls the FireActionEvent method
   * 
   * @param oActionEvent
   */
  public void actionPerformed(ActionEvent oActionEvent)
  {
    FireActionEvent();
  }

  /**
   * Support that sets the caption of the parent container control
   * 
   * @param sCaption
   *          The caption of the parent container control
   */
  public void setParentCaption(String sCaption)
  {
    _sParentCaption = sCaption;
  }

  /**
   * Defines the caption of the parent container control
   * 
   * @return the caption of the parent container control
   */
  public String getParentCaption()
  {
    return _sParentCaption;
  }

  /**
   * Inner class to get focus
   */
  public class PanelFocusListener implements FocusListener
  {
    public void focusGained(FocusEvent e)
    {
      setFocusToText();
    }

    public void focusLost(FocusEvent e)
    {
      // Do nothing.
    }
  }
}
