/*
 * layoutSize computes sizes for both preferred and minimum queries, and layoutContainer places the
 * children. Both read the container's children afresh on each call and skip invisible ones, so the
 * layout keeps no per-component state.
 */
package com.ralrerix.workbench.common.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the visible components of a container out top to bottom, each at its preferred height and
 * stretched to the container's width, with a gap between them.
 */
public class VerticalFlowLayout implements LayoutManager
{
	private int _nGap;

	public VerticalFlowLayout()
	{
		this(5);
	}

	public VerticalFlowLayout(int nGap)
	{
		_nGap = nGap;
	}

	public void addLayoutComponent(String sName, Component oComponent)
	{
	}

	public void removeLayoutComponent(Component oComponent)
	{
	}

	public Dimension preferredLayoutSize(Container oParent)
	{
		return layoutSize(oParent, true);
	}

	public Dimension minimumLayoutSize(Container oParent)
	{
		return layoutSize(oParent, false);
	}

	private Dimension layoutSize(Container oParent, boolean bPreferred)
	{
		// Holds the AWT tree lock so the child list cannot change during the pass.
		synchronized (oParent.getTreeLock())
		{
			int nWidth = 0;
			int nHeight = 0;
			int nVisible = 0;
			for (int i = 0; i < oParent.getComponentCount(); i++)
			{
				Component c = oParent.getComponent(i);
				if (c.isVisible())
				{
					Dimension d = bPreferred ? c.getPreferredSize() : c.getMinimumSize();
					nWidth = Math.max(nWidth, d.width);
					nHeight += d.height;
					nVisible++;
				}
			}
			Insets in = oParent.getInsets();
			// Gaps go only between visible children: heights 20 and 30 with the default gap 5 and
			// no insets give a height of 55.
			return new Dimension(nWidth + in.left + in.right,
					nHeight + Math.max(0, nVisible - 1) * _nGap + in.top + in.bottom);
		}
	}

	public void layoutContainer(Container oParent)
	{
		synchronized (oParent.getTreeLock())
		{
			Insets in = oParent.getInsets();
			int nWidth = oParent.getWidth() - in.left - in.right;
			int y = in.top;
			for (int i = 0; i < oParent.getComponentCount(); i++)
			{
				Component c = oParent.getComponent(i);
				if (c.isVisible())
				{
					// This is always the preferred height, even when the container was sized from
					// minimumLayoutSize. Children that run past the bottom are still placed.
					int nHeight = c.getPreferredSize().height;
					c.setBounds(in.left, y, nWidth, nHeight);
					y += nHeight + _nGap;
				}
			}
		}
	}
}
