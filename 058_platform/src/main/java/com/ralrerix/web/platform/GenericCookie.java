package com.ralrerix.web.platform;

/**
 * Generic cookie representation.
 */
public interface GenericCookie {

	/**
	 * The expiry is in whatever unit the implementation defines.
	 */
	public void setMaxAge(int expiry);

	public String getName();

	public String getValue();

	/**
	 * Returns the implementation's native name representation of the cookie.
	 */
	public String getNativeName();

	/**
	 * Returns the implementation's native value representation of the cookie.
	 */
	public String getNativeValue();

	public void setValue(String aValue);

	public void setPath(String aPath);

	public String getPath();

	public int getMaxAge();

	public void setSecure(boolean aFlag);

	public boolean isSecure();

	/**
	 * Marks the cookie as one that scripts in the page cannot read.
	 */
	public void setHttpOnly(boolean aFlag);

	public boolean isHttpOnly();

}
