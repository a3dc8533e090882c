/*
 * Paints scroll panes with a solid blue fill behind a see-through viewport, and colours the
 * vertical scroll bar red. update makes the viewport non-opaque so the fill shows through, fills
 * only when the viewport holds a view, and then passes on to paint. All scroll panes share one
 * instance, made on the first createUI call.
 */
package com.ralrerix.workbench.common.lookandfeel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicScrollPaneUI;

/**
 * This class implements the ComponentUI stuff for the JScrollPane object.
 */
public class MSTRScrollPaneUI extends BasicScrollPaneUI
{

	private static MSTRScrollPaneUI oPanelUI = null;

	public static ComponentUI createUI(JComponent c)
	{
		if (oPanelUI == null) oPanelUI = new MSTRScrollPaneUI();
		return oPanelUI;
	}

	public void update(Graphics g, JComponent c)
	{
		JScrollPane e = (JScrollPane) c;

		Rectangle erect = e.getBounds();
		JViewport vp = e.getViewport();
		// The viewport is made non-opaque on every update so that it does not paint over the fill
		// below it.
		if (vp != null) vp.setOpaque(false);

		if (vp == null)
		{
			System.out.println("OyoahaUtilities.paintBackground(g,c)");
		}
		else if (vp.getView() == null)
		{
			System.out.println("OyoahaUtilities.paintBackground(g,c) 2");
		}
		else
		{
			Color color = Color.blue;

			if (!(color instanceof UIResource))
			{
				g.setColor(color);
				g.fillRect(0, 0, erect.width, erect.height);
			}
			else
			{
				g.setColor(color);
				g.fillRect(0, 0, erect.width, erect.height);
			}
		}
		paint(g, c);
	}

	public void paint(Graphics g, JComponent c)
	{
		JScrollPane e = (JScrollPane) c;

		JScrollBar sb = e.getVerticalScrollBar();
		// The background is set again on every paint rather than once at install time.
		sb.setBackground(Color.red);
		Rectangle erect = sb.getVisibleRect();
	}
}
