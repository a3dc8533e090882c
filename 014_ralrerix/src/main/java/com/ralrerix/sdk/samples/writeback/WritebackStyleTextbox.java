/*
 * Renders a writeback cell as a six-character text input named WBV, whose id carries the cell's
 * point text and whose initial value comes from the macro-enabled TextValue parameter. Change,
 * select and click events each call addChangedValue so the edited cell is recorded. getType
 * returns 2.
 */
package com.ralrerix.sdk.samples.writeback;

import com.ralrerix.web.objects.WebRowValue;

import java.util.ArrayList;

public class WritebackStyleTextbox extends AbstractWritebackControl{

	public static final String PARAM_VALUE = "TextValue";
	public static final String NAME_TEXTBOX = "Textbox";
		
	public String generateHtml(WebRowValue wrv, WritebackMetricInfo metric){
		StringBuffer sb = new StringBuffer();
		sb.append("<INPUT name=\"WBV\" id=\"");
						
		try{
			StringBuffer point = new StringBuffer();
			addPointInfo(point, wrv, metric);
			sb.append(escapeHtml(point.toString()));
			
			sb.append("\" type=\"text\" size=\"6\" value=\"");
			
			sb.append(escapeHtml(getMacroEnabledParam(wrv, metric, PARAM_VALUE)));
			
			sb.append("\" onchange=\"");
			sb.append("addChangedValue(this)");
			sb.append("\" onselect=\"");
			sb.append("addChangedValue(this);");
			sb.append("\" onclick=\"");
			sb.append("this.focus();addChangedValue(this)");
			
			sb.append("\" />");
			
		} catch (WritebackMacroException e) {
			return generateErrorHtml(e);
		}
		
		return sb.toString();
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
		return 2;
	}

	public String getName(){
		return NAME_TEXTBOX;
	}

	@Override
	public ArrayList getProperties(){
		// Starts from an empty list rather than the parent's, so only TextValue is reported.
		ArrayList props = new ArrayList();
		props.add(PARAM_VALUE);
		return props;
	}

}
