/*
 * Threshold expression node "exp" that stores a condition under "c" and a value under "val", both
 * as plain strings.
 */
package com.ralrerix.web.ipa.utils;

public class IPAThresholdExpression extends IPAChild {
	public static final String NODE_EXPRESSION ="exp";
	public static final String ATT_CONDITION = "c";
	public static final String ATT_VALUE = "val";	
	public IPAThresholdExpression(){
		setNodeName(NODE_EXPRESSION);
	}
	public void setCondition(String condition){
		setStrAttribute(ATT_CONDITION, condition);
	}
	public String getCondition(){
		return getStrAttribute(ATT_CONDITION);
	}
	public void setValue(String value){
		setStrAttribute(ATT_VALUE, value);
	}
	public String getValue(){
		return getStrAttribute(ATT_VALUE);
	}

}
