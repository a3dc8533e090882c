package com.ralrerix.webapi;

/**
 * Which objects a quick search returns by their certification.
 */
public enum EnumDSSXMLQuickSearchCertifiedStatus
{
	ALL(0), CERTIFIED_ONLY(1);

	private final int value;

	private EnumDSSXMLQuickSearchCertifiedStatus(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
