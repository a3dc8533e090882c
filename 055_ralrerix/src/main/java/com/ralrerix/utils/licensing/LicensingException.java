package com.ralrerix.utils.licensing;

import com.ralrerix.utils.MSTRCheckedException;

/**
 * Thrown when the licence of a product cannot be established.
 */
public class LicensingException extends MSTRCheckedException
{
	public LicensingException(String message)
	{
		super(message);
	}
}
