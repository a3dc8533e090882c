/*
 * Paints each panel as a flat fill of the look and feel's "Panel.background" colour, with the
 * component's border drawn on top. One instance serves every panel: it is made on the first
 * createUI call, and colours are read at paint time from the defaults table captured when the
 * class loads.
 */
package com.ralrerix.workbench.common.lookandfeel;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.PanelUI;

/**
 * This class implements the ComponentUI stuff for the Panel object.
 */
public class MSTRPanelUI extends PanelUI
{

	private static MSTRPanelUI oPanelUI = null;
	/**
	 * The table reference is taken once, at class initialisation, so this class reads its colours
	 * from whatever look-and-feel defaults were in place at that moment.
	 */
	private static final UIDefaults oSettingsTable = UIManager.getLookAndFeelDefaults();

	public static ComponentUI createUI(JComponent c)
	{
		if (oPanelUI == null)
			oPanelUI = new MSTRPanelUI();
		return oPanelUI;
	}

	public void installUI(JComponent c)
	{
		super.installUI(c);
	}

	public void uninstallUI(JComponent c)
	{
		super.uninstallUI(c);
	}

	// Finds a default resource by key
	protected Object findDefaultResource(String key)
	{
		Object oResource = null;

		try
		{
			UIDefaults oMap = UIManager.getDefaults();
			oResource = oMap.get(key);
		}
		catch (Exception e)
		{
			// On any lookup failure the exception is printed and null is returned.
			System.err.println(e);
		}
		return oResource;
	}

	public void paint(Graphics g, JComponent c)
	{
		super.paint(g, c);
		g.setColor(oSettingsTable.getColor("Panel.background"));
		// The fill covers the whole component, from 0,0 to its full width and height, and the
		// border is painted after it so the border stays visible.
		g.fillRect(0, 0, c.getWidth(), c.getHeight());
		if (c.getBorder() != null)
			c.getBorder().paintBorder(c, g, 0, 0, c.getWidth(), c.getHeight());
	}

}
