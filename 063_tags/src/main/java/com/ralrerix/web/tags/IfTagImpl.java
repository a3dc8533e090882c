package com.ralrerix.web.tags;

import java.lang.reflect.Constructor;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;

/**
 * Renders its "then" or its "else" child depending on comparing a bean method's result, from
 * invokeMethod, with the "value" attribute using the "operator" attribute.
 */
class IfTagImpl extends DynamicTagImpl implements IfTag {

	private final static String CLASS_NAME = "com.ralrerix.web.tags.IfTagImpl";

	/**
	 * the then block.
	 */
	private Tag thenBlock;

	/**
	 * the else block;
	 */
	private Tag elseBlock;

	/**
	 * constructor.
	 */
	IfTagImpl() {
		super("if");
	}

	/**
	 * getter method to get the then tag.
	 * 
	 * @return the then tag.
	 */
	public Tag getThenBlock() {
		return this.thenBlock;
	}

	/**
	 * setter method to set the then tag.
	 * 
	 * @param tag
	 *            the then box tag.
	 */
	public void setThenBlock(Tag tag) throws UnmodifiableException {
		checkNullObject(tag, "Null then block.");
		String tagname = tag.getTagName();
		if (!"then".equals(tagname)) {
			IllegalArgumentException e = new IllegalArgumentException("Not a then tag.");
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "setThenBlock", "EXCEPTION", e);
			throw e;
		}

