/*
 * Pairs a restriction kind with its text value; the searcher compares the kind's value string, for
 * example WSFFolderPath or WSFMaxWait, to choose how the text is applied.
 */
package com.ralrerix.sdk.kits.webservices.tasks.objects;

/**
 * This is the class which represents a search restriction to be applied.
*/
@SuppressWarnings("serial")
public class WSFSearchRestriction {
	private EnumWSFSearchRestriction enumRestrFlag;
	private String restrValue;

	public WSFSearchRestriction() {}

	public WSFSearchRestriction(EnumWSFSearchRestriction eFlag, String sValue) {
		this.enumRestrFlag = eFlag;
		this.restrValue = sValue;
	}

	public EnumWSFSearchRestriction getEnumRestrFlag() {
		return enumRestrFlag;
	}

	public void setEnumRestrFlag(EnumWSFSearchRestriction enumRestrFlag) {
		this.enumRestrFlag = enumRestrFlag;
	}

	public String getRestrValue() {
		return restrValue;
	}

	public void setRestrValue(String restrValue) {
		this.restrValue = restrValue;
	}

	/**
	 * Dereferences the flag, so an instance built with the no-argument constructor throws here
	 * until a flag is set.
	 */
	public String toString() {
		return "[restrFlag=" + enumRestrFlag.getValue() + ", restrValue="
				+ restrValue + "]";
	}	
}
