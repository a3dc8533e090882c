/*
 * Getter and setter pairs for an int of JSON context detail flags and a list of main attribute
 * form IDs.
 */
package com.ralrerix.web.objects;

import java.util.List;

public interface WebJsonContextResultSettings {

	int getJsonContextDetailFlags();

	void setJsonContextDetailFlags(int jsonContextDetailFlags);

	List<String> getMainAttributeFormIds();

	void setMainAttributeFormIds(List<String> mainAttributeFormIds);
}
