package com.ralrerix.webapi;

/**
 * Flags of the detail a JSON result's context carries.
 */
public enum EnumJSONContextDetailFlags
{
	PARTIAL_RETRIEVAL(0x1);

	private final int value;

	private EnumJSONContextDetailFlags(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
