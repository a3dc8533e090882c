package com.ralrerix.web.app.beans;

/**
 * This interface contains the variables used for the http responses in the
 * <code>FilterEditorBean</code>.
 * 
 * <p>
 * These are examples of these types:
 * <ul>
 * <li>response codes.</li>
 * <li>error codes.</li>
 * </ul>
 * </p>
 *
 * @see com.ralrerix.web.app.beans.FilterEditorBean
 */
public interface EnumFilterEditorErrorCodes
{
    /**
     * Generic error.
     */
    public int ERROR_GENERIC = 1;
    /**
     * Answer is empty.
     */
    public int EMPTY_ANSWER = 2;
    /**
     * List is empty.
     */
    public int EMPTY_LIST = 3;
    /**
     * Missing the full set of answers for the between operators.</br>
     * e.g. only one value present instead of two values.
     */
    public int INCORRECT_SYNTAX_FOR_BETWEEN_OPERATORS = 4;
    /**
     * The date format is invalid or not properly formatted.
     */
    public int INVALID_DATE_FORMAT = 5;
    /**
     * The specified number is invalid or not properly formatted.</br>
     */
    public int INVALID_NUMBER_FORMAT = 6;
    /**
     * There exists JavaScript code to generate this response code.</br>
     * The THREE JavaScript functions operations that create this response code
     * are: 
     * FilterEditorFilterSimpleBetween, 
     * FilterEditorFilterSimpleNotBetween, and
     * FilterEditorFilterExpressionBetween.
     * However, the current Filter Editor code doesn't allow this code to exist.
     */
    public int INCORRECT_SYNTAX_FOR_NOT_BETWEEN_OPERATORS = 7;
}
