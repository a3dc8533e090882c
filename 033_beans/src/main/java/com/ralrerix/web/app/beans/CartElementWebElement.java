package com.ralrerix.web.app.beans;

import com.ralrerix.web.app.gui.CartElement;
import com.ralrerix.web.objects.WebElement;

/**
 * A cart entry for an attribute element: it shows the display name of the element and carries the
 * element ID as its value until another value (for example a form value of the element) is set.
 */
public class CartElementWebElement implements CartElement
{
	private final WebElement _element;

	private String _value;

	private boolean _selected;

	/**
	 * @throws IllegalArgumentException if the element is null
	 */
	public CartElementWebElement(WebElement element)
	{
		if (element == null)
			throw new IllegalArgumentException("element of a cart entry cannot be null.");
		_element = element;
		_value = element.getElementID();
	}

	public WebElement getElement()
	{
		return _element;
	}

	public String getValue()
	{
		return _value;
	}

	public void setValue(String value)
	{
		_value = value;
	}

	public String getDisplayName()
	{
		return _element.getDisplayName();
	}

	public boolean isSelected()
	{
		return _selected;
	}

	public void setSelected(boolean selected)
	{
		_selected = selected;
	}
}
