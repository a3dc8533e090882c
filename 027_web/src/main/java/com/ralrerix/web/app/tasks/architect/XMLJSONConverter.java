/*
 * Turns XML replies and XML files into task output. It emits JSON when the request content type is
 * "json", compared ignoring case, and the XML text unchanged otherwise. It also converts between
 * JSON and XML strings. readXMLFileToTaskOutput loads a file and hands it to
 * populateTaskOutputFromXML, while the search variant cuts a reply down to its result list. Any
 * JSONException is rethrown as a TaskException that carries only the message.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.app.tasks.architect.json.XML;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class XMLJSONConverter {

	public void populateTaskOutputFromXML(TaskRequestContext context, TaskOutput output, String xmlOutput)
			throws TaskException {
		if (context.getContentType().equalsIgnoreCase("json")) {
			try {
				output.getPrimaryContent(true).append(XML.toJSONObject(xmlOutput).toString());
			} catch (JSONException e) {
				throw new TaskException(e.getMessage());
			}
		} else
			output.getPrimaryContent(true).append(xmlOutput);
	}

	public void populateSearchTaskOutputFromXML(TaskRequestContext context, TaskOutput output, String xmlOutput)
			throws TaskException {
		if (context.getContentType().equalsIgnoreCase("json")) {
			try {
				// The reply must contain mi > in, otherwise getJSONObject throws. The first oi
				// entry is removed before the whole in object is written. When optJSONArray finds
				// no oi array, an empty string is appended instead.
				JSONObject mi = XML.toJSONObject(xmlOutput).getJSONObject("mi");
				JSONObject in = mi.getJSONObject("in");
				JSONArray jsonArray = in.optJSONArray("oi");

				if (jsonArray != null) {
					jsonArray.remove(0);
					output.getPrimaryContent(true).append(in.toString());
				} else
					output.getPrimaryContent(true).append("");
			} catch (JSONException e) {
				throw new TaskException(e.getMessage());
			}
		} else
			output.getPrimaryContent(true).append(xmlOutput);
	}

	public void readXMLFileToTaskOutput(TaskRequestContext context, TaskOutput output, String fileName)
			throws TaskException {

		String xmlOutput;
		try {
			xmlOutput = readFileAsString(fileName);
			// Every empty attribute value "" is replaced with "&nbsp;" before conversion.
			xmlOutput = xmlOutput.replaceAll("\"\"", "\"&nbsp;\"");
		} catch (IOException e) {
			throw new TaskException(e.getMessage());
		}

		populateTaskOutputFromXML(context, output, xmlOutput);

	}

	private String readFileAsString(String filePath) throws IOException {
		// The buffer is sized from the file length, and the bytes are decoded with the platform
		// default charset.
		byte[] buffer = new byte[(int) new File(filePath).length()];
		BufferedInputStream f = null;
		try {
			f = new BufferedInputStream(new FileInputStream(filePath));
			f.read(buffer);
		} finally {
			if (f != null)
				try {
					f.close();
				} catch (IOException ignored) {
				}
		}
		return new String(buffer);
	}

	public String JSONToXML(String json, String topName) throws TaskException {
		try {
			JSONObject jo = new JSONObject(json);
			return XML.toString(jo, topName);
		} catch (JSONException e) {
			throw new TaskException(e.getMessage());
		}
	}

	/**
	 * Builds one empty element from a flat JSON object by splitting text rather than parsing it.
	 * Braces are stripped, pairs are split on commas, and keys are split from values on colons.
	 * Literal commas, colons and backslashes in values must therefore arrive as %%%, !!!, and ###
	 * or ... respectively. Example: {"n":"a%%%b"} with nodeName "x" gives <x n="a,b"/>.
	 */
	public String ExtractXMLFromJSON(String json, String nodeName) throws TaskException {
		String xml = "<" + nodeName;

		json = json.replace("{", "");
		json = json.replace("}", "");

		String[] parts = json.split(",");

		for (String s : parts) {
			String[] keyValue = s.split(":");

			keyValue[1] = keyValue[1].replaceAll("\"", "");
			keyValue[1] = keyValue[1].replaceAll("%%%", ",");
			keyValue[1] = keyValue[1].replaceAll("!!!", ":");
			keyValue[1] = keyValue[1].replaceAll("###", "\\\\");
			keyValue[1] = keyValue[1].replace("...", "\\");

			xml += " " + keyValue[0].replace("\"", "") + "=\"" + keyValue[1] + "\"";
		}

		xml += "/>";

		return xml;
	}

}
