/*
 * Turns a report's style sheet text into old-style HTML formatting for each style class. The
 * constructor parses the sheet once into a map from class name to three strings, indexed by
 * TAG_ATTRIBUTES, OPEN_TAGS and CLOSE_TAGS, which the grid transform and its cells read through
 * getHTMLFormat. Font sizes go onto the HTML 1-7 scale relative to a base that the first parsed
 * font-size sets and later rules share, so rule order in the sheet changes the result.
 */
package com.ralrerix.sdk.samples.transforms.excel97;

import com.ralrerix.web.objects.WebReportData;

import java.util.HashMap;

public class CssHTMLMappingHelper {
	private HashMap _cssMap = new HashMap();
	
	public static final int TAG_ATTRIBUTES = 0;
	public static final int OPEN_TAGS = 1;
	public static final int CLOSE_TAGS = 2;
	/**
	 * Zero means unset; the first font-size resolved fills it in for all later rules.
	 */
	private double _baseFontSize = 0;
	
	private static final String X_SMALL = "1";
	private static final String SMALL = "2";
	private static final String MEDIUM = "3";
	private static final String LARGE = "4";
	private static final String X_LARGE = "5";
	private static final String XX_LARGE = "6";
	private static final String HUGE = "7";
	
	public CssHTMLMappingHelper(WebReportData reportData) {
		if(reportData != null){
			//create the css map
			initCssMap(reportData.getCSSHelper().getCSS());
		}
	}
	
	/**
	 * Each pass reads one 'selectors { declarations }' rule and keys it by the text after the
	 * selector's last '.', e.g. '.r .cssDefault {color:red;}' gives 'cssDefault'.
	 */
	protected void initCssMap(String css){
		String temp = css;
		int start = 0, end = 0;
		
		// Stops once 10 or fewer characters remain, so a short tail after the last rule is
		// ignored.
		while(temp.length()>10){
			start = temp.indexOf("{");
			end = temp.indexOf("}");
			String value = temp.substring(start+1, end).trim();
			String key = temp.substring(0, start);
			key = key.substring(key.lastIndexOf(".")+1).trim();
			temp = temp.substring(end+1);
			
			// Skips the text-decoration default and the link and visited rules; a repeated class
			// name overwrites the earlier entry.
			if(!"cssTextDecorationDefault".equalsIgnoreCase(key) && 
					(key.indexOf("A:Link") <0) & (key.indexOf("A:Visited") <0)){
				_cssMap.put(key, convertCssToHTML(value));
			}
		}
	}

