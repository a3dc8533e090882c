package com.ralrerix.sdk.tools.mergeXML;

/**
 * One change of a merged delta as listed in the CompareGUI change list; the list shows its text.
 */
public class XMLListItem
{
	public String text;
	public String src;
	public String action;
	/** the delta element: insert, update, delete or conflict */
	public String nodeName;
	public boolean undoEnabled;

	public XMLListItem(String text, String src, String action, String nodeName, boolean undoEnabled)
	{
		this.text = text;
		this.src = src;
		this.action = action;
		this.nodeName = nodeName;
		this.undoEnabled = undoEnabled;
	}

	public String toString()
	{
		return text;
	}
}
