package net.sf.jsqlparser.expression;

/**
 * A function returning a boolean, used as a predicate (for example STARTS_WITH(col, 'ab')), which
 * can be negated like the other predicates.
 */
public class BooleanFunction extends Function {

	private boolean not = false;

	public boolean isNot() {
		return not;
	}

	public void setNot(boolean not) {
		this.not = not;
	}

	@Override
	public String toString() {
		return (not ? "NOT " : "") + super.toString();
	}
}
