/*
 * Reads typed values from Gson objects, and writes JSON property maps into an RWDelta as nested
 * elements. The Opt readers return a default when a key is missing, is JSON null, or cannot be
 * converted. The required readers throw a JSONException saying the key was not found in all those
 * same cases. The writers pair each addChild with a closeElement, so the delta ends at the same
 * depth it started. Format properties are copied into a WebFormat, and "newObjectIds" becomes a
 * list of value tags.
 */
package com.ralrerix.web.objects;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrerix.web.app.tasks.architect.json.JSONException;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

class AbstractManipulationBuilder implements EnumManipulationBuilderConstants {

	/**
	 * Any exception gives the default, for example a value that is a JSON object, or a null
	 * jsonObject.
	 */
	protected static String getJSONOptString(JsonObject jsonObject, String key, String defaultValue) {
		try {
			JsonElement ele = jsonObject.get(key);
			if (ele == null || ele.isJsonNull()) {
				return defaultValue;
			}
			else {
				return ele.getAsString();
			}
		}
		catch (Exception e) {
			return defaultValue;
		}
	}

	protected static String getJSONOptString(JsonObject jsonObject, String key) {
		return getJSONOptString(jsonObject, key, "");
	}

	/**
	 * The catch-all also catches the missing-key exception thrown just above and replaces it with
	 * one carrying the same message. A value of the wrong type therefore also reports as "not
	 * found".
	 */
	protected static String getJSONString(JsonObject jsonObject, String key) throws JSONException {
		try {
			JsonElement ele = jsonObject.get(key);
			if (ele == null || ele.isJsonNull()) {
				throw new JSONException("JSONObject[" + key + "] not found.");
			}
			else {
				return ele.getAsString();
			}
		}
		catch (Exception e) {
			throw new JSONException("JSONObject[" + key + "] not found.");
		}
	}

	/**
	 * A failed conversion gives the default: {"n":"abc"} with default 5 returns 5.
	 */
	protected static int getJSONOptInt(JsonObject jsonObject, String key, int defaultValue) {
		try {
			JsonElement ele = jsonObject.get(key);
			if (ele == null || ele.isJsonNull()) {
				return defaultValue;
			}
			else {
				return ele.getAsInt();
			}
		}
		catch (Exception e) {
			return defaultValue;
		}
	}

	protected static int getJSONOptInt(JsonObject jsonObject, String key) {
		return getJSONOptInt(jsonObject, key, 0);
	}

	protected static int getJSONInt(JsonObject jsonObject, String key) throws JSONException {
		try {
			JsonElement ele = jsonObject.get(key);
			if (ele == null || ele.isJsonNull()) {
				throw new JSONException("JSONObject[" + key + "] not found.");
			}
			else {
				return ele.getAsInt();
			}
		}
		catch (Exception e) {
			throw new JSONException("JSONObject[" + key + "] not found.");
		}
	}

	/**
	 * Gson reads a string primitive with Boolean.parseBoolean. So "yes" or "1" returns false
	 * instead of the default.
	 */
	protected static boolean getJSONOptBoolean(JsonObject jsonObject, String key, boolean defaultValue) {
		try {
			JsonElement ele = jsonObject.get(key);
			if (ele == null || ele.isJsonNull()) {
				return defaultValue;
			}
			else {
				return ele.getAsBoolean();
			}
		}
		catch (Exception e) {
			return defaultValue;
		}
	}

	protected static boolean getJSONOptBoolean(JsonObject jsonObject, String key) {
		return getJSONOptBoolean(jsonObject, key, false);
	}

	protected static boolean getJSONBoolean(JsonObject jsonObject, String key) throws JSONException {
		try {
			JsonElement ele = jsonObject.get(key);
			if (ele == null || ele.isJsonNull()) {
				throw new JSONException("JSONObject[" + key + "] not found.");
			}
			else {
				return ele.getAsBoolean();
			}
		}
		catch (Exception e) {
			throw new JSONException("JSONObject[" + key + "] not found.");
		}
	}

	/**
	 * getAsJsonObject throws when the value is not an object, so an array or a string yields the
	 * default.
	 */
	protected static JsonObject getJSONOptObject(JsonObject jsonObject, String key, JsonObject defaultValue) {
		try {
			JsonElement ele = jsonObject.get(key);
			if (ele == null || ele.isJsonNull()) {
				return defaultValue;
			}
			else {
				return ele.getAsJsonObject();
			}
		}
		catch (Exception e) {
			return defaultValue;
		}
	}

	protected static JsonObject getJSONOptObject(JsonObject jsonObject, String key) {
		return getJSONOptObject(jsonObject, key, null);
	}

	protected static JsonObject getJSONObject(JsonObject jsonObject, String key) throws JSONException {
		try {
			JsonElement ele = jsonObject.get(key);
			if (ele == null || ele.isJsonNull()) {
				throw new JSONException("JSONObject["+key+"] not found.");
			}
			else {
				return ele.getAsJsonObject();
			}
		}
		catch (Exception e) {
			throw new JSONException("JSONObject["+key+"] not found.");
		}
	}

