package com.ralrerix.workbench.common.commoncontrols;

import com.ralrerix.workbench.common.interfaces.IGUISetting;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * The basis of the strategy-workbench number textbox. This allows entry only for numbers, and
 * configuration to have a minimum, maximum value and maximum allowable characters. This can also be
 * configured to "fill in" spaces and not allow text to be entered.
 */
public class GUISettingNumber extends JPanel implements ActionListener, IGUISetting
{
  // Make sure no actions trigger events.
  private boolean _bFiringActionEvent = false;
  // The class that is listening for changes to this number.
  private ActionListener _oListener = null;

  // Flag to indicate if the text box will "fill in" spaces for numbers entered
  // less than the max characters allowed.
  private boolean _bFillSpaces = false;

  // All the properties for the control.
  // The GUI of the class
  private GUISettingTextField txtInput = new GUISettingTextField(this);
  // The minimum allowable value
  private long _nMinValue = 0;
  // The maximum allowable value
  private long _nMaxValue = 9999999;
  // The maximum allowable characters
  private int _nMaxChars = 7;
  // The caption of the parent container control
  private String _sParentCaption = "";
  // Indicates if this control was configured with parameters
  private boolean _bComplete = false;

  /**
   * Creates a default instance of this control. This is not a "complete" control and needs to be
   * configured so that is accepts data correctly. Use the other constructor to have a "complete"
   * control.
   * 
   * @param oListener
   *          The class that is listening for events from this control.
   */
  public GUISettingNumber(ActionListener oListener)
  {
    // Without range arguments the control is not complete, so CheckValue only tests that the text
    // parses and truncates it to a whole number; the default 0 to 9999999 range and 7-character
    // limit are never enforced.
    Init(oListener);
  }

  /**
   * Constructor for a GUISettingNumber
   * 
   * @param oListener
   *          The class that is listening for events from this control.
   * @param nMinValue
   *          Minimum allowable number
   * @param nMaxValue
   *          Maximum allowable number
   * @param nMaxChars
   *          Maximum number of formatted characters, resulting from nMinValue and nMaxValue. This
   *          is will be used to know the maximum length to build the string value. Very important.
   */
  public GUISettingNumber(ActionListener oListener, long nMinValue, long nMaxValue, int nMaxChars)
  {
    // The range checks in CheckValue run only when this flag is set. The fields must be assigned
    // before Init, because Init builds the verifier that reads them.
    _bComplete = true;
    _nMinValue = nMinValue;
    _nMaxValue = nMaxValue;
    _nMaxChars = nMaxChars;
    Init(oListener);
  }

  /**
   * Flags the control to align text on an horizontal plane
   * 
   * @param nAlignment
   *          Specifies the alignment
   * @see javax.swing.SwingConstants
   */
  public void setHorizontalAlignment(int nAlignment)
  {
    txtInput.setHorizontalAlignment(nAlignment);
  }

  /**
   * Sets if the control can accept typed values
   * 
   * @param bEnabled
   *          true if the control is enabled
   * @exclude
   */
  public void setEnabled(boolean bEnabled)
  {
    txtInput.setEnabled(bEnabled);
  }

  /**
   * This method will "fill" in spaces that the user did not type, with the character 0.
   */
  private void addPadding()
  {
    String sCurrentValue = txtInput.getText().trim();
    int nCurrentChars = sCurrentValue.length();
    StringBuffer sFilledValue = new StringBuffer(sCurrentValue);

    // Pads on the left up to _nMaxChars. For example, with 2 max chars, "5" becomes "05". Text
    // already that long or longer is left as it is.
    for (int i = 0; i < (_nMaxChars - nCurrentChars); i++)
    {
      sFilledValue.insert(0, "0");
    }
    txtInput.setText(sFilledValue.toString());
  }

  /**
   * Sets control's value
   * 
   * @param nValue
   *          value to be set
   */
  public void setLongValue(long nValue)
  {
    // Runs the same validation as the input verifier, so an out-of-range value is replaced at once
    // and can fire a ValueResetToMaximum event.
    txtInput.setText(String.valueOf(nValue));
    CheckValue(txtInput);
  }

