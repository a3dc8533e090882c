/*
 * A settings check box whose label and mnemonic come from GUIStrings by key, or from given text
 * plus a mnemonic key. Its parent caption starts as that text.
 */
package com.ralrerix.workbench.common.commoncontrols;

import com.ralrerix.workbench.common.guistrings.GUIStrings;
import com.ralrerix.workbench.common.interfaces.IGUISetting;

import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class GUISettingCheckBox extends JCheckBox implements IGUISetting
{
    private String _sParentCaption = "";

    public GUISettingCheckBox(ActionListener Listener, String sKey)
    {
        super();
        InitCheckbox(Listener, GUIStrings.getString(sKey), GUIStrings.getMnemonic(sKey));
    }

    public GUISettingCheckBox(ActionListener Listener, String sText, String sMnemonic)
    {
        super();
        InitCheckbox(Listener, sText, GUIStrings.getMnemonic(sMnemonic));
    }

    private void InitCheckbox(ActionListener Listener, String sText, char cMnemonic)
    {
        addActionListener(Listener);
        setText(sText);
        setMnemonic(cMnemonic);
        setBackground(GUIUtilities.getColor());
        // The parent caption equals the visible text until setParentCaption replaces it.
        _sParentCaption = sText;
    }

    public String getActionCommand()
    {
        // Every instance reports this same command, whatever was set with setActionCommand.
        return ("GUICheckChanged");
    }

    public String toString()
    {
        return getText();
    }

    public void setParentCaption(String sParentCaption)
    {
        _sParentCaption = sParentCaption;
    }
    public String getParentCaption()
    {
        return _sParentCaption;
    }
}
