package com.ralrerix.utils.encryptedobject;

import com.ralrerix.utils.MSTRCheckedException;

/**
 * Thrown when an object cannot be encrypted or read back, or the key cannot be set up.
 */
public class EncryptedObjectException extends MSTRCheckedException
{
	public EncryptedObjectException(String message)
	{
		super(message);
	}

	public EncryptedObjectException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