  /**
   * Defines the value of the control
   */
  public long getLongValue()
  {
    // Empty text reads as the minimum. Other text that does not parse as a long throws
    // NumberFormatException.
    if (txtInput.getText().equals(""))
    {
      return _nMinValue;
    }

    long nValue = Long.parseLong(txtInput.getText());
    // Clamps on read only; the displayed text is left unchanged.
    if (nValue < _nMinValue)
    {
      nValue = _nMinValue;
    }
    else if (nValue > _nMaxValue)
    {
      nValue = _nMaxValue;
    }
    return nValue;
  }

  /**
   * Defines the value of the control
   */
  public String getStringValue()
  {
    return txtInput.getText().trim();
  }

  /**
   * Defines the border for the control
   * 
   * @param border
   *          The border to apply to the control and its text field
   */
  public void setBorder(Border border)
  {
    // The text field is still null when JPanel's constructor calls setBorder before the field
    // initializers run, hence the guard below.
    super.setBorder(border);

    if (txtInput != null)
    {
      txtInput.setBorder(border);
    }
  }

  /**
   * Defines minimum value per cell
   */
  public long getMinValuePerCell()
  {
    return _nMinValue;
  }

  /**
   * Defines minimum value per cell
   * 
   * @param nMinValuePerCell
   *          minimum value per cell
   */
  public void setMinValuePerCell(long nMinValuePerCell)
  {
    _nMinValue = nMinValuePerCell;
  }

  /**
   * Defines maximum value per cell
   */
  public long getMaxValuePerCell()
  {
    return _nMaxValue;
  }

  /**
   * Defines maximum value per cell
   */
  public void setMaxValuePerCell(long nMaxValuePerCell)
  {
    _nMaxValue = nMaxValuePerCell;
  }

  /**
   * Defines if spaces are filled in
   */
  public boolean getFillSpaces()
  {
    return _bFillSpaces;
  }

  /**
   * Indicates if spaces are filled in
   * 
   * @param bFillSpaces
   *          Indicates if spaces are filled in
   */
  public void setFillSpaces(boolean bFillSpaces)
  {
    _bFillSpaces = bFillSpaces;
  }

  /**
   * Initializes the GUI, the input verifier and the listener of the control.
   * 
   * @param oListener
   *          The class that is listening for events from this control.
   */
  private void Init(ActionListener oListener)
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

    // Add a numbers_only verifier to the text box.
    txtInput.setInputVerifier(new NumberVerifier());