		// The thenBlock field is set by addChild, so a then tag added directly as a child is
		// picked up the same way.
		addChild(tag);
	}

	/**
	 * getter method to get the else tag.
	 * 
	 * @return the else tag.
	 */
	public Tag getElseBlock() {
		return this.elseBlock;
	}

	/**
	 * setter method to set the else tag.
	 * 
	 * @param tag
	 *            the else box tag.
	 */
	public void setElseBlock(Tag tag) throws UnmodifiableException {
		checkNullObject(tag, "Null then block.");

		String tagname = tag.getTagName();
		if (!"else".equals(tagname)) {
			IllegalArgumentException e = new IllegalArgumentException("Not an else tag.");
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "setElseBlock", "EXCEPTION", e);
			throw e;
		}

		// The elseBlock field is set by addChild; a second else tag replaces the remembered one.
		addChild(tag);
	}

	/**
	 * add the child to the if tag. Then and else children are remembered as
	 * the then and else blocks.
	 * 
	 * @param child
	 *            the child to be added to the if tag.
	 * 
	 * @return the added tag.
	 */
	public Tag addChild(Tag child) throws UnmodifiableException {
		super.addChild(child);

		// Any tag name other than "then" or "else" is still added as a child but is not remembered
		// as a block.
		String tagname = child.getTagName().intern();
		if ("then".equals(tagname)) {
			this.thenBlock = child;
		} else if ("else".equals(tagname)) {
			this.elseBlock = child;
		}

		return child;
	}

	/**
	 * render the if tag, first the code to get the field on the bean then
	 * compare the field with the operator and the value. if true then render
	 * the then block, else render the else block.
	 * 
	 * @param output
	 *            the markup output to be appended into.
	 * @param context
	 *            the layout context used to render this tag.
	 * 
	 * @throws MalformedMethodException
	 */
	public void render(MarkupOutput output, LayoutContext context) throws MalformedMethodException {
		// With no context there is nothing to evaluate, so the tag renders as a plain tag and no
		// condition is tested.
		if (context == null) {
			super.render(output, null);
		} else {
			Object operand0 = null;
			String value = null;
			// If EmptyListException or ComparisonUnresolvedException is thrown here, it is
			// swallowed and neither block renders. This includes an unknown or empty operator.
			try {
				operand0 = invokeMethod(output, context);
				value = getAttribute("value");

				String operator = getAttribute("operator");

				// A missing operator becomes "", which only works when compareValues never reaches
				// the operator check; otherwise it is unresolved and nothing renders.
				if (operator == null) {
					operator = "";
				}

				if (compareValues(operand0, value, operator.toString())) {
					if (thenBlock != null) {
						this.thenBlock.render(output, context);
					}
				} else {
					if (elseBlock != null) {
						this.elseBlock.render(output, context);
					}
				}
			} catch (EmptyListException elex) {
				// nothing to do, ignore this error.
			} catch (ComparisonUnresolvedException cuex) {
				// nothing to do, ignore this error.
			}
		}
	}

	/**
	 * make sure the operand0 and operand1 is of the same type and is
	 * comparable.
	 * 
	 * @param operand0
	 *            the first operand of comparison.
	 * @param operand1
	 *            the second operand of comparison.
	 * @param operator
	 *            the operator for comparison, eq - equal to, neq - not equal to.
	 * 
	 * @return the result of comparison.
	 */
	public boolean compareValues(Object operand0, Object operand1, String operator) throws MalformedMethodException,
			ComparisonUnresolvedException {
		// The null and empty-string operators test only operand0 and ignore the value attribute.
		if ("isNull".equals(operator)) {
			return operand0 == null;
		} else if ("isNotNull".equals(operator)) {
			return operand0 != null;
		} else if ("isEmptyStr".equals(operator)) {
			if (operand0 == null) {
				return true;
			} else if (operand0 instanceof String) {
				return StringUtils.isEmpty((String) operand0);
			} else {
				ComparisonUnresolvedException e = new ComparisonUnresolvedException(
						this.generateErrorMessage(this, 
								"Operator " + operator
										+ " can't be used on non-string object." ));
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "compareValues", "EXCEPTION", e);
				throw e;
			}
		} else if ("isNotEmptyStr".equals(operator)) {
			if (operand0 == null) {
				return false;
			} else if (operand0 instanceof String) {
				return StringUtils.isNotEmpty((String) operand0);
			} else {
				ComparisonUnresolvedException e = new ComparisonUnresolvedException(
						this.generateErrorMessage(this, 
								"Operator " + operator
										+ " can't be used on non-string object." ));
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "compareValues", "EXCEPTION", e);
				throw e;
			}
		}

		// With no value, the method result must be a Boolean and is compared against "true". For
		// example, with operator eq the then block renders when the method returns true.
		if (operand1 == null) {
			// then operand0 should be boolean
			if (!(operand0 instanceof Boolean)) {
				MalformedMethodException e = new MalformedMethodException(
						this.generateErrorMessage(this, "Method return value is not type of Boolean." ));
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "compareValues", "EXCEPTION", e);
				throw e;
			}
			operand1 = "true";
		}

		// build an object of operand0's type from operand1
		Class<?>[] paramTypes = { operand1.getClass() };
		// operand1 is turned into operand0's type through a public constructor taking operand1's
		// class. For example, an Integer result with value "5" gives new Integer("5"). A type
		// without such a constructor, or an unparsable value, fails here.
		Object[] paramValues = { operand1 };
		Constructor<?> constructor = null;
		Object result1 = null;
		try {
			constructor = operand0.getClass().getConstructor(paramTypes);
			result1 = constructor.newInstance(paramValues);
		} catch (Exception e) {
			MalformedMethodException me = new MalformedMethodException(this.generateErrorMessage(this,
					"Value attribute " + operand1.toString() + " specified does not match what the method returns."));
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "compareValues", "EXCEPTION", me);
			throw me;
		}

		int comparison = 0;

		// make sure operand0 is comparable or boolean
		if (operand0 instanceof Boolean) {
			// Booleans have no ordering; only equal or not-equal can be answered.
			comparison = operand0.equals(result1) ? 0 : -1;
			if ("eq".equals(operator) || "Equal".equals(operator)) {
				return comparison == 0;
			} else if ("neq".equals(operator) || "NotEqual".equals(operator)) {
				return comparison != 0;
			} else {
				ComparisonUnresolvedException e = new ComparisonUnresolvedException(this.generateErrorMessage(this,
						"Operator " + operator + " can't compare two booleans."));
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "compareValues", "EXCEPTION", e);
				throw e;
			}
		} else if (operand0 instanceof Comparable<?>) {
			// The ignore-case suffix is accepted only for Strings. A suffixed operator other than
			// eqic or neqic still fails at the end as unknown.
			if (operator.endsWith("ic") || operator.endsWith("IgnoreCase")) {
				if (operand0 instanceof String) {
					comparison = ((String) operand0).compareToIgnoreCase((String) result1);
				} else {
					ComparisonUnresolvedException e = new ComparisonUnresolvedException(this.generateErrorMessage(this,
							"Operator " + operator + " can't compare the operands Igonre Case."));
					Log.logger.logp(Level.SEVERE, CLASS_NAME, "compareValues", "EXCEPTION", e);
					throw e;
				}
			} else {
				@SuppressWarnings("unchecked")
				int iValue = ((Comparable) operand0).compareTo(result1);

				comparison = iValue;
			}
		} else {
			MalformedMethodException e = new MalformedMethodException(
					this.generateErrorMessage(this, "Method return value does not implement "
							+ "Comparable or Boolean." ));
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "compareValues", "EXCEPTION", e);
			throw e;
		}

		// compare the two arguments using the operator.
		if ("eq".equals(operator) || "eqic".equals(operator) || "Equal".equals(operator)
				|| "EqualIgnoreCase".equals(operator)) {
			return comparison == 0;
		} else if ("neq".equals(operator) || "neqic".equals(operator) || "NotEqual".equals(operator)
				|| "NotEqualIgnoreCase".equals(operator)) {
			return comparison != 0;
		} else if ("gt".equals(operator) || "GreaterThan".equals(operator)) {
			return comparison > 0;
		} else if ("lt".equals(operator) || "LessThan".equals(operator)) {
			return comparison < 0;
		} else if ("gte".equals(operator) || "GreaterThanEqual".equals(operator)) {
			return comparison >= 0;
		} else if ("lte".equals(operator) || "LessThanEqual".equals(operator)) {
			return comparison <= 0;
		}

		// Reached for any operator not listed above, including "".
		ComparisonUnresolvedException e = new ComparisonUnresolvedException(this.generateErrorMessage(this,
				"operator " + operator + " implementation not known"));
		Log.logger.logp(Level.SEVERE, CLASS_NAME, "compareValues", "EXCEPTION", e);
		throw e;
	}
}
