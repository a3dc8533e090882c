/*
 * Renders a writeback cell as an HTML button whose caption comes from the metric's macro-enabled
 * Caption parameter. Clicking it writes the cell's point text, followed by "!0", into
 * WriteBackForm.point and submits the form. getType returns 1, the code the style factory maps to
 * this class.
 */
package com.ralrerix.sdk.samples.writeback;

import com.ralrerix.web.objects.WebRowValue;

import java.util.ArrayList;

public class WritebackStyleButton extends AbstractWritebackControl {

	public static final String PARAM_CAPTION = "Caption";
	public static final String NAME_BUTTON = "Button";

	public String generateHtml(WebRowValue wrv, WritebackMetricInfo metric) {

		StringBuffer sb = new StringBuffer();
		sb.append("<INPUT name=\"a\" value=\"");

		// Any WritebackMacroException from the caption or point lookup discards the partly built
		// markup and returns the error HTML instead.
		try {
			sb.append(escapeHtml(getMacroEnabledParam(wrv, metric, PARAM_CAPTION)));
			
			sb.append("\" type=\"button\"");

			// on click, store the point info in the form and submit it
			sb.append(" onclick=\"");
			sb.append("WriteBackForm.point.value='");

			StringBuffer point = new StringBuffer();
			addPointInfo(point, wrv, metric);
			// Script escaping runs before HTML escaping. For example, O'Neil becomes O\'Neil and
			// then O\&#39;Neil; the browser decodes the attribute back to O\'Neil, which the
			// quoted script string reads as O'Neil.
			sb.append(escapeHtml(escapeScript(point.toString())));
			
		} catch (WritebackMacroException e) {
			return generateErrorHtml(e);
		}

		sb.append("!");
		sb.append("0");
		
		sb.append("';");
		sb.append("submitForm(WriteBackForm);\"");
		sb.append("/>");

		return sb.toString();
	}

	private static String escapeScript(String s) {
		if (s == null)
			return null;
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': out.append("\\\\"); break;
			case '\'': out.append("\\'"); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	public int getType() {
		return 1;
		 
	}

	public String getName() {
		return NAME_BUTTON;
	}

	@Override
	public ArrayList getProperties() {
		// Caption is appended to whatever list the parent returns.
		ArrayList props = super.getProperties();
		props.add(PARAM_CAPTION);
		return props;
	}

}