	/**
	 * a css style sheet mapped like so:
	 * cssStyle {css content }
	 */
	private String[] convertCssToHTML(String value){
		// Every slot starts empty, so a rule with no mapped property yields three empty strings.
		String[] htmlFormat = {"","",""};
		
		//used to store bold, italic and font formatting...
		boolean bold = false, italic = false, hasFont=false;
		
		String fontStyle = "";
		String temp = value;
		// Each declaration must end with ';': the loop cuts up to the next ';', splits at the
		// first ':', and stops when one character or less remains.
		while(temp.length()>1){
			int comma = temp.indexOf(";");
			String pair = temp.substring(0,comma);
			String key = pair.substring(0, pair.indexOf(":")).trim();
			String val = pair.substring(pair.indexOf(":")+1).trim();
			
			temp = temp.substring(comma+1);
			
			/////////////////////////////////////////////////////////////////////////
			//create the corresponding HTML style
			/////////////////////////////////////////////////////////////////////////
			if("font-weight".equalsIgnoreCase(key)){
				if("bold".equalsIgnoreCase(val))
					bold = true;
			}
			else if("font-style".equalsIgnoreCase(key)){
				if("italic".equalsIgnoreCase(val))
					italic = true;
			}
			else if ("text-align".equals(key)) {
				if ("left".equals(val))
					htmlFormat[TAG_ATTRIBUTES] += " Align=\"Left\"";
				else if ("right".equals(val))
					htmlFormat[TAG_ATTRIBUTES] += " Align=\"right\"";
				else if ("center".equals(val))
					htmlFormat[TAG_ATTRIBUTES] += " Align=\"center\"";
				else if ("justify".equals(val))
					htmlFormat[TAG_ATTRIBUTES] += " Align=\"justify\"";
			} else if ("vertical-align".equals(key)) {
				if ("top".equals(val))
					htmlFormat[TAG_ATTRIBUTES] += " VALIGN=\"TOP\"";
				else if ("middle".equals(val))
					htmlFormat[TAG_ATTRIBUTES] += " VALIGN=\"MIDDLE\"";
				else if ("bottom".equals(val))
					htmlFormat[TAG_ATTRIBUTES] += " VALIGN=\"BOTTOM\"";
			} else if ("white-space".equals(key)) {
				if ("nowrap".equals(val))
					htmlFormat[TAG_ATTRIBUTES] += " NOWRAP=\"1\"";
			} else if (key.indexOf("font") >= 0 || "color".equals(key)) {
				// put these all in font vals (after gathering all font
				// attributes)
				hasFont = true;

				// Other font keys and color land here; background-color does not, since color is
				// matched exactly.
				if ("font-family".equals(key))
					fontStyle += " FACE=\"" + val + "\"";
				else if ("font-size".equals(key))
					fontStyle += " SIZE=\"" + resolveFontSize(val) + "\"";
				if ("color".equals(key)) {
					fontStyle += " COLOR=\"" + val + "\"";
				}
			} else if ("background-color".equals(key)) {
				htmlFormat[TAG_ATTRIBUTES] += " BGCOLOR=\"" + val + "\"";
			} else if ("border-style".equals(key)) {
				if(val.startsWith("none"))
					htmlFormat[TAG_ATTRIBUTES] += " BORDER=\"0\"";
				else if(val.startsWith("solid"))
					htmlFormat[TAG_ATTRIBUTES] += " BORDER=\"1\"";
			}
		}
		
		// Closing tags are prepended so they mirror the opening order: '<FONT ...><B><I>' pairs
		// with '</I></B></FONT>'.
		if(hasFont){
			htmlFormat[OPEN_TAGS] += "<FONT " + fontStyle + ">";
			htmlFormat[CLOSE_TAGS] = "</FONT>" + htmlFormat[CLOSE_TAGS];
		}
		
		if(bold){
			htmlFormat[OPEN_TAGS] += "<B>";
			htmlFormat[CLOSE_TAGS] = "</B>" + htmlFormat[CLOSE_TAGS];
		}
		
		if(italic){
			htmlFormat[OPEN_TAGS] += "<I>";
			htmlFormat[CLOSE_TAGS] = "</I>" + htmlFormat[CLOSE_TAGS];
		}
		
		return htmlFormat;
	}
	
	/**
	 * returns an index between 1 and 7 whereas 1 is very small and 7 very large
	 * The first case this is called with will be used as size 3 (medium).
	 */
	private String resolveFontSize(String value){
		// With a 10pt base, 15pt gives ratio 1.5 and size 5, 8pt gives 0.8 and size 2, and 30pt
		// gives size 7.
		double fontSize = getFontSize(value);
		
		if(_baseFontSize == 0){
			_baseFontSize = fontSize;
			return MEDIUM;
		}
		
		double ratio = fontSize/_baseFontSize;
		if(ratio<0)
			return X_SMALL;
		if(ratio<1)
			return SMALL;
		if(ratio<1)
			return MEDIUM;
		if(ratio<1)
			return LARGE;
		if(ratio<2)
			return X_LARGE;
		if(ratio<3)
			return XX_LARGE;
		return HUGE;
	}
	
	/**
	 * Strips the pt based info off the font size, or does the conversion based on the 
	 * base font size.
	 */
	private double getFontSize(String size){
		try{
			// '12pt' gives 12, '1.5em' gives 1.5 times the base, a bare number is read as is, and
			// anything unparseable is printed and treated as the base.
			if(size.endsWith("pt"))
				return Double.parseDouble(size.substring(0,size.indexOf("pt")));
			else if(size.endsWith("em"))
				return _baseFontSize * Double.parseDouble(size.substring(0,size.indexOf("em")));
			return Double.parseDouble(size);
		} catch(NumberFormatException e){
			System.out.println("Invalid font size: " + size);
			return _baseFontSize; //fall back to the base size
		}
	}
	
	public String[] getHTMLFormat(String key){
		// Null for a class name not in the sheet.
		return (String[])_cssMap.get(key);
	}
}
