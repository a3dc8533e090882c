package net.sf.jsqlparser.expression;

import net.sf.jsqlparser.parser.ASTNodeAccessImpl;

/**
 * A function called without parentheses, such as CURRENT_DATE or CURRENT_TIMESTAMP. The parser
 * reads such a word as a column; the normalizer replaces it by a Keyword.
 */
public class Keyword extends ASTNodeAccessImpl implements Expression {

	private String name;

	public Keyword() {
	}

	public Keyword(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A keyword has no operands and no visitor method of its own, so there is nothing to visit.
	 */
	@Override
	public void accept(ExpressionVisitor expressionVisitor) {
	}

	@Override
	public String toString() {
		return name;
	}
}
