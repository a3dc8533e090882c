package com.ralrerix.utils;

/**
 * What the StdOutErrToFile bean shows through JMX.
 */
public interface StdOutErrToFileMBean
{
	public String getFileName();
}
