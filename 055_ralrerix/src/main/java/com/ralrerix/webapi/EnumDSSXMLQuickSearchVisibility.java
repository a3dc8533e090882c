package com.ralrerix.webapi;

/**
 * Which objects a quick search returns by their visibility.
 */
public enum EnumDSSXMLQuickSearchVisibility
{
	ALL(0), VISIBLE_ONLY(1);

	private final int value;

	private EnumDSSXMLQuickSearchVisibility(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
