/*
 * Wraps one operand; accept hands only the wrapper to the visitor, which has to walk getExpression
 * itself, and toString puts "NOT " before the operand's text, giving "NOT null" when no operand is
 * set.
 */
package net.sf.jsqlparser.expression;

import net.sf.jsqlparser.parser.ASTNodeAccessImpl;

/**
 * A leading NOT in front of an expression: NOT expr.
 */
public class NotExpression extends ASTNodeAccessImpl implements Expression {

	private Expression expression;

	public NotExpression() {
	}

	public NotExpression(Expression expression) {
		setExpression(expression);
	}

	public Expression getExpression() {
		return expression;
	}

	public void setExpression(Expression expression) {
		this.expression = expression;
	}

	@Override
	public void accept(ExpressionVisitor expressionVisitor) {
		expressionVisitor.visit(this);
	}

	@Override
	public String toString() {
		return "NOT " + expression;
	}
}
