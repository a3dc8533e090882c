package com.ralrerix.workbench.common.commoncontrols;

/**
 * An entry of a GUISettingComboBox: its id, the text shown, the name of its icon (see
 * IconUtilities.getIcon) and how many steps it is indented.
 */
public class GUISettingComboBoxItem
{
	private Object _oID;
	private String _sText;
	private String _sIcon;
	private int _nIndent;

	public GUISettingComboBoxItem(Object oID, String sText)
	{
		this(oID, sText, null, 0);
	}

	public GUISettingComboBoxItem(Object oID, String sText, String sIcon, int nIndent)
	{
		_oID = oID;
		_sText = sText;
		_sIcon = sIcon;
		_nIndent = nIndent;
	}

	public Object getID()
	{
		return _oID;
	}

	public String getIcon()
	{
		return _sIcon;
	}

	public int getIndent()
	{
		return _nIndent;
	}

	public String toString()
	{
		return _sText;
	}
}
