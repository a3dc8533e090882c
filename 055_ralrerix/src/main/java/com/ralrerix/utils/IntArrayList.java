package com.ralrerix.utils;

/**
 * A growable list of int values, kept without boxing.
 */
public class IntArrayList
{
	private int[] values;
	private int size;

	public IntArrayList()
	{
		this(10);
	}

	public IntArrayList(int initialCapacity)
	{
		values = new int[Math.max(initialCapacity, 1)];
	}

	public int size()
	{
		return size;
	}

	public void append(int value)
	{
		if (size == values.length) {
			int[] grown = new int[values.length * 2];
			System.arraycopy(values, 0, grown, 0, size);
			values = grown;
		}
		values[size++] = value;
	}

	public int get(int index)
	{
		checkIndex(index);
		return values[index];
	}

	/**
	 * The position of the first occurrence of the value, or -1.
	 */
	public int indexOf(int value)
	{
		for (int i = 0; i < size; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Removes the value at the index; the values after it move down by one.
	 */
	public int remove(int index)
	{
		checkIndex(index);
		int removed = values[index];
		System.arraycopy(values, index + 1, values, index, size - index - 1);
		size--;
		return removed;
	}

	/**
	 * Replaces the whole content with the given values; null empties the list.
	 */
	public void set(int[] newValues)
	{
		clear();
		if (newValues != null) {
			for (int i = 0; i < newValues.length; i++) {
				append(newValues[i]);
			}
		}
	}

	public void clear()
	{
		size = 0;
	}

	public int[] toArray()
	{
		int[] result = new int[size];
		System.arraycopy(values, 0, result, 0, size);
		return result;
	}

	private void checkIndex(int index)
	{
		if (index < 0 || index >= size) {
			throw new ArrayIndexOutOfBoundsException("Invalid index: " + index);
		}
	}
}
