/*
 * Format node "format" that stores a color string under attribute "c".
 */
package com.ralrerix.web.ipa.utils;

public class IPAThresholdFormat extends IPAChild {
	public static final String NODE_FORMAT ="format";
	public static final String ATT_COLOR = "c";
	public IPAThresholdFormat(){
		setNodeName(NODE_FORMAT);
	}
	public void setColor(String c){
		setStrAttribute(ATT_COLOR, c);
	}
	public String getColor(){
		return getStrAttribute(ATT_COLOR);
	}

}
