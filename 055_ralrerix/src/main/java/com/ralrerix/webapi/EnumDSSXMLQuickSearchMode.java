package com.ralrerix.webapi;

/**
 * How a quick search is run.
 */
public enum EnumDSSXMLQuickSearchMode
{
	DEFAULT(0), RECOMMENDATION(1), USER_MENTION(2);

	private final int value;

	private EnumDSSXMLQuickSearchMode(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