	/**
	 * {"fmt":{"color":"red"}} writes the delta properties_xml, then prs n="fmt", then pr n="color"
	 * v="red". Each top-level value must be a JSON object; otherwise getAsJsonObject throws out of
	 * this method with the properties_xml and prs elements left open.
	 */
	protected void addPropertiesTag(RWDelta delta, JsonObject properties) {
		delta.addChild("properties_xml");
		Set<Entry<String, JsonElement>> propertiesSet = properties.entrySet();
		Iterator<Entry<String, JsonElement>> it = propertiesSet.iterator();
		while (it.hasNext()) {
			Entry<String, JsonElement> ents = it.next();
			String key = ents.getKey();
			JsonObject props = ents.getValue().getAsJsonObject();
			// The match ignores case, so "UNSET" is treated the same way. Its sets are written
			// inside the same properties_xml, and no prs named "unset" is emitted.
			if ("unset".equalsIgnoreCase(key)) {
				// entries under the unset key are written as unset properties
				addUnsetPropertiesTag(delta, props);
				continue;
			}
			delta.addChild("prs");
			delta.addAttribute("n", key);

			Iterator<Entry<String, JsonElement>> propertyIterator = props.entrySet().iterator();
			while (propertyIterator.hasNext()) {
				Entry<String, JsonElement> propertyEnt = propertyIterator.next();
				String property = propertyEnt.getKey();
				String value = propertyEnt.getValue().getAsString();
				addPropertyTag(delta, property, value);
			}
			// This closes prs. The closeElement after the loop closes properties_xml.
			delta.closeElement();
		}
		delta.closeElement();
	}

	protected void addPropertyTag(RWDelta delta, String key, String val) {
		delta.addChild("pr");
		delta.addAttribute("n", key);
		delta.addAttribute("v", val);
		delta.closeElement();
	}

	/**
	 * This opens no wrapper of its own and relies on the caller's open properties_xml.
	 * {"fmt":{"color":"x"}} writes prs n="fmt" holding pr n="color" pru="x".
	 */
	private void addUnsetPropertiesTag(RWDelta delta, JsonObject param) {
		Iterator<Entry<String, JsonElement>> iterator = param.entrySet().iterator();
		while(iterator.hasNext()) {
			Entry<String, JsonElement> ents = iterator.next();
			String key = ents.getKey();
			JsonObject props = ents.getValue().getAsJsonObject();
			delta.addChild("prs");
			delta.addAttribute("n", key);

			Iterator<Entry<String, JsonElement>> propertyIterator = props.entrySet().iterator();
			while(propertyIterator.hasNext()) {
				Entry<String, JsonElement> propertyEnts = propertyIterator.next();
				String property = propertyEnts.getKey();
				String value = propertyEnts.getValue().getAsString();
				addUnsetPropertyTag(delta, property, value);
			}
			delta.closeElement();
		}
	}

	private void addUnsetPropertyTag(RWDelta delta, String property, String applicationID) {
		delta.addChild("pr");
		delta.addAttribute("n", property);
		delta.addAttribute("pru", applicationID);
		delta.closeElement();
	}

	/**
	 * The outer key is the property name and the inner key the type. {"font":{"size":"10"}} calls
	 * setValue("font","size","10"). Exceptions from setValue propagate.
	 */
	protected static void addFormatProperties(JsonObject formatProperties, WebFormat formatWrapper)
			throws WebObjectsException {
		Iterator<Entry<String, JsonElement>> formatPropertiesIterator = formatProperties.entrySet().iterator();
		while (formatPropertiesIterator.hasNext()) {
			Entry<String, JsonElement> formatEnt = formatPropertiesIterator.next();
			JsonObject properties = formatEnt.getValue().getAsJsonObject();
			String propertyName = formatEnt.getKey();
			Iterator<Entry<String, JsonElement>> propertyIterator = properties.entrySet().iterator();
			while (propertyIterator.hasNext()) {
				Entry<String, JsonElement> propertyEnts = propertyIterator.next();
				String propertyType = propertyEnts.getKey();
				String propertyValue = propertyEnts.getValue().getAsString();
				formatWrapper.setValue(propertyName, propertyType, propertyValue);
			}
		}
	}

	protected void addGUID(RWDelta delta, JsonObject paramsObj) throws Exception {
		// Gson returns null when the key is absent. When the array is absent or empty, nothing is
		// written.
		JsonArray newIDs = (JsonArray)paramsObj.getAsJsonArray("newObjectIds");
		if (newIDs != null && newIDs.size() > 0) {
			delta.addChild("new_object_ids");
			for (int i = 0; i < newIDs.size(); i++) {
				delta.addValueTag("new_object_id", newIDs.get(i).getAsString());
			}
			delta.closeElement();
		}
	}
}
