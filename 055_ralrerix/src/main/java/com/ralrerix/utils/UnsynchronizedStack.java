package com.ralrerix.utils;

import java.util.ArrayList;

/**
 * A stack kept in a list without the locking of java.util.Stack; the top is the last element.
 * peek and pop give null on an empty stack.
 */
public class UnsynchronizedStack<E> extends ArrayList<E>
{
	public void push(E item)
	{
		add(item);
	}

	public E peek()
	{
		return isEmpty() ? null : get(size() - 1);
	}

	public E pop()
	{
		return isEmpty() ? null : remove(size() - 1);
	}
}
