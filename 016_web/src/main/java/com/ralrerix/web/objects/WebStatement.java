package com.ralrerix.web.objects;

/**
 * WebStatement
 */

@Deprecated
public interface WebStatement {

	/**
	 * getStatementType
	 * 
	 * @return statement type
	 */
	public int getStatementType();
}
