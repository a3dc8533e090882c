package com.ralrerix.workbench.common;

import com.ralrerix.workbench.common.lookandfeel.MSTRLookAndFeel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Placement and look and feel of the workbench windows.
 */
public class WindowUtilities
{
	/**
	 * The top left corner that centres a window of the given size on the screen; never off screen.
	 */
	public static Point CenterFrame(Dimension oSize)
	{
		Dimension oScreen = Toolkit.getDefaultToolkit().getScreenSize();
		return new Point(Math.max(0, (oScreen.width - oSize.width) / 2),
				Math.max(0, (oScreen.height - oSize.height) / 2));
	}

	/**
	 * Installs the workbench look and feel and applies it to the window and its children.
	 */
	public static void setMSTRLookAndFeel(Component oWindow)
	{
		try
		{
			UIManager.setLookAndFeel(new MSTRLookAndFeel());
			if (oWindow != null)
				SwingUtilities.updateComponentTreeUI(oWindow);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Installs the look and feel of the platform the program runs on.
	 */
	public static void setNativeLookAndFeel()
	{
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
