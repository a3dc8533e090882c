package com.ralrerix.web.app.gui;

import com.ralrerix.web.beans.MarkupOutput;

/**
 * The <CODE>CartElementPicker</CODE> interface extends the <CODE>Cart</CODE>
 * interface. It provides a means to render the available values and selected
 * values as a String.
 * 
 * @see Cart
 */
public interface CartElementPicker extends Cart
{
	/**
	 * Renders the cart.
	 * 
	 * @param output
	 *            The output where the cart is to be rendered.
	 * @param availData
	 *            The list values that are available to be chosen from.
	 * @param selectedValues
	 *            The values that are currently selected.
	 */
	public void renderCart(MarkupOutput output, CartElements availData,
	        String selectedValues);
	
	/**
	 * This is an internal method which CartElementPicker uses to render the
	 * selected values into a string.
	 * 
	 * @param output
	 *            The output where the selected values is to be rendered.
	 * @param multiline
	 *            The selected values.
	 */
	public void renderSelectedAsText(MarkupOutput output, String multiline);
}
