package com.ralrerix.web.objects;

/**
 * Supplies default display settings, the available display units and their XML.
 */
public interface WebDisplayHelper {

	WebDefaultDisplaySettings getDefaultDisplaySettings();

	WebDisplayUnits getAvailableDisplayUnits();

	String getDisplayXML() throws WebObjectsException;

	/**
	 * Applies the default display settings: the default selection and highlighting they ask for.
	 */
	void applyDefaultDisplaySettings() throws WebObjectsException;
}
