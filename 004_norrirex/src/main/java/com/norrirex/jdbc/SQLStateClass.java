package com.norrirex.jdbc;

/**
 * The SQLSTATE classes (the first two characters of an SQLSTATE) the driver reports.
 */
public enum SQLStateClass {
	/** Invalid authorization specification, e.g. a failed log on. */
	C28("28");

	private final String classCode;

	private SQLStateClass(String classCode) {
		this.classCode = classCode;
	}

	/**
	 * @return the two-character class code, e.g. 28.
	 */
	public String getClassCode() {
		return classCode;
	}

	/**
	 * @return the SQLSTATE of the class without a subclass, e.g. 28000.
	 */
	public String getStateCode() {
		return classCode + "000";
	}
}