    // Keep the reference to the passed in listener.
    _oListener = oListener;
    if (oListener != null)
    {
      // The listener is registered in the panel's listenerList, which FireActionEvent walks;
      // _oListener itself is not used to fire events.
      listenerList.add(ActionListener.class, oListener);
    }
  }

  /**
   * Moves the focus to the text box, and selects all its contents.
   */
  private void setFocusToText()
  {
    txtInput.requestFocus();
    txtInput.selectAll();
  }
  
  public void requestFocus()
  {
    setFocusToText();
  }

  /**
   * Initializes oElements into the panel. This includes all parameters. This includes border, size,
   * and initial values. This also setup all event handlers.
   * 
   * @exception Exception
   *              The exception description.
   */
  private void jbInit() throws Exception
  {
    setLayout(new BorderLayout());

    // Setup the GUI and default values.
    add(txtInput, BorderLayout.CENTER);
    // The panel passes focus to the text field, so focusing the control focuses the field and
    // selects its text.
    addFocusListener(new PanelFocusListener());
    txtInput.setNumbersOnly(true);
  }

  /**
   * Verifies if the current control value is valid. This method will check on the max chars allowed
   * and the min/max value range.
   * 
   * @param textControl
   *          The textbox to verify.
   */
  private boolean CheckValue(JTextField textControl)
  {
    // The text is read before padding. With fill spaces on, the checks below use the unpadded
    // value while the field shows the padded one.
    String sCheckValue = textControl.getText().trim();
    double nIntegerCheckValue = 0;
    long nLongValue = 0;

    if (_bFillSpaces)
    {
      addPadding();
    }

    // Check for conversion to a double.
    try
    {
      // Parsed as a double so that input such as "12.7" is accepted and truncated toward zero to
      // 12 below, rather than rejected.
      nIntegerCheckValue = Double.parseDouble(sCheckValue);
    }
    catch (NumberFormatException nfe)
    {
      // Unparseable text, including empty text, is replaced by the minimum value and verification
      // fails.
      textControl.setText(String.valueOf(_nMinValue));
      return false;
    }

    // The value is good and can be rounded if required and max chars is
    // maintained.
    if (!_bFillSpaces)
    {
      // With fill spaces on, this step is skipped and nLongValue stays 0. The range checks below
      // then compare 0, not the typed value, against the bounds.
      nLongValue = (long) nIntegerCheckValue;
      if (!sCheckValue.equals(String.valueOf(nLongValue)))
      {
        textControl.setText(String.valueOf(nLongValue));
        sCheckValue = textControl.getText().trim();
      }
    }

    // If _bComplete is true, verify other consitions.
    if (_bComplete)
    {
      // Long value is greater than max value
      if (nLongValue > _nMaxValue)
      {
        // The event is fired before the text is reset, so listeners still see the out-of-range
        // text.
        FireActionEvent("ValueResetToMaximum");
        textControl.setText(String.valueOf(_nMaxValue));
        return false;
      }
      // Long value is less than min value
      else if (nLongValue < _nMinValue)
      {
        textControl.setText(String.valueOf(_nMinValue));
        return false;
      }
      // Text that is too long is reset to the maximum, not the minimum.
      if (sCheckValue.length() > _nMaxChars)
      {
        textControl.setText(String.valueOf(_nMaxValue));
        return false;
      }
    }
    return true;
  }

  /**
   * Fires a specific event on the listening class.
   * 
   * @param strMessage
   *          The string message
   */
  protected void FireActionEvent(String strMessage)
  {
    // Guards against re-entry if a listener causes another event while one is being delivered.
    if (!_bFiringActionEvent)
    {
      // Fire the action event.
      _bFiringActionEvent = true;
      Object[] listeners = listenerList.getListenerList();
      ActionEvent e = null;
      // The listener list stores class and listener pairs, so the loop steps by 2 and calls
      // listeners from last added to first.
      for (int i = listeners.length - 2; i >= 0; i -= 2)
      {
        if (listeners[i] == ActionListener.class)
        {
          if (e == null)
          {
            // The event is built once and only if at least one ActionListener is present.
            e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand(strMessage));
          }
          ((ActionListener) listeners[i + 1]).actionPerformed(e);
        }
      }
      _bFiringActionEvent = false;
    }
  }

  /**
   * Defines an action command
   */
  public String getActionCommand(String sAction)
  {
    // Define the action command based on whether or not a enter key was pressed.
    if (sAction.equals("VK_ENTER") || sAction.equals("ValueResetToMaximum"))
    {
      // Only these two commands pass through; any other command is reported as NumberChanged.
      return sAction;
    }
    else
    {
      return "NumberChanged";
    }
  }

  /**
   * Forwards action events of the text box to the listeners of this control.
   */
  public void actionPerformed(ActionEvent oActionEvent)
  {
    // Only events from this control's own text field are forwarded.
    if (oActionEvent.getSource() == txtInput)
    {
      FireActionEvent(oActionEvent.getActionCommand());
    }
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
   * Support that returns the caption of the parent container control
   * 
   * @return The caption of the parent container control
   */
  public String getParentCaption()
  {
    return _sParentCaption;
  }

  /**
   * Implementation of a FocusListener which will set the control focus to the proper location.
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

  /**
   * A class to verify that a control contains a number.
   */
  class NumberVerifier extends InputVerifier
  {
    public boolean verify(JComponent c)
    {
      // A false result keeps focus in the field. CheckValue has already replaced the text with a
      // corrected value at that point, so the next focus change verifies the new text.
      if (CheckValue((JTextField) c))
      {
        // The data is correct.
        return true;
      }
      else
      {
        // The data is wrong. Just beep.
        Toolkit.getDefaultToolkit().beep();
        return false;
      }
    }
  }
}
