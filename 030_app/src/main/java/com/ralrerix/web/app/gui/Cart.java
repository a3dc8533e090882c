package com.ralrerix.web.app.gui;

import com.ralrerix.web.beans.MarkupOutput;

import java.util.Enumeration;

/**
 * The Cart interface is analogous to an HTML select element in that it allows
 * the user to select/deselect items from a list of available items.
 */
public interface Cart extends GuiElement
{
	/**
	 * Renders the cart, with a list of available items and selected items.
	 * 
	 * @param mo
	 *            The output the cart is rendered to.
	 * @param availableObjects
	 *            Enumeration of ModelNavigationObjects to be added to the
	 *            available list.
	 * @param selectedObjects
	 *            Enumeration of ModelNavigationObjects to be added to the
	 *            selected list.
	 * 
	 * @see #initializeCart()
	 */
	public void renderCart(
		MarkupOutput mo,
		Enumeration availableObjects,
		Enumeration selectedObjects);

	/**
	 * Renders the cart, with a list of "available" and "selected" items.
	 * 
	 * @param mo
	 *            The output the cart is rendered to.
	 * @param availableContainer
	 *            CartElements for the available list.
	 * @param selectContainer
	 *            CartElements for the selected list.
	 * 
	 * @see #initializeCart()
	 */
	public void renderCart(
		MarkupOutput mo,
		CartElements availableContainer,
		CartElements selectContainer);

	/**
	 * 
	 * Initializes the cart.
	 * 
	 * @see #setProperty(String, Object)
	 */
	public void initializeCart();

	/**
	 * 
	 * Shows the contents of the available side of the cart.
	 * 
	 * @param ModelNavigationObjectsEn
	 *            Enumeration containing ModelNavigationObjects to show.
	 * 
	 * @see #setProperty(String, Object)
	 */
	public void renderAvailable(MarkupOutput mo, Enumeration ModelNavigationObjectsEn);

	/**
	 * 
	 * Shows the contents of the selected side of the cart.
	 * 
	 * @param ModelNavigationObjectsEn
	 *            Enum containing ModelNavigationObjects to show.
	 * 
	 * @see #setProperty(String, Object)
	 */
	public void renderSelected(MarkupOutput mo, Enumeration ModelNavigationObjectsEn);

	/**
	 * 
	 * Shows the contents of the available side of the cart.
	 * 
	 * @param elements
	 *            the CartElements object holding the available items.
	 * 
	 * @see #setProperty(String, Object)
	 */
	public void renderAvailable(MarkupOutput mo, CartElements elements);

	/**
	 * 
	 * Shows the contents of the selected side of the cart.
	 * 
	 * @param elements
	 *            the CartElements object holding the selected items.
	 * 
	 * @see #setProperty(String, Object)
	 */
	public void renderSelected(MarkupOutput mo, CartElements elements);

	/**
	 * 
	 * Renders the specified label.
	 * 
	 * @param strKeyName
	 *            Key value to find the label.
	 */
	public void renderLabel(MarkupOutput mo, String strKeyName);

	/**
	 * 
	 * Renders the contents of the specified label.
	 * 
	 * @param keyname
	 *            Key value to find the label.
	 * @param strValue
	 *            A descriptor associated with this label.
	 * @see GuiElement#getDescriptor(int)
	 */
	public void renderLabel(MarkupOutput mo, String keyname, String strValue);

	/**
	 * 
	 * Renders an image that sends the given parameter when clicked on.
	 * 
	 * @param token
	 *            value to send.
	 * @param strName
	 *            What the name of the parameter is.
	 * @param strImg
	 *            The image to display.
	 * @param strAlt
	 *            The alternate descriptor over the image
	 */
	public void renderActionImage(
		MarkupOutput mo,
		String[] token,
		String strName,
		String strImg,
		String strAlt);

	/**
	 * 
	 * Renders the button that causes the selected Model Navigation Objects to
	 * be added to the selected side of the cart.
	 */
	public void renderAdd(MarkupOutput mo);

	/**
	 * 
	 * Renders the button that adds all of the available Model Navigation
	 * Objects to the selected side.
	 */
	public void renderAddAll(MarkupOutput mo);

	/**
	 * 
	 * Renders the button that removes all of the Model Navigation Objects from
	 * the selected side.
	 */
	public void renderRemoveAll(MarkupOutput mo);

	/**
	 * 
	 * Renders the button that removes the chosen Model Navigation Objects from
	 * the selected side.
	 */
	public void renderRemove(MarkupOutput mo);

	/**
	 * 
	 * Renders the button that moves the chosen Model Navigation Objects to the
	 * previous position.
	 */
	public void renderUp(MarkupOutput mo);

	/**
	 * 
	 * Renders the button that moves the chosen Model Navigation Objects to the
	 * next position.
	 */
	public void renderDown(MarkupOutput mo);

	/**
	 * 
	 * A generic property, dependent on what the bean is; sets a property.
	 * 
	 * @param name
	 *            The property name.
	 * @param value
	 *            The property value.
	 */
	public void setProperty(String name, Object value);

	/**
	 * 
	 * Gets the specified property for this bean, dependent on what the bean
	 * is.
	 * 
	 * @param strProperty
	 *            The property name.
	 * @return The property value.
	 */
	public Object getProperty(String strProperty);

	/**
	 * 
	 * Renders a Search Bean next to the Cart.
	 */
	public void renderSearch(MarkupOutput mo);

	/**
	 * 
	 * Renders the search field of the Search Bean.
	 */
	public void renderSearchField(MarkupOutput mo);

	/**
	 * 
	 * Renders the button of the Search Bean.
	 */
	public void renderSearchButton(MarkupOutput mo);

	/**
	 * 
	 * Renders Incremental Fetch properties, if applicable.
	 */
	public void renderIncrementalFetch(MarkupOutput mo);

	/**
	 * 
	 * Renders the Match Case Option for the Search Bean.
	 */
	public void renderMatchCase(MarkupOutput mo);

	/**
	 * 
	 * Sets the wait page for fetching objects in the Cart to not show up. If
	 * the <i>false</i> parameter is specified, the wait page will show up when
	 * fetching objects for the cart.
	 * 
	 * @param val
	 *            <i>True</i> will set it so that the wait page does not show up
	 *            when fetching objects for this cart; <i>False</i> will set it
	 *            so that the wait page shows up when fetching objects for this
	 *            cart.
	 */
	public void setHideWaitPageFlag(boolean val);

	/**
	 * 
	 * Sets whether the Cart is enabled or not.
	 * 
	 * @param val
	 *            <i>True</i> will set the Cart as being enabled; <i>False</i>
	 *            will set the Cart as being disabled (not usable.)
	 */
	public void setEnabled(boolean val);
}
