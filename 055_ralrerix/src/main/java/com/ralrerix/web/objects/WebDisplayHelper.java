package com.ralrerix.web.objects;

/**
 * Supplies default display settings, the available display units and their XML.
 */
public interface WebDisplayHelper {

	WebDefaultDisplaySettings getDefaultDisplaySettings();

	WebDisplayUnits getAvailableDisplayUnits();

	String getDisplayXML() throws WebObjectsException;
}
