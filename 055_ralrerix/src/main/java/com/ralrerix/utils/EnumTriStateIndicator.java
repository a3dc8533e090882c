package com.ralrerix.utils;

/**
 * A yes/no flag that can also be not yet known (MAYBE). Instances are compared with ==.
 * As an int, YES is 1, NO is 0 and MAYBE is -1.
 */
public final class EnumTriStateIndicator
{
	public static final EnumTriStateIndicator YES = new EnumTriStateIndicator(1);
	public static final EnumTriStateIndicator NO = new EnumTriStateIndicator(0);
	public static final EnumTriStateIndicator MAYBE = new EnumTriStateIndicator(-1);

	private final int value;

	private EnumTriStateIndicator(int value)
	{
		this.value = value;
	}

	public static EnumTriStateIndicator mapFromBoolean(boolean value)
	{
		return value ? YES : NO;
	}

	/**
	 * 1 gives YES, 0 gives NO, any other value MAYBE.
	 */
	public static EnumTriStateIndicator mapFromInt(int value)
	{
		switch (value) {
			case 1:
				return YES;
			case 0:
				return NO;
			default:
				return MAYBE;
		}
	}

	/**
	 * Only YES maps to true.
	 */
	public boolean mapToBoolean()
	{
		return this == YES;
	}

	/**
	 * Boolean.TRUE for YES, Boolean.FALSE for NO and null for MAYBE.
	 */
	public Boolean mapToBooleanObject()
	{
		return this == MAYBE ? null : Boolean.valueOf(this == YES);
	}

	public int mapToInt()
	{
		return value;
	}

	public String toString()
	{
		return this == YES ? "YES" : this == NO ? "NO" : "MAYBE";
	}
}
