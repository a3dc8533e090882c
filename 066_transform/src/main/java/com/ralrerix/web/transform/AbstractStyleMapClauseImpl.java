package com.ralrerix.web.transform;

/**
 * Holds a numeric clause type fixed at construction and a mutable target style name.
 */
abstract class AbstractStyleMapClauseImpl extends AbstractStyleCatalogElement implements StyleMapClause {
	
	private int type;
	private String toStyle;
	
	/**
	 * Package-private; only subclasses in this package set the type.
	 */
	AbstractStyleMapClauseImpl(int type) {
		this.type = type;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the toStyle
	 */
	public String getToStyle() {
		return toStyle;
	}

	/**
	 * @param toStyle the toStyle to set
	 */
	public void setToStyle(String toStyle) {
		this.toStyle = toStyle;
	}
}
