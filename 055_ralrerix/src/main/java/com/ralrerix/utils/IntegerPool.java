package com.ralrerix.utils;

/**
 * Shared Integer instances for small values, so that maps keyed by property IDs do not create a
 * new Integer for every lookup. Values outside the pool get a new instance.
 */
public class IntegerPool
{
	private static final int MIN = -128;
	private static final int MAX = 4096;
	private static final Integer[] pool = new Integer[MAX - MIN + 1];

	static {
		for (int i = 0; i < pool.length; i++) {
			pool[i] = new Integer(i + MIN);
		}
	}

	private IntegerPool()
	{
	}

	public static Integer get(int value)
	{
		if (value >= MIN && value <= MAX) {
			return pool[value - MIN];
		}
		return new Integer(value);
	}
}
