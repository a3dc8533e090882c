package com.ralrerix.web.app.gui;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;

/**
 * Default implementation for the <CODE>CartElementPicker</CODE> interface.
 * 
 */
public class CartElementPickerImpl extends CartImpl implements CartElementPicker 
{
	/**
	 * Renders the cart to output based upon the available values and selected
	 * value. The selected values are rendered as text in a text area.
	 * 
	 * @param output
	 *            The output where the cart is to be rendered.
	 * @param availData
	 *            The list values that are available to be chosen from.
	 * @param selectedValues
	 *            The values that are currently selected.
	 * 
	 * @see com.ralrerix.web.app.gui.CartElementPicker#renderCart(com.ralrerix.web.beans.MarkupOutput, com.ralrerix.web.app.gui.CartElements, java.lang.String)
	 */
	public void renderCart(MarkupOutput output, CartElements availData,
	        String selectedValues) 
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Object[] params = new Object[] { output, availData, selectedValues };
			Log.logger.entering(CLASS_NAME, "renderCart", params);
		}
		//get the cssPrefix for this cart
		String cssPrefix = getProperty("cssPrefix").toString();

		// Every part of the cart is built as a child of this div, and nothing reaches the output
		// until the single render call at the end.
		Tag cartDiv = getTagsFactory().newDivTag();
		cartDiv.setCssClass(cssPrefix + "prmCart");
		
		// If Search bar is rendered
		if ((Boolean) getProperty("searchAvailable")) 
		{
			// Renders the search bar only when the "searchAvailable" property is true; a missing
			// property fails the Boolean unboxing here.
			Tag cartSearchDiv = cartDiv.addChild("div");
			cartSearchDiv.setCssClass(cssPrefix + "search");
			renderSearch(cartSearchDiv.getContent());
		}
		
		// One table row holds three cells, left to right: available values, add buttons, selected
		// values.
		TableTag tTag = (TableTag) cartDiv.addChild(getTagsFactory().newTableTag());
		tTag.setCssClass(cssPrefix + "mstrCart");
		// Create the row
		RowTag rTag = tTag.addRow();
		// Create the left (available values) cell
		CellTag cTag = rTag.addCell();
		cTag.setCssClass(cssPrefix + "mstrCartAvailable");

		// The available and selected cells share the same header and list class names, so one
		// style set applies to both sides.
		Tag cartHDiv = cTag.addChild("div");
		cartHDiv.setCssClass(cssPrefix + "listHeader");
		
		//render the header
		renderLabel(cartHDiv.getContent(),
		        (String) getProperty("availableLabel"));
		Tag cartDDiv = cTag.addChild("div");
		cartDDiv.setCssClass(cssPrefix + "list");

		//render the available values
		renderAvailable(cartDDiv.getContent(), availData);
		
		//render the incremental fetch box
		renderIncrementalFetch(cTag.getContent());
		
		// Create the center cell
		cTag = rTag.addCell();
		// The center cell reuses the cTag variable; the earlier left cell is already attached to
		// the row.
		cTag.setCssClass(cssPrefix + "mstrCartButtons");

		//Render the buttons
		renderAdd(cTag.getContent());

		// Create the right cell
		cTag = rTag.addCell();
		// The selected side shows a plain textarea rather than a list of elements, filled from the
		// selectedValues string.
		cTag.setCssClass(cssPrefix + "mstrCartSelected");
		cartHDiv = cTag.addChild("div");
		cartHDiv.setCssClass(cssPrefix + "listHeader");
		renderLabel(cartHDiv.getContent(),
		        (String) getProperty("selectedLabel"));
		cartDDiv = cTag.addChild("div");
		cartDDiv.setCssClass(cssPrefix + "list");

		//render selected values as text
		renderSelectedAsText(cartDDiv.getContent(), selectedValues);

		// All children were attached above, so this one call writes the whole cart markup in
		// order.
		cartDiv.render(output);
		
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "renderCart");
		}
	}

	/**
	 * Creates a textarea to contain the values and renders it using the output
	 * stream.
	 * 
	 * @param out
	 *            The output where the selected values is to be rendered.
	 * @param selectedValues
	 *            The selected values.
	 * 
	 * @see com.ralrerix.web.app.gui.CartElementPicker#renderSelectedAsText(com.ralrerix.web.beans.MarkupOutput, java.lang.String)
	 */
	public void renderSelectedAsText(MarkupOutput out, String selectedValues) 
	{
		// Builds one textarea whose name comes from "selectedArgumentName", so the submitted text
		// arrives under that parameter name.
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Object[] params = new Object[] { out, selectedValues };
			Log.logger.entering(CLASS_NAME, "renderSelectedAsText", params);
		}
		// create the text area
		Tag selTag = getTagsFactory().newTag("textarea");
		// set its name
		selTag.setAttribute("name",
		        (String) getProperty("selectedArgumentName"));

		//set the CSS class
		selTag.setCssClass("cart-selected-list");
		
		//set the layout of the text area
		selTag.setAttribute("style", (String) getProperty("selectedStyle"));
		// "rows" is taken from toString() of the property, so a numeric selectedSize such as 5
		// becomes rows="5".
		selTag.setAttribute("rows", getProperty("selectedSize").toString());

		//add selected values as text child
		selTag.addTextChild(selectedValues);

		//render to output
		selTag.render(out);
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "renderSelectedAsText");
		}
	}
	
	/** The class name used for logging */
	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.CartElementPickerImpl";
}
