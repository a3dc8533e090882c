package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.ExpressionObject;
import com.ralrerix.web.transform.ExpressionStringsImpl;

/**
 * ExpressionPartsImpl is the implement class of the interface
 * {@link ExpressionParts}.
 */
public class ExpressionPartsImpl extends ExpressionStringsImpl implements
		ExpressionParts, ExpressionMessages {
	/**
	 * Only passes the expression to the base class; the operator codes come from
	 * ExpressionMessages.
	 */
	public ExpressionPartsImpl(ExpressionObject expression) {
		super(expression);
	}
}
