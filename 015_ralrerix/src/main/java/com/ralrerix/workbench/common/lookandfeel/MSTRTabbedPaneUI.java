/*
 * Draws tabbed panes with rounded tabs and a one-colour highlight around the content area, taking
 * colours and the corner size from the look-and-feel defaults. One instance is shared by every
 * tabbed pane. Each createUI call refreshes the static defaults table and corner value, so later
 * painting uses the defaults current at the most recent creation. Because the instance is shared,
 * the content insets field is shared too.
 */
package com.ralrerix.workbench.common.lookandfeel;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class MSTRTabbedPaneUI extends BasicTabbedPaneUI
{

	private static UIDefaults oSettingsTable = UIManager.getLookAndFeelDefaults();
	private static int nRoundValue = oSettingsTable.getInt("RoundRectangle.Value");

	private static MSTRTabbedPaneUI oPanelUI = null;
	private Insets _oContentBorderInsets = new Insets(5, 5, 5, 5);

	public static ComponentUI createUI(JComponent c)
	{
		if (oPanelUI == null) oPanelUI = new MSTRTabbedPaneUI();
		oSettingsTable = UIManager.getLookAndFeelDefaults();
		// The corner arc comes from "RoundRectangle.Value", which MSTRLookAndFeel sets to 8.
		nRoundValue = oSettingsTable.getInt("RoundRectangle.Value");
		return oPanelUI;
	}

	protected Insets getContentBorderInsets(int tabPlacement)
	{
		return _oContentBorderInsets;
	}

	protected void paintContentBorderTopEdge(
		Graphics	g,
		int			tabPlacement,
		int			selectedIndex,
		int			x,
		int			y,
		int			w,
		int			h)
	{
		// rects holds the inherited bounds of each tab. A negative index means no tab is selected,
		// and r stays null.
		Rectangle r = selectedIndex < 0 ? null : rects[selectedIndex];

		// draw highlight
		g.setColor(oSettingsTable.getColor("TabbedPane.highlight"));

		// Placement 1 is SwingConstants.TOP. When the selected tab lies above this edge, a gap is
		// left under it so the tab joins the content. For example, with x=0, w=200 and a tab at
		// x=50 that is 40 wide, lines run from 0 to 49 and from 90 to 198.
		if (tabPlacement == 1 && selectedIndex >= 0 && r.x >= x && r.x <= x + w)
		{
			g.drawLine(x, y,	 r.x -1, y); // to the left
			if (r.x+r.width < x+w-2) g.drawLine(r.x + r.width, y,
				x + w-2, y); // to the right
		}
		else
		{
			g.drawLine(x, y, x + w-2, y);
		}
	}


	protected void paintContentBorderBottomEdge(
		Graphics	g,
		int			tabPlacement,
		int			selectedIndex,
		int			x,
		int			y,
		int			w,
		int			h)
	{
		Rectangle r = selectedIndex < 0 ? null : rects[selectedIndex];

		// draw highlight
		g.setColor(oSettingsTable.getColor("TabbedPane.highlight"));

		// Placement 3 is BOTTOM. This uses the same gap rule as the top edge, but on the bottom
		// pixel row, y+h-1.
		if (tabPlacement == 3 && selectedIndex >= 0 && r.x >= x && r.x <= x + w)
		{
			g.drawLine(x +1, y + h -1, r.x -1, y + h -1); // to the left
			if (r.x+r.width < x+w-2) g.drawLine(r.x + r.width, y + h -1,
				x + w-2, y + h  -1); // to the right
		}
		else
		{
			g.drawLine(x + 1, y + h -1, x + w -1, y + h  -1);
		}
	}

	protected void paintContentBorderRightEdge(
		Graphics	g,
		int			tabPlacement,
		int			selectedIndex,
		int			x,
		int			y,
		int			w,
		int			h)
	{
		Rectangle r = selectedIndex < 0 ? null : rects[selectedIndex];

		// draw highlight
		g.setColor(oSettingsTable.getColor("TabbedPane.highlight"));

		// Placement 4 is RIGHT. Here the gap is measured along y against the selected tab's
		// vertical span.
		if (tabPlacement == 4 && selectedIndex >= 0 && r.y >= y && r.y <= y + h)
		{
			g.drawLine(x + w -1, y + 1, x + w -1,   r.y     -1); // above
			if (r.y+r.height < y+h-2) g.drawLine(x + w -2, r.y + r.height,
				x + w -2, y + h-2); // below
		}
		else
		{
			g.drawLine(x + w -2, y + 1, x + w -2, y + h -1);
		}
	}

	protected void paintContentBorderLeftEdge(
		Graphics	g,
		int			tabPlacement,
		int			selectedIndex,
		int			x,
		int			y,
		int			w,
		int			h)
	{
		Rectangle r = selectedIndex < 0 ? null : rects[selectedIndex];

		// draw highlight
		g.setColor(oSettingsTable.getColor("TabbedPane.highlight"));

		if (tabPlacement == 4 && selectedIndex >= 0 && r.y >= y && r.y <= y + h)
		{
			g.drawLine(x + w -1, y + 1, x + w -1,   r.y     -1); // above
			if (r.y+r.height < y+h-2) g.drawLine(x + 1, r.y + r.height,
				x + 1, y + h-2); // below
		}
		else
		{
			g.drawLine(x + 1, y + 1, x + 1, y + h -1);
		}
	}

	protected void paintTabBackground(Graphics g, int tabPlacement,
		int tabIndex,
		int x, int y, int w, int h,
		boolean isSelected)
	{
		g.setColor(isSelected
			? oSettingsTable.getColor("TabbedPane.background")
			: oSettingsTable.getColor("TabbedPane.unselectedbackground"));
		// Selected and unselected tabs differ only in fill colour. Both are filled with the same
		// corner arc.
		g.fillRoundRect(x, y, w, h, nRoundValue, nRoundValue);
	}

	protected void paintTabBorder(Graphics g, int tabPlacement,
		int tabIndex,
		int x, int y , int w, int h,
		boolean isSelected)
	{
		g.setColor(isSelected
			? oSettingsTable.getColor("TabbedPane.light")
			: oSettingsTable.getColor("TabbedPane.highlight"));
		g.drawRoundRect(x, y, w, h, nRoundValue, nRoundValue);
	}

	// for each new tab line, shift it to the left by some pixels
	protected int getTabRunIndent(int tabPlacement, int run)
	{
		// Each further run is indented by 3 more pixels. For example, run 0 gives 10 and run 2
		// gives 16.
		return run * 3 + 10;
	}

	protected int getTabRunOverlay(int tabPlacement)
	{
		// The result is also stored in the inherited tabRunOverlay field. For side placements it
		// is 10% of the widest tab; otherwise it is 22% of the tallest tab, so a height of 20
		// gives round(4.4) = 4.
		tabRunOverlay = tabPlacement == SwingConstants.LEFT ||
			tabPlacement == SwingConstants.RIGHT ?
			+(int) Math.round((float) maxTabWidth * 0.10) :
			+(int) Math.round((float) maxTabHeight * 0.22);
		return tabRunOverlay;
	}

}
