package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.gui.Cart;
import com.ralrerix.web.app.gui.CartElements;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.beans.MarkupOutput;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DataProviderCartRenderer renders the selected DataProvider elements
 * 
 */
public class DataProviderCartRenderer extends SelectorTargetsCartRenderer
{
	/**
	 * A string containing the class name. This is used by <code>Log.logp()</code> method to label all logged messages
	 * from this class.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.DataProviderCartRenderer";

	/**
	 * The Javascript functions used to move up a selected element.
	 */
	private String[] upJS = null;

	/**
	 * The Javascript functions used to move down a selected element.
	 */
	private String[] downJS = null;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            The owning transform.
	 */
	DataProviderCartRenderer(AbstractAppTransform parent)
	{
		super(parent);
	}

	/**
	 * Renders this cart.
	 * 
	 * @param output
	 *            The output stream.
	 */
	void render(MarkupOutput output)
	{

		renderCart(output);
	}

	/**
	 * Initialize the Cart component.
	 * 
	 * @param cart
	 *            The cart to initialize.
	 */
	protected void initializeCart(Cart cart)
	{
		super.initializeCart(cart);
		cart.setProperty("availableLabel", "*Available:*");
		cart.setProperty("selectedLabel", "*Selected:*");

		// Turn on the up and down buttons
		cart.setProperty("upAndDownAvailable", Boolean.TRUE);

		cart.setProperty("availableArgumentName", "AvailableDatasets");
		
		// The move scripts are optional; when unset the cart keeps whatever its base
		// initialization provided.
		if (this.upJS != null)
			cart.setProperty("moveSelectedUp", this.upJS);

		if (this.downJS != null)
			cart.setProperty("moveSelectedDown", this.downJS);
	}

	/**
	 * Render the cart.
	 * 
	 * @param output
	 *            The output stream.
	 */
	private void renderCart(MarkupOutput output)
	{
		// The parent must be a TabPropertiesFlashTransform; the casts below fail with a
		// ClassCastException for any other owner.
		Cart cart = GuiElementFactory.getInstance().newCart(this.parent.getAppContext());

		initializeCart(cart);

		// Used to keep track of the objects/id that we put into the cart elements
		HashMap objectMap = new HashMap();
		// The full list of data sources serves both as the input for choosing the selected ones
		// and as the available side of the cart.
		List availableDataSources = ((TabPropertiesFlashTransform) parent).getAllAvailableDataSources();

		// The selected elements are built before the available ones
		CartElements selectedElements = this.getSelectedElementsForCart(availableDataSources, objectMap);

		// Render out the Cart
		cart.renderCart(output, this.getAvailableItemsForCart(Collections.enumeration(availableDataSources), objectMap),
				selectedElements);
	}

	/**
	 * Returns the set of the selected items as elements
	 * 
	 * @param allDatasource
	 * 
	 * @return The elements.
	 */
	@SuppressWarnings("unchecked")
	private CartElements getSelectedElementsForCart(List allDatasource, Map objectMap)
	{
		return toElements(Collections.enumeration(((TabPropertiesFlashTransform) this.parent).getSelectedDataSources(allDatasource)), objectMap);
	}

	/**
	 * Returns the set of all available (not selected) items as elements.
	 * 
	 * @return The elements.
	 */
	@SuppressWarnings("unchecked")
	private CartElements getAvailableItemsForCart(Enumeration availableDataSources, Map objectMap)
	{
		return toElements(availableDataSources, objectMap);
	}

	/**
	 * Sets the JS for moving the selected objects up in the list.
	 * 
	 * @param js
	 *            The JS function.
	 */
	void setUpJS(String[] js)
	{
		this.upJS = js;
	}

	/**
	 * Sets the JS for moving the selected objects down in the list.
	 * 
	 * @param js
	 *            The JS function.
	 */
	void setDownJS(String[] js)
	{
		this.downJS = js;
	}
}
