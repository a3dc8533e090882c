/*
 * Holds one mapping outcome, a met-conditions flag plus a style name; StyleMapImpl reads the name
 * only when the flag is true, and StyleMapConditionImpl swaps in its to_style after a match.
 */
package com.ralrerix.web.transform;

/**
 * Represents the result of a styleName mapping.
 */
public class StyleMapperResultImpl implements StyleMapperResult {
	private boolean conditionsMet;
	private String preferredStyleName;
	
	public StyleMapperResultImpl(boolean conditionsMet, String preferredStyleName) {
		this.conditionsMet = conditionsMet;
		this.preferredStyleName = preferredStyleName;
	}
	
	public boolean wereConditionsMet() {
		return conditionsMet;
	}
	
	public String getMappedStyleName() {
		return preferredStyleName;
	}
	
	/**
	 * StyleMapDefaultImpl reuses one cached instance, so a change made here reaches its later
	 * callers.
	 */
	public void setMappedStyleName(String mappedStyleName) {
		this.preferredStyleName = mappedStyleName;
	}
	
	public void setWereConditionsMet(boolean conditionsMet) {
		this.conditionsMet = conditionsMet;
	}
}
