package com.ralrerix.web.app.beans;

/**
 * Direct export and skip output are two independent flags; nothing here links one to the other.
 */
public interface DirectExportBean extends AppComponent
{
	
	/**
	 * Checks to see if direct export is enabled
	 */
	boolean getDirectExport();
	
	/**
	 * Enables direct export
	 */
	void setDirectExport(boolean isDirectExportSelected);
	
	/**
	 * Returns true if the output should be skipped.
	 */
	boolean getSkipOutput();

	/**
	 * Sets whether the output should be skipped.
	 */
	void setSkipOutput(boolean isSkipOutputSelected);

}
