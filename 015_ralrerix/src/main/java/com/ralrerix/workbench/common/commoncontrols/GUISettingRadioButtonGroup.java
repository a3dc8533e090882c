package com.ralrerix.workbench.common.commoncontrols;

import com.ralrerix.workbench.common.guistrings.GUIStrings;

import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.ButtonGroup;

/**
 * Use GUISettingRadioButtonGroup to create groups of radio buttons.
 * 
 * @see GUISettingRadioButton
 */
public class GUISettingRadioButtonGroup
{
  // Radio buttons group
  private ButtonGroup oBtnGroup = null;
  // Listener for button events
  private ActionListener _oListener = null;
  // Radio buttons of the group, by ID.
  private Hashtable _oRadioButtons = null;

  /**
   * Instantiate a GUISettingRadioButtonGroup
   * 
   * @param oListener
   */
  public GUISettingRadioButtonGroup(ActionListener oListener)
  {
    oBtnGroup = new javax.swing.ButtonGroup();

    _oListener = oListener;
    // Create the map of radio buttons.
    _oRadioButtons = new Hashtable();
  }

  /**
   * Add a button to this group
   * 
   * @param sID
   *          cahracter ID of the button to add
   * @param sValue
   *          value to add in the button
   * @param cMnem
   *          mnemonic to accelerate the buttob
   * @return button
   */
  public GUISettingRadioButton AddButton(String sID, String sValue, char cMnem)
  {
    // All buttons share the listener of the group, so listeners can use isGroupMember or
    // equalsMember to tell which one fired.
    GUISettingRadioButton oRadioButton = new GUISettingRadioButton(_oListener);
    oRadioButton.setText(sValue);
    oRadioButton.setMnemonic(cMnem);

    // Add the radio button to the group.
    oBtnGroup.add(oRadioButton.getRadioButton());

    // Keep the radio button under its ID.
    _oRadioButtons.put(sID, oRadioButton);
    return oRadioButton;
  }

  /**
   * Method AddButton.
   * 
   * @param sID
   *          ID for the button
   * @return GUISettingRadioButton
   */
  public GUISettingRadioButton AddButton(String sID)
  {
    // The ID doubles as the string-table key for both the caption and the mnemonic.
    return AddButton(sID, GUIStrings.getString(sID), GUIStrings.getMnemonic(sID));
  }

  /**
   * Gets is group member
   * 
   * @param oCandidate
   * @return true if group member
   */
  public boolean isGroupMember(Object oCandidate)
  {
    for (Iterator oIter = _oRadioButtons.values().iterator(); oIter.hasNext();)
    {
      GUISettingRadioButton oRbtn = (GUISettingRadioButton) oIter.next();
      // Identity comparison: the candidate must be the wrapper control itself, such as an event
      // source, not its inner JRadioButton.
      if (oRbtn == oCandidate)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true if get button ID equals candidate object
   * 
   * @param sID
   * @param oCandidate
   * @return true if get button ID equals candidate object
   */
  public boolean equalsMember(String sID, Object oCandidate)
  {
    GUISettingRadioButton oRbtn = (GUISettingRadioButton) _oRadioButtons.get(sID);

    if (oRbtn == null)
    {
      return false;
    }

    return (oRbtn == oCandidate);
  }

  /**
   * Defines caption for the button that has the ID
   * 
   * @param sID
   *          ID
   * @return caption
   */
  public String getText(String sID)
  {
    GUISettingRadioButton oRadioButton = (GUISettingRadioButton) _oRadioButtons.get(sID);

    if (oRadioButton == null)
    {
      // Unknown IDs return an empty string rather than null.
      return "";
    }
    else
    {
      return oRadioButton.getText();
    }
  }

  /**
   * Indicate if the button with the ID is selected
   * 
   * @param sID
   *          ID
   * @return true if button is selected
   */
  public boolean isSelected(String sID)
  {
    GUISettingRadioButton oRadioButton = (GUISettingRadioButton) _oRadioButtons.get(sID);

    if (oRadioButton == null)
    {
      return false;
    }
    else
    {
      return oRadioButton.isSelected();
    }
  }

  /**
   * Select or deselect button
   * 
   * @param sID
   * @param bSelected
   */
  public void setSelected(String sID, boolean bSelected)
  {
    GUISettingRadioButton oRadioButton = (GUISettingRadioButton) _oRadioButtons.get(sID);

    if (oRadioButton != null)
    {
      oRadioButton.setSelected(bSelected);
    }
  }

  /**
   * Enable or disable a button
   * 
   * @param sID
   * @param bEnabled
   */
  public void setEnabled(String sID, boolean bEnabled)
  {
    GUISettingRadioButton oRadioButton = (GUISettingRadioButton) _oRadioButtons.get(sID);

    if (oRadioButton != null)
    {
      oRadioButton.setEnabled(bEnabled);
    }
  }

  /**
   * Defines oCaption for a button
   * 
   * @param sID
   *          ID for the button
   * @param sValue
   *          caption for the button
   */
  public void setText(String sID, String sValue)
  {
    GUISettingRadioButton oRadioButton = (GUISettingRadioButton) _oRadioButtons.get(sID);
    if (oRadioButton != null)
    {
      oRadioButton.setText(sValue);
    }
  }

  /**
   * Defines oCaption for a button using a translation
   * 
   * @param sID
   *          ID for the button
   * @param sCaption
   *          caption for the button
   */
  public void setCaption(String sID, String sCaption)
  {
    GUISettingRadioButton oRadioButton = (GUISettingRadioButton) _oRadioButtons.get(sID);

    if (oRadioButton != null)
    {
      // Unlike setText, the argument is a string-table key that is resolved to a caption.
      oRadioButton.setText(GUIStrings.getString(sCaption));
    }
  }
}
