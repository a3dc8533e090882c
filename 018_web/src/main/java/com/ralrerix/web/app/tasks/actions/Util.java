package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.XML;
import com.ralrerix.web.tasks.TaskException;

/**
 * Helpers shared by the action handlers and their callers.
 */
public class Util {

	/**
	 * Returns the xml as a JSON string when the content type is "json" (in any case), and the xml
	 * itself for any other content type, as XMLJSONConverter writes task output.
	 *
	 * @throws TaskException when the xml cannot be converted
	 */
	public static String populateResultFromXML(String xml, String contentType) throws TaskException {
		if ("json".equalsIgnoreCase(contentType)) {
			try {
				return XML.toJSONObject(xml).toString();
			} catch (JSONException e) {
				throw new TaskException(e.getMessage());
			}
		}
		return xml;
	}
}
