package com.ralrerix.workbench.common.commoncontrols;

import com.ralrerix.workbench.common.interfaces.IGUISetting;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * Radio button customized for Strategy Workbench.<br/>
 * Radio buttons are used to select from a closed set of choices. No more than one radio button
 * within a group may be selected at any time.
 * 
 * @see javax.swing.JRadioButton
 */
public class GUISettingRadioButton extends JPanel implements ActionListener, IGUISetting
{
  // Make sure no actions trigger events.
  private boolean _bFiringActionEvent = false;
  // The class that is listening for changes to this radio button.
  private ActionListener _oListener = null;

  // All the properties for the control.
  // The caption of the parent container control
  private String _sParentCaption = "";
  // The GUI of the class
  private JRadioButton optButton = new JRadioButton();
  // The GUI of the class
  private GUISettingLabel txtCaption = new GUISettingLabel();

  /**
   * Main constructor for a GUISettingRadioButton
   * 
   * @param oListener
   *          The class that is listening for events from this control.
   */
  public GUISettingRadioButton(ActionListener oListener)
  {
    // Intialize GUI elements.
    try
    {
      jbInit();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    // Listen for self events.
    optButton.addActionListener(this);

    // Add a passed in listener.
    addActionListener(oListener);
  }

  /**
   * Initializes oElements into the panel. This includes all parameters. This includes border, size,
   * and initial values.
   * 
   * @exception Exception
   *              The exception description.
   */
  private void jbInit() throws Exception
  {
    setLayout(new BorderLayout());
    // Multi-line captions sit in the center area beside the button, which is aligned to the top.
    txtCaption.setMultiLine(true);
    add(optButton, BorderLayout.WEST);
    add(txtCaption, BorderLayout.CENTER);

    optButton.setBackground(GUIUtilities.getColor());
    optButton.setVerticalAlignment(SwingConstants.TOP);
    optButton.setBorder(BorderFactory.createEmptyBorder());
    optButton.setPreferredSize(new Dimension(18, 18));
    txtCaption.setFont(GUIUtilities.getFont());
    txtCaption.setBackground(GUIUtilities.getColor());
  }

  /**
   * Defines the action command to call when this GUI object is changed.
   */
  public String getActionCommand()
  {
    return "GUIRadioButtonChanged";
  }

  /**
   * Defines the value of the control
   * 
   * @param sValue
   *          value for the control
   */
  public void setText(String sValue)
  {
    txtCaption.setText(sValue);
  }

  /**
   * Defines the value of the control
   */
  public String getText()
  {
    return txtCaption.getText();
  }

  /**
   * Defines a mnemonic
   */
  public void setMnemonic(char mnemonic)
  {
    optButton.setMnemonic(mnemonic);
    txtCaption.setDisplayedMnemonic(mnemonic);
  }

  /**
   * Indicates if this control was selected.
   */
  public boolean isSelected()
  {
    return optButton.isSelected();
  }

  /**
   * Defines if this control was selected.
   * 
   * @param bValue
   *          true if the state is selected
   */
  public void setSelected(boolean bValue)
  {
    optButton.setSelected(bValue);
  }

  /**
   * Indicates if this control is enabled.
   */
  public boolean isEnabled()
  {
    return optButton.isEnabled();
  }

  /**
   * Defines if this control is enabled.
   * 
   * @param bValue
   *          true if the state is enabled
   */
  public void setEnabled(boolean bValue)
  {
    optButton.setEnabled(bValue);
    txtCaption.setEnabled(bValue);
  }

  /**
   * Defines the color of the text for the radiobutton
   * 
   * @param color
   *          color to use
   */
  public void setForeground(Color color)
  {
    // The button and label are created in field initializers. JPanel's constructor can call this
    // override before then, while they are still null; that NullPointerException is swallowed
    // here.
    try
    {
      optButton.setForeground(color);
      txtCaption.setForeground(color);
    }
    catch (Exception ex)
    {
      // Do nothing in case of a failure.
    }
  }

  /**
   * Defines the color of the background for the radiobutton
   * 
   * @param color
   *          color to use
   */
  public void setBackground(Color color)
  {
    try
    {
      optButton.setBackground(color);
      txtCaption.setBackground(color);
    }
    catch (Exception ex)
    {
      // Do nothing in case of a failure.
    }
  }

  /**
   * Returns the radio button of the control.
   * 
   * @return JRadioButton
   * @exclude
   */
  protected JRadioButton getRadioButton()
  {
    // Exposed so the group can add the inner JRadioButton to its ButtonGroup, which enforces
    // single selection.
    return optButton;
  }

  /**
   * Forwards the radio button's action to the listener of this control.
   */
  public void actionPerformed(ActionEvent e)
  {
    FireActionEvent();
  }

  /**
   * Adds an ActionListener to this radiobutton.
   * 
   * @param oListener
   *          The class that is listening for events from this control.
   */
  public void addActionListener(ActionListener oListener)
  {
    // Keep the reference to the passed in listener.
    _oListener = oListener;
    if (oListener != null)
    {
      listenerList.add(ActionListener.class, oListener);
    }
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
      // Unlike the number control, this calls only _oListener; any other listener in listenerList
      // is not notified.
      ActionEvent oActionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
          getActionCommand());
      if (_oListener != null)
      {
        _oListener.actionPerformed(oActionEvent);
      }
      _bFiringActionEvent = false;
    }
  }

  /**
   * Select the radiobutton when it gets the focus
   * 
   * @param e
   *          FocusEvent
   */
  protected void GUISettingRadioButton_focusGained(FocusEvent e)
  {
    // Selecting a button in a ButtonGroup deselects the other buttons in that group.
    setSelected(true);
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
   * @return caption
   */
  public String getParentCaption()
  {
    return _sParentCaption;
  }
}
