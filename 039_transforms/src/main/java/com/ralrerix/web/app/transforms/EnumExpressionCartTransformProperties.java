package com.ralrerix.web.app.transforms;

/**
 * Logical operator style constants for the expression cart transform.
 * 
 */
public interface EnumExpressionCartTransformProperties {

	/**
	 * no logical operator
	 */
	int LOGICAL_OPERATOR_STYLE_NONE = 1;

	/**
	 * any / all operator
	 */
	int LOGICAL_OPERATOR_STYLE_ANY_ALL = 1 << 1;

	/**
	 * user-defined operator
	 */
	int LOGICAL_OPERATOR_STYLE_USER_DEFINED = 1 << 2;

}
