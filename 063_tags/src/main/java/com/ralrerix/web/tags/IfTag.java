package com.ralrerix.web.tags;

/**
 * An interface that represents a condition decision.
 * <p>
 * The generated XML will look like this.
 * 
 * <if> <then> <call target=":this" /> <!--when "within" "singleValue" component, provide the attribute target -->
 * ...... </then> <else> <call target=":this" /> <!--when "within" "singleValue" component, provide the attribute
 * target --> ...... </else> </if>
 * 
 * @see DynamicTag
 *  
 */
public interface IfTag extends DynamicTag {
	/**
	 * Element name for an "if" tag.
	 */
	final String TAG_NAME_IF = "if";

	/**
	 * Element name for an "else" tag. Used with "if" tag.
	 */
	final String TAG_NAME_ELSE = "else";

	/**
	 * Element name for a "then" tag. Used with "if" tag.
	 */
	final String TAG_NAME_THEN = "then";

	/**
	 * Attribute name for value
	 */
	final String ATTR_NAME_IF_VALUE = "value";

	/**
	 * Attribute name for operator
	 */
	final String ATTR_NAME_IF_OPERATOR = "operator";

	/*
	 * String literals for operators.
	 */

	/** if the attribute operator is ignoreCase (short format). */
    final String IF_OPERATOR_IGNORE_CASE_SHORT = "ic";
    
    /** if the attribute operator is ignoreCase (long format). */
	final String IF_OPERATOR_IGNORE_CASE_LONG = "IgnoreCase";
	
	/** if the attribute operator is equal (short format). */
	final String IF_OPERATOR_EQUAL_SHORT = "eq";
	
	/** if the attribute operator is notEqual (short format). */
	final String IF_OPERATOR_NOT_EQUAL_SHORT = "neq";

	/** if the attribute operator is equalIgnoreCase (short format). */
	final String IF_OPERATOR_EQUAL_IGNORE_CASE_SHORT = "eqic";

	/** if the attribute operator is notEqualIgnoreCase (short format). */
	final String IF_OPERATOR_NOT_EQUAL_IGNORE_CASE_SHORT = "neqic";
	
	/** if the attribute operator is greaterThan (short format). */
	final String IF_OPERATOR_GREATER_THAN_SHORT = "gt";
	
	/** if the attribute operator is lessThan (short format). */
	final String IF_OPERATOR_LESS_THAN_SHORT = "lt";
	
	/** if the attribute operator is greaterThanEqual (short format). */
	final String IF_OPERATOR_GREATER_THAN_EQUAL_SHORT = "gte";
	
	/** if the attribute operator is lessThanEqual (short format). */
	final String IF_OPERATOR_LESS_THAN_EQUAL_SHORT = "lte";

	/** if the attribute operator is equal (long format). */
	final String IF_OPERATOR_EQUAL_LONG = "Equal";
	
	/** if the attribute operator is notEqual (long format). */
	final String IF_OPERATOR_NOT_EQUAL_LONG = "NotEqual";

	/** if the attribute operator is equalIgnoreCase (long format). */
	final String IF_OPERATOR_EQUAL_IGNORE_CASE_LONG = "EqualIgnoreCase";
	
	/** if the attribute operator is notEqualIgnoreCase (long format). */
	final String IF_OPERATOR_NOT_EQUAL_IGNORE_CASE_LONG = "NotEqualIgnoreCase";
	
	/** if the attribute operator is greaterThan (long format). */
	final String IF_OPERATOR_GREATER_THAN_LONG = "GreaterThan";
	
	/** if the attribute operator is lessThan (long format). */
	final String IF_OPERATOR_LESS_THAN_LONG = "LessThan";
	
	/** if the attribute operator is greaterThanEqual (long format). */
	final String IF_OPERATOR_GREATER_THAN_EQUAL_LONG = "GreaterThanEqual";
	
	/** if the attribute operator is lessThanEqual (long format). */
	final String IF_OPERATOR_LESS_THAN_EQUAL_LONG = "LessThanEqual";
	
	/** if the attribute operator is isNull. */
	final String IF_OPERATOR_IS_NULL = "isNull";
	
	/** if the attribute operator is isNotNull. */
	final String IF_OPERATOR_IS_NOT_NULL = "isNotNull";
    
    /** if the attribute operator is isEmptyStr. */
    final String IF_OPERATOR_IS_EMPTY_STRING = "isEmptyStr";
    
    /** if the attribute operator is isNotEmptyStr. */
    final String IF_OPERATOR_IS_NOT_EMPTY_STRING = "isNotEmptyStr";

    /**
     * Gets the "then" tags object as the sub-tags of the "if" conditional tag.
     * 
     * @return a Tag object
     */
    Tag getThenBlock();

    /**
     * Sets the "then" tags object to be sub-tags of the "if" conditional tag.
     * 
     * @param thenTagImpl -
     *            (a Tag containing a list of Tag objects) to be the "then" tags object of the "if" conditional tag.
     * @throws UnmodifiableException
     * 
     * @see com.ralrerix.web.tags.UnmodifiableException
     */
    void setThenBlock(Tag thenTagImpl) throws UnmodifiableException;
    
	/**
	 * Gets the "else" tags object as the sub-tags of the "if" conditional tag.
     * 
     * @return a Tag object
	 */
	Tag getElseBlock();

	/**
	 * Sets the "else" tags object to be sub-tags of the "if" conditional tag.
     * 
     * @param elseTagImpl -
     *            (a Tag containing a list of Tag objects) to be the "else" tags object of the "if" conditional tag.
	 * @throws UnmodifiableException
	 * @see com.ralrerix.web.tags.UnmodifiableException
	 */
	void setElseBlock(Tag elseTagImpl) throws UnmodifiableException;
}
