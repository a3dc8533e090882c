/*
 * Renders a writeback cell as a select element named WBV whose id carries the cell's point text
 * and whose change handler calls addChangedValue. Options come from two comma-separated metric
 * properties, OptionNames for the visible labels and OptionValues for the submitted values, paired
 * by position.
 */
package com.ralrerix.sdk.samples.writeback;

import com.ralrerix.web.objects.WebRowValue;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class WritebackStyleDropdown extends AbstractWritebackControl{
			
	public static final String PARAM_OPTIONNAMES = "OptionNames";
	public static final String PARAM_OPTIONVALUES = "OptionValues";
	public static final String NAME_DROPDOWN = "Drop down";

		
	public String generateHtml(WebRowValue wrv, WritebackMetricInfo metric){
		StringBuffer sb = new StringBuffer();
		sb.append("<select name=\"WBV\" id=\"");

		try{
			StringBuffer point = new StringBuffer();
			addPointInfo(point, wrv, metric);
			sb.append(escapeHtml(point.toString()));
		} catch (WritebackMacroException e) {
			return generateErrorHtml(e);
		}
		sb.append("\" onchange=\"");
		sb.append("addChangedValue(this);");
		sb.append("\">");
		
		ArrayList names = getList(metric, PARAM_OPTIONNAMES);
		ArrayList values = getList(metric, PARAM_OPTIONVALUES);
		// If either property is unset, the select is still emitted, just with no options.
		if (names == null || values == null) {
			// values not set
		} else {
			// Pairing stops at the shorter list: three names and two values give two options, and
			// the third name is dropped.
			int size = Math.min(names.size(), values.size());
			for (int i=0; i<size; i++) {
				sb.append("<option value=\"").append(escapeHtml((String) values.get(i))).append("\">");
				sb.append(escapeHtml((String) names.get(i)));
				sb.append("</option>");
			}
		}
		sb.append("</select>");
		
		return sb.toString();
	}
	
	/**
	 * Returns null when the property is unset. StringTokenizer skips empty tokens, so "a,,b"
	 * yields two items, a and b.
	 */
	private ArrayList getList(WritebackMetricInfo metric, String property) {
		String commaList = metric.getPropertyValue(property);
		if (commaList == null)
			return null;
		StringTokenizer st = new StringTokenizer(commaList, ",");
		ArrayList result = new ArrayList();
		while (st.hasMoreTokens()) {
			result.add(st.nextToken());
		}
		return result;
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

	public int getType(){
		return 3;
	}

	public String getName(){
		return NAME_DROPDOWN;
	}

	@Override
	public ArrayList getProperties(){
		ArrayList props = super.getProperties();
		props.add(PARAM_OPTIONNAMES);
		props.add(PARAM_OPTIONVALUES);
		return props;
	}

}
