package com.ralrerix.web.objects;

import java.util.Locale;

/**
 * Adds the condition of an element search pattern to a filter expression: one qualification per
 * searched attribute form, joined by Or when there is more than one form. A pattern with the
 * wildcards '*' or '?' is compared with Like (18); any other pattern with Contains (76).
 * A pattern may be enclosed in double quotes; the quotes are removed.
 */
public class WebElementSearchFilterBuilder {

	private static final int OPERATOR_EXPRESSION_TYPE = 14;
	private static final int FORM_QUALIFICATION_EXPRESSION_TYPE = 2;
	private static final int FUNCTION_LIKE = 18;
	private static final int FUNCTION_OR = 20;
	private static final int FUNCTION_CONTAINS = 76;
	private static final int DATA_TYPE_VARCHAR = 9;

	/**
	 * Thrown when the search pattern cannot be read: empty, or with an unclosed double quote.
	 */
	public static class ParserException extends Exception {
		private static final long serialVersionUID = 1L;

		public ParserException(String message) {
			super(message);
		}
	}

	private WebElementSearchFilterBuilder() {
	}

	/**
	 * Adds the pattern condition under rootNode, searching the attribute's browse forms.
	 */
	public static void addElementSearchPatternFilter(WebOperatorNode rootNode,
			WebAttribute attribute, String pattern, boolean matchCase, Locale locale)
			throws WebObjectsException, ParserException {
		WebExpression expression = ((WebNodeImpl) rootNode).getOwnerExpression();
		addElementSearchPatternFilter(rootNode, expression, attribute, null, pattern,
				matchCase, locale, true);
	}

	/**
	 * Adds the pattern condition to expression, under rootNode or, when rootNode is null, under
	 * the expression's root node, searching the attribute's browse forms.
	 */
	public static void addElementSearchPatternFilter(WebOperatorNode rootNode,
			WebExpression expression, WebAttribute attribute, String pattern,
			boolean matchCase, Locale locale) throws WebObjectsException, ParserException {
		addElementSearchPatternFilter(rootNode, expression, attribute, null, pattern,
				matchCase, locale, true);
	}

	/**
	 * Adds the pattern condition for the given forms; null or empty forms mean the attribute's
	 * browse forms.
	 */
	public static void addElementSearchPatternFilter(WebOperatorNode rootNode,
			WebExpression expression, WebAttribute attribute, WebAttributeForms forms,
			String pattern, boolean matchCase, Locale locale)
			throws WebObjectsException, ParserException {
		addElementSearchPatternFilter(rootNode, expression, attribute, forms, pattern,
				matchCase, locale, true);
	}

	/**
	 * Adds the pattern condition for the given forms. When forms is null or empty, the attribute's
	 * browse forms are searched if useAttributeForms is set, else all of its forms.
	 */
	public static void addElementSearchPatternFilter(WebOperatorNode rootNode,
			WebExpression expression, WebAttribute attribute, WebAttributeForms forms,
			String pattern, boolean matchCase, Locale locale, boolean useAttributeForms)
			throws WebObjectsException, ParserException {
		if (attribute == null || expression == null) {
			throw new IllegalArgumentException("An attribute and an expression are required");
		}
		String value = parsePattern(pattern);
		if (forms == null || forms.size() == 0) {
			if (!attribute.isPopulated() || attribute.getForms() == null) {
				attribute.populate();
			}
			forms = useAttributeForms && attribute.getBrowseForms() != null
					&& attribute.getBrowseForms().size() > 0 ? attribute.getBrowseForms()
					: attribute.getForms();
		}
		if (forms == null || forms.size() == 0) {
			throw new WebObjectsException("The attribute has no forms to search");
		}
		WebNode parent = rootNode;
		if (parent == null) {
			parent = expression.getRootNode();
		}
		if (forms.size() > 1) {
			parent = expression.createOperatorNode(OPERATOR_EXPRESSION_TYPE, FUNCTION_OR, parent);
		}
		int function = value.indexOf('*') >= 0 || value.indexOf('?') >= 0 ? FUNCTION_LIKE
				: FUNCTION_CONTAINS;
		for (int i = 0; i < forms.size(); i++) {
			WebOperatorNode qualification = expression.createOperatorNode(
					FORM_QUALIFICATION_EXPRESSION_TYPE, function, parent);
			expression.createFormShortcutNode(attribute, forms.get(i), qualification);
			expression.createConstantNode(value, DATA_TYPE_VARCHAR, qualification);
		}
	}

	/**
	 * Trims the pattern and removes enclosing double quotes.
	 */
	static String parsePattern(String pattern) throws ParserException {
		String value = pattern == null ? "" : pattern.trim();
		if (value.startsWith("\"")) {
			if (value.length() < 2 || !value.endsWith("\"")) {
				throw new ParserException("Unclosed quote in search pattern: " + pattern);
			}
			value = value.substring(1, value.length() - 1);
		} else if (value.endsWith("\"")) {
			throw new ParserException("Unopened quote in search pattern: " + pattern);
		}
		if (value.length() == 0) {
			throw new ParserException("Empty search pattern");
		}
		return value;
	}
}
