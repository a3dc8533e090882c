package com.ralrerix.web.app.gui;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.WebGraphProperty;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.util.ArrayList;

/**
 * 
 * Implementation for rendering the dual axis distribution cart for graph objects, which moves graph series between
 * the Y1 and Y2 axes.
 * 
 */
public class CartDualAxisDistribution extends CartImpl {

	/**
	 * Cart moving graph series between the Y1 list (selected) and the Y2 list (available).
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.CartDualAxisDistribution";

	public CartDualAxisDistribution() {
		super();
	}

	/**
	 * This method should not be called by user unless overriding the class. This is called after properties are set in
	 * this control.
	 * 
	 * In this override of the initialize, this control implementation specifies the Y1 Axis and Y2 Axis labels and the
	 * button settings of the cart.
	 * 
	 */
	public void initializeCart() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeCart");
		}
		super.initializeCart();
		setProperty("cssPrefix", "mstrDualYAxis");
		setProperty("availableLabel", getDescriptor(5954));
		setProperty("selectedLabel", getDescriptor(5955));
		setProperty("addCssImage", "Add mstrIcon-btn");
		setProperty("addArgumentName", "addUnitsButton");
		setProperty("addAllCssImage", "addAll");
		// The add-all slot is repurposed: its argument name moves items to the Y2 axis, and remove
		// moves them back to Y1.
		setProperty("addAllArgumentName", "moveToY2Axis");
		setProperty("removeCssImage", "Remove mstrIcon-btn");
		setProperty("removeArgumentName", "moveToY1Axis");
	}

	/** 
	 * Renders the dual axis control behavior on screen.
	 *  
	 * @param output Output to be flushed.
	 * @param available List of grid units available for dual axis distribution.
	 * @param selected List of grid units selected to be part of Y1 Axis.
	 * 
	 */
	public void renderCart(MarkupOutput output, ArrayList available, ArrayList selected) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderCart", new Object[] { output, available, selected });
		}
		// All layout is built in renderGenericCart; this override only wraps it with logging.
		renderGenericCart(output, available, selected);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderCart");
		}
	}

	/**
	 * Renders the dual axis control behavior on screen.
	 * 
	 * @param output Output to be flushed.
	 * @param available List of grid units available for dual axis distribution.
	 * @param selected List of grid units selected to be part of Y1 Axis.
	 */
	private void renderGenericCart(MarkupOutput output, ArrayList available, ArrayList selected) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderGenericCart", new Object[] { output, available, selected });
		}
		String cssPrefix = getProperty("cssPrefix").toString();

		// Table with three cells: available list, a column of three buttons, and the selected
		// list.
		TableTag dbl = getTagsFactory().newTableTag();
		dbl.setCssClass(cssPrefix + "Cart");
		RowTag row = dbl.addRow();

		// available Cart
		CellTag currentCell = row.addCell();
		currentCell.setCssClass(cssPrefix + "availCell");
		Tag availablediv = currentCell.addChild("div");
		availablediv.setCssClass(cssPrefix + "available");
		Tag mstrBrowser = availablediv.addChild("div");
		mstrBrowser.setCssClass(cssPrefix + "mstrBrowser");
		Tag listHeader = mstrBrowser.addChild("div");
		listHeader.setCssClass(cssPrefix + "listHeader");
		renderLabel(listHeader.getContent(), (String) getProperty("availableLabel"), (String) getProperty("availableArgumentName"));
		renderIncrementalFetch(listHeader.getContent());
		Tag list = mstrBrowser.addChild("div");
		list.setCssClass(cssPrefix + "list");
		renderAvailable(list.getContent(), available);

		// buttons Cart
		currentCell = row.addCell();
		currentCell.setCssClass(cssPrefix + "buttonsCell");
		TableTag table = getTagsFactory().newTableTag();
		currentCell.addChild(table);
		table.setCssClass(cssPrefix + "buttons");
		RowTag buttonRow1 = table.addRow();
		RowTag buttonRow2 = table.addRow();
		RowTag buttonRow3 = table.addRow();
		currentCell = buttonRow1.addCell();
		// Cell ids let client script locate each button; add moves to Y2, remove to Y1.
		currentCell.setId("addToY2AxisButtonCell");
		renderAdd(currentCell.getContent());
		currentCell = buttonRow2.addCell();
		currentCell.setId("addToY1AxisButtonCell");
		renderRemove(currentCell.getContent());
		currentCell = buttonRow3.addCell();
		currentCell.setId("swapButtonCell");
		renderSwap(currentCell.getContent());

		// selected Cart
		currentCell = row.addCell();
		currentCell.setCssClass(cssPrefix + "selCell");
		Tag selecteddiv = currentCell.addChild("div");
		selecteddiv.setCssClass(cssPrefix + "selected");
		Tag mstrBrowser2 = selecteddiv.addChild("div");
		mstrBrowser2.setCssClass(cssPrefix + "mstrBrowser");
		Tag listHeader2 = mstrBrowser2.addChild("div");
		listHeader2.setCssClass(cssPrefix + "listHeader");
		renderLabel(listHeader2.getContent(), (String) getProperty("selectedLabel"), (String) getProperty("selectedArgumentName"));
		Tag list2 = mstrBrowser2.addChild("div");
		list2.setCssClass(cssPrefix + "list");
		renderSelected(list2.getContent(), selected);

		dbl.render(output);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderGenericCart");
		}
	}

	public void renderAvailable(MarkupOutput output, ArrayList available) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderAvailable", new Object[] { output, available });
		}
		// The factory from getTagsFactory is discarded and TagsFactory.getInstance() used instead,
		// unlike renderSelected, which goes through getSelectTag.
		getTagsFactory();
		TagsFactory tagsFactory = TagsFactory.getInstance();
		Tag selectTag = tagsFactory.newTag("select");
		// The same argument name serves as both id and name, so the posted field and the script
		// lookup share it.
		selectTag.setAttribute("id", (String) getProperty("availableArgumentName"));
		selectTag.setAttribute("size", ((Integer) getProperty("availableSize")).toString());
		selectTag.setAttribute("name", (String) getProperty("availableArgumentName"));
		if (((Boolean) getProperty("multiSelect")).booleanValue()) {
			selectTag.setAttribute("multiple", "1");
		}

		// available must not be null, and each entry must be a WebGraphProperty or the cast
		// throws.
		for (int i = 0; i < available.size(); i++) {
			WebGraphProperty property = (WebGraphProperty) available.get(i);
			// Option value is objectID + "_" + seriesID, so object "A" and series 2 give "A_2";
			// the display text is the property value.
			Tag optionTag = generateOptionTag(property.getValue(), property.getObjectID() + "_" + property.getSeriesID());
			selectTag.addChild(optionTag);
		}
		selectTag.render(output);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderAvailable");
		}
	}

	public void renderSelected(MarkupOutput output, ArrayList selected) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSelected", new Object[] { output, selected });
		}
		String op = "";
		String innerhtml = "";
		Tag selectTag = getSelectTag((String) getProperty("selectedArgumentName"), ((Integer) getProperty("selectedSize")).toString(),
				null, null);
		// selected must not be null; an empty list renders an empty select with no placeholder.
		for (int i = 0; i < selected.size(); i++) {
			WebGraphProperty property = (WebGraphProperty) selected.get(i);
			Tag optionTag = generateOptionTag(property.getValue(), property.getObjectID() + "_" + property.getSeriesID());
			selectTag.addChild(optionTag);
		}
		selectTag.render(output);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSelected");
		}
	}

	public void renderSwap(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSwap", output);
		}
		String cssPrefix = getProperty("cssPrefix").toString();
		String[] arg = (String[]) getProperty("swapJSFunction");
		// The clickable span is used only in output mode with a non-empty swapJSFunction;
		// otherwise a submit image with argument "swap" is rendered.
		if (((Boolean) getProperty("outputMode")).booleanValue() && arg != null && arg.length > 0) {
			Tag clickableSpan = getClickableSpan(arg);
			ImageTag img = HTMLHelper.newImageTag("../images/1ptrans.gif", null, null, "Swap Y1 and Y2 Axis");
			clickableSpan.addChild(img);
			img.setCssClass(cssPrefix + "swap");
			img.setAttribute("border", null);
			clickableSpan.render(output);
		} else {
			// The submit variant reuses the remove CSS class instead of a swap class.
			renderImageForSubmit(output, "swap", "3", "../images/1ptrans.gif", cssPrefix + "remove", "Swap Y1 and Y2 Axis", null);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSwap");
		}
	}

	/**
	 * Creates an option tag with the given display text and value.
	 * 
	 * @param display text shown for the option
	 * @param value value of the option
	 */
	private Tag generateOptionTag(String display, String value) {
		// The local name selectTag actually holds an option tag.
		Tag selectTag = getTagsFactory().newTag("option");
		selectTag.addTextChild(display);
		selectTag.setAttribute("value", value);
		return selectTag;
	}

	protected String getRemoveTitle() {
		// Fixed English titles, unlike the descriptor lookups elsewhere.
		return "Add to Y1 Axis";
	}

	protected String getAddTitle() {
		return "Add to Y2 Axis";
	}

}
