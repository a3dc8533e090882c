package com.ralrerix.web.objects;

/**
 * A single boolean setting, read and written through a get/set pair.
 */
public interface WebResultSettings
{
	
	public boolean getColumnWidthEnabled();
	
	public void setColumnWidthEnabled( boolean columnWidthEnabled );

}
