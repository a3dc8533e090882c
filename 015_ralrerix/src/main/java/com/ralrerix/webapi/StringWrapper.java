package com.ralrerix.webapi;

/**
 * String holder, needed by method need to return a string reference
 * (NOT thread safe)
 */
public
class StringWrapper
{

	/**
	 * Not synchronized; a holder shared across threads needs outside locking.
	 */
	protected String internal_str;

    public StringWrapper()
	{
		super();
	}
	public StringWrapper(String str)
	{
		this();
		internal_str = str;

	}
	public String getString()
	{
		return internal_str;
	}
	public void setString(String str)
	{
		internal_str = str;
	}
	/**
	 * Returns null when no string has been set.
	 */
	public String  toString()
	{
		return getString();
	}
}
