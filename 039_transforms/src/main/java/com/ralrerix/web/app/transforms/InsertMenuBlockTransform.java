/*
 * Builds the insert menu blocks, adapts them to a panel and sets their layouts.
 * addGridWidgetsToModel turns each grid widget into a MenuControlModel block whose cmdid is the
 * command, a separator and the widget id. An optional "none" entry goes first, and the widget
 * entries follow, sorted by name in the browser locale. setSubMenuOptionLayouts assigns layout
 * files to fixed menu bar positions. editMenuOptions adapts an existing menu bar for panel use: it
 * drops entries flagged notForPanel and reroutes commands through "addToPanel;".
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.GridWidget;
import com.ralrerix.web.app.utils.GridWidgetList;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockListElement;
import com.ralrerix.web.blocks.BlockProperty;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class InsertMenuBlockTransform extends MenuBlockTransform
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.InsertMenuBlockTransform";
	private static String _separator = ";";

	/**
	 * Uses "widget" as the command prefix.
	 */
	public void addGridWidgetsToModel(BlockList options, int type, boolean includeNone)
	{
		addGridWidgetsToModel(options, type, includeNone, "widget");
	}

	/**
	 * Appends to the model in place. If any exception occurs, it is logged as a warning and the
	 * method returns, so a "none" entry that was already added stays in the model.
	 */
	public void addGridWidgetsToModel(BlockList model, int type, boolean includeNone, String widgetCmd)
	{
		AppContext context = getAppContext();
		GridWidgetList widgets = new GridWidgetList(type, context, this._bean);

		try
		{
			BlockFactory bf = BlockFactory.getInstance();

			if (includeNone)
			{
				Block noneBlock = bf.newBlock("MenuControlModel");
				noneBlock.getOrCreateProperty("htmlId", "String").setValue("mnuInsertNone");
				noneBlock.getOrCreateProperty("text", "String").setValue(getDescriptor(181));
				noneBlock.getOrCreateProperty("extraCssClass", "String").setValue("mnuInsert");
				// The id after the separator is empty, so a handler gets "widget;" with no widget
				// id.
				noneBlock.getOrCreateProperty("cmdid", "String").setValue(widgetCmd + _separator);
				model.add(noneBlock);
			}

			List widgetBlocks = new ArrayList();
			int widgetsSize = widgets.size();

			for (int x = 0; x < widgetsSize; x++)
			{
				GridWidget w = widgets.get(x);
				String type2 = "Wg";

				Block miBlock = bf.newBlock("MenuControlModel");
				// For example, a widget with id 12 gets "mnuInsertWg12", and its cmdid below
				// becomes "widget;12".
				miBlock.getOrCreateProperty("htmlId", "String").setValue("mnuInsert" + type2 + w.getId());
				miBlock.getOrCreateProperty("text", "String").setValue(w.getName());
				miBlock.getOrCreateProperty("extraCssClass", "String").setValue("mnuInsert");
				miBlock.getOrCreateProperty("cmdid", "String").setValue(widgetCmd + _separator + w.getId());
				widgetBlocks.add(miBlock);
			}

			// A browser locale id that is not numeric throws here. The catch then leaves the model
			// holding only the optional "none" entry.
			int localeId = Integer.parseInt(context.getBrowserLocaleId());

			// sort the widget entries by their text, using the browser locale
			Collections.sort(widgetBlocks, new Comparator<Block>()
			{
				// These fields are set once, when the comparator is created, so every comparison
				// in the sort uses the same collator.
				private Locale localeObj = LocaleInfo.getInstance(localeId).getLocale();
				private Collator collator = Collator.getInstance(this.localeObj);

				public int compare(Block left, Block right)
				{
					// Both values come from the "text" property set in the loop above, so the cast
					// matches what was stored.
					String l = (String) left.getProperty("text").getValue();
					String r = (String) right.getProperty("text").getValue();

					return this.collator.compare(l, r);
				}
			});
			int widgetBlocksSize = widgetBlocks.size();

			// Widget entries are appended after the sort, so the "none" entry always stays first.
			for (int i = 0; i < widgetBlocksSize; i++)
			{
				model.add((BlockListElement) widgetBlocks.get(i));
			}

		}
		catch (Exception e)
		{
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.InsertMenuBlockTransform", "addGridWidgetsToModel", "Unable to retrieve widgets insert menu", e);
		}
	}

	/**
	 * Each call indexes the menu bar by enum ordinal, so the menu bar's order must match the
	 * declaration order of DocumentInsertMenu. SELECTOR gets two layouts, separated by a comma.
	 */
	public void setSubMenuOptionLayouts(BlockList menuBar)
	{
		setLayout(menuBar, DocumentInsertMenu.SHAPE, "/WEB-INF/xml/layouts/blocks/PanelInsertLayout.xml");
		setLayout(menuBar, DocumentInsertMenu.GRAPH, "/WEB-INF/xml/layouts/blocks/PanelInsertLayout.xml");
		setLayout(menuBar, DocumentInsertMenu.SELECTOR, "/WEB-INF/xml/layouts/blocks/PanelInsertLayout.xml,/WEB-INF/xml/layouts/blocks/InsertSelectorPanelMenuLayout.xml");
		setLayout(menuBar, DocumentInsertMenu.WIDGET, "/WEB-INF/xml/layouts/blocks/PanelInsertLayout.xml");
	}

	private void setLayout(BlockList menuBar, DocumentInsertMenu menu, String layout)
	{
		((Block) menuBar.get(menu.ordinal())).getProperty("layouts").setValue(layout);
	}

	/**
	 * Rewrites the menu bar in place for panel use.
	 */
	public void editMenuOptions(BlockList menuBar)
	{
		for (int i = 0; i < menuBar.size(); i++)
		{
			Block menuOption = (Block) menuBar.get(i);
			BlockProperty notForPanel = menuOption.getProperty("notForPanel");
			BlockProperty panelLayouts = menuOption.getProperty("panelLayouts");

			if ((notForPanel != null) && (((Boolean) notForPanel.getValue()).booleanValue()))
			{
				menuBar.remove(i);
				// Stepping back keeps the element that shifted into slot i after the removal from
				// being skipped.
				i--;
			}
			else if (menuOption.getProperty("cmdid") != null)
			{
				// Every "currentControl;" is stripped before the prefix is added. For example,
				// "currentControl;widget;12" becomes "addToPanel;widget;12".
				String command = menuOption.getProperty("cmdid").getValue().toString().replace("currentControl;", "");
				menuOption.getProperty("cmdid").setValue("addToPanel;" + command);
			}

			// This check also runs for an option that was just removed, but then it only changes
			// the detached block.
			if (panelLayouts != null)
			{
				menuOption.getProperty("layouts").setValue(panelLayouts.getValue());
			}
		}
	}
}
