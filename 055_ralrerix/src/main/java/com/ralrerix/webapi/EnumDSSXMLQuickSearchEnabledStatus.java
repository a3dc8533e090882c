package com.ralrerix.webapi;

/**
 * Which objects a quick search returns by their enabled status.
 */
public enum EnumDSSXMLQuickSearchEnabledStatus
{
	ALL(0), ENABLED_ONLY(1);

	private final int value;

	private EnumDSSXMLQuickSearchEnabledStatus(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
