package com.ralrerix.workbench.common.commoncontrols;

import com.ralrerix.workbench.common.guistrings.GUIStrings;
import com.ralrerix.workbench.common.interfaces.IGUISetting;

import javax.swing.JLabel;

/**
 * The label of a setting. The text given to the constructor is a string key (see GUIStrings); a
 * multi-line label shows its text broken at '\n' (drawn by MSTRLabelUI).
 */
public class GUISettingLabel extends JLabel implements IGUISetting
{
	private String _sParentCaption = "";
	private boolean _bMultiLine = false;

	public GUISettingLabel()
	{
		this("");
	}

	public GUISettingLabel(String sKey)
	{
		super(sKey == null || sKey.length() == 0 ? sKey : GUIStrings.getString(sKey));
	}

	public void setMultiLine(boolean bMultiLine)
	{
		_bMultiLine = bMultiLine;
		revalidate();
	}

	public boolean isMultiLine()
	{
		return _bMultiLine;
	}

	public void setParentCaption(String newName)
	{
		_sParentCaption = newName;
	}

	public String getParentCaption()
	{
		return _sParentCaption;
	}
}
