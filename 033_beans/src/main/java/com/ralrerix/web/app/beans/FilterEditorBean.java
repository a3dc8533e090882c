package com.ralrerix.web.app.beans;

import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebFilter;

/**
 * The <code>FilterEditorBean</code> represents the site's filter architecture, with
 * regard to an Application.
 * 
 * @deprecated
 */
@Deprecated
public interface FilterEditorBean extends ReportFrameElement
{
	/** The add wizard */
	int DISPLAY_ADD_WIZARD = 0x01;

	/** The unit comparison */
	int DISPLAY_UNIT_COMPARISON = 0x02;

	/** The attribute quantification/element browsing */
	int DISPLAY_AQ_EDIT = 0x04;

	/** Invalid node key */
	int NODE_KEY_INVALID = -1;

	/** Invalid Action */
	int L_ACTION_INVALID = -1;

	/** The action taken when user select the clear filter */
	int L_ACTION_CLEAR_FILTER = 1;

	/** The action taken when user delete the expression */
	int L_ACTION_DELETE_EXPRESSION = 2;

	/** The action taken when user Toggle the operator */
	int L_ACTION_TOGGLE_OPERATOR = 3;

	/** The action taken when user moves an expression up in the tree */
	int L_ACTION_SHIFTUP_EXPRESSION = 4;

	/** The action taken when user moves an expression down in the tree */
	int L_ACTION_SHIFTDOWN_EXPRESSION = 5;

	/** The action taken when user move operator left */
	int L_ACTION_SHIFTLEFT_OPERATOR = 6;

	/** The action taken when user move operator right */
	int L_ACTION_SHIFTRIGHT_OPERATOR = 7;

	/** The action taken when user edits an operator */
	int L_ACTION_EDIT_OPERATOR = 8;

	/** The action taken when user edits an expression */
	int L_ACTION_EDIT_EXPRESSION = 9;

	/** The action taken when user cancel edit operator */
	int L_ACTION_CANCEL_EDIT_OPERATOR = 10;

	/** The action taken when user change unit comparison for an expression */
	int L_ACTION_TOGGLE_UNIT_COMPARISON = 11;

	/** The action taken when user apply edit expression */
	int L_ACTION_APPLY_EDIT_EXPRESSION = 12;

	/** The action taken when user cancel edit expression */
	int L_ACTION_CANCEL_EDIT_EXPRESSION = 13;

	/** The action taken when user toggle AQ mode */
	int L_ACTION_TOGGLE_AQ_MODE = 14;

	/** The action taken when user wants to add expression by wizard */
	int L_ACTION_ADD_EXPRESSION_WIZARD = 15;

	/** The action taken when user wants to add expression with ignore wizard */
	int L_ACTION_ADD_EXPRESSION = 16;

	/** The action taken when user add shopping cart element */
	int L_ACTION_ADD_SHOPPING_CART_UNIT = 17;

	/** The action taken when user remove shopping cart element */
	int L_ACTION_REMOVE_SHOPPING_CART_UNIT = 18;

	/** The action taken when user apply add expression */
	int L_ACTION_APPLY_ADD_EXPRESSION = 19;

	/** The action taken when request for next block of element search */
	int L_ACTION_INCREFETCH_BEGIN = 20;

	/** The action taken when cancel apply add expression */
	int L_ACTION_CANCEL_ADD_EXPRESSION = 21;

	/** The action taken when user click the element find button */
	int L_ACTION_ELEMENT_SEARCH = 22;

	/** The action taken when user applies changes in the view filter mode */
	int L_ACTION_APPLY_VIEWFILTER_CHANGES = 23;

	/** The action taken when user cancels changes in the view filter mode or quit */
	int L_ACTION_CANCEL_VIEWFILTER_CHANGES = 24;

	/** The action taken when user changes match case */
	int L_ACTION_MATCH_CASE = 25;

	/** The action taken when user cancels add expression wizard */
	int L_ACTION_CANCEL_ADD_EXPRESSION_WIZARD = 26;

	/** Type set when create attribute qualification expression */
	int L_CREATE_EXP_ATT_QUAL_TYPE = 1;

	/** Type set when create attribute elements expression */
	int L_CREATE_EXP_ATT_ELEM_TYPE = 2;

	/** Type set when create attribute elements expression from contextual link */
	int L_CREATE_EXP_DEFAULT_TYPE = 3;

	/** Metric Validation Numerical */
	int METRIC_VALIDATION_NUMERICAL = 0x01;

	/** Metric Validation Date */
	int METRIC_VALIDATION_DATE = 0x02;

	/** Metric Validation Text */
	int METRIC_VALIDATION_TEXT = 0x04;

	/**
	 * Returns the display flag. display flag indicates which panels (units,
	 * sub-panel) should be displayed and which one shouldn't.
	 * 
	 * @return The display flag.
	 * @see #DISPLAY_ADD_WIZARD
	 * @see #DISPLAY_UNIT_COMPARISON
	 * @see #DISPLAY_AQ_EDIT
	 */
	public int getDisplayFlag();

	/**
	 * Sets the display flag. display flag indicates which panels (units,
	 * sub-panel) should be displayed and which one shouldn't.
	 * 
	 * @param displayFlag
	 *            The display flag.
	 * @see #DISPLAY_ADD_WIZARD
	 * @see #DISPLAY_UNIT_COMPARISON
	 * @see #DISPLAY_AQ_EDIT
	 */
	public void setDisplayFlag(int displayFlag);

	/**
	 * Returns the active node key. Active node is the node that has focus, either
	 * selected all the time, or has the active operator.
	 * 
	 * @return The active node key.
	 */
	public int getActiveNodeKey();

	/**
	 * Sets the active node key.
	 * 
	 * @param activeNodeKey
	 *            The active node key.
	 */
	public void setActiveNodeKey(int activeNodeKey);

	/**
	 * Returns the active operator key.
	 * 
	 * @return The active operator key.
	 */
	public int getActiveOperatorKey();

	/**
	 * Sets the active operator key.
	 * 
	 * @param activeOperatorKey
	 *            The active operator key.
	 */
	public void setActiveOperatorKey(int activeOperatorKey);

	/**
	 * Returns the active left key. Active left key is only useful when the filter
	 * editor is in AQ mode. A value other than NODE_KEY_INVALID means the editor is
	 * in AQ mode.
	 * 
	 * @return The active left key.
	 */
	public int getActiveLeftKey();

	/**
	 * Sets the active left key.
	 * 
	 * @param activeLeftKey
	 *            The active left key.
	 */
	public void setActiveLeftKey(int activeLeftKey);

	/**
	 * Returns the active right key. Active right key is only useful when the filter
	 * editor is in AQ mode. A value other than NODE_KEY_INVALID means the editor is
	 * in AQ mode.
	 * 
	 * @return The active right key.
	 */
	public int getActiveRightKey();

	/**
	 * Sets the active right key.
	 * 
	 * @param activeRightKey
	 *            The active right key.
	 */
	public void setActiveRightKey(int activeRightKey);

	/**
	 * Returns auto apply. If auto apply is true, every change user makes on the
	 * filter will be applied immediately, otherwise, any change will be kept
	 * temporarily until [Ok] button is hit.
	 * 
	 * @return Whether in auto apply mode.
	 */
	public boolean isAutoApply();

	/**
	 * Sets auto apply.
	 * 
	 * @param autoApply
	 *            apply mode
	 */
	public void setAutoApply(boolean autoApply);

	/**
	 * Returns the separator user configured at preference page.
	 * 
	 * @return The separator regarding control panel settings.
	 */
	public String getSeparator();

	/**
	 * Sets the separator element limits.
	 * 
	 * @param separator
	 *            The element limits separator.
	 */
	public void setSeparator(String separator);

	/**
	 * Returns the filter type.
	 * 
	 * @return The filter type.
	 */
	public int getFilterType();

	/**
	 * Sets the filter type.
	 * 
	 * @param filterType
	 *            The filter type.
	 */
	public void setFilterType(int filterType);

	/**
	 * Returns the filter represented.
	 * 
	 * @return The filter represented.
	 */
	public WebFilter getFilter();

	/**
	 * Sets the filter this filter editor represents.
	 * 
	 * @param filter
	 *            The filter.
	 */
	public void setFilter(WebFilter filter);

	/**
	 * Returns the filter name. Filter name might not be the same as getFilter.. As
	 * filter name could be "report run filter" or "visualization view filter".
	 * 
	 * @return The filter name.
	 */
	public String getTitle();

	/**
	 * Sets the filter name.
	 * 
	 * @param title
	 *            The filter name.
	 */
	public void setTitle(String title);

	/**
	 * Returns the flag indicating whether the filter is editable. A filter is not
	 * editable if this view or report is not editable, or in search and replace
	 * mode.
	 * 
	 * @return The editable flag.
	 */
	public boolean isEditable();

	/**
	 * Sets the flag indicating whether the filter is editable. A filter is not
	 * editable if this view or report is not editable, or in search and replace
	 * mode.
	 * 
	 * @param editable
	 *            The editable flag.
	 */
	public void setEditable(boolean editable);

	/**
	 * Returns if the filter editor allows or not a filter to be applied when
	 * appropriate. For example, this flag is true if the filter editor is inside a
	 * filter wizard. If it's inside quick filter editor and it's a report filter,
	 * this flag is false.
	 * 
	 * @return isAbleToApply
	 */
	public boolean isAbleToApply();

	/**
	 * Sets if the filter editor allows filter changes to apply immediately.
	 * 
	 * @param ableToApply
	 *            if the filter editor allows filter changes to apply immediately
	 */
	public void setAbleToApply(boolean ableToApply);

	/**
	 * Returns if the filter editor allows or not a filter change to be cancelled.
	 * For example, this flag is true if the filter editor is inside a filter wizard.
	 * 
	 * @return The isAbleToCancel.
	 */
	public boolean isAbleToCancel();

	/**
	 * Sets if the filter editor allows or not a filter change to be cancelled.
	 * 
	 * @param ableToCancel
	 *            if the filter editor allows or not a filter change to be cancelled
	 */
	public void setAbleToCancel(boolean ableToCancel);

	/**
	 * Returns the active action.
	 * 
	 * @return activeAction current filter action
	 */
	public int getActiveAction();

	/**
	 * Sets the active action.
	 * 
	 * @param activeAction
	 *            current filter action
	 */
	public void setActiveAction(int activeAction);

	/**
	 * Indicates for currently edited qualification whether current inputted element
	 * limits are valid and complete.
	 * 
	 * @return WebFilterEditorException
	 */
	public WebFilterEditorException getValidationInfo();

	/**
	 * Sets for currently edited qualification whether current inputted element
	 * limits are valid and complete.
	 * 
	 * @param validationInfo
	 *            for currently edited qualification whether current inputted element
	 *            limits are valid and complete
	 */
	public void setValidationInfo(WebFilterEditorException validationInfo);

	/**
	 * Returns the flag wether to display as DHTML.
	 * 
	 * @return DHTML Flag.
	 */
	public boolean isDHTML();

	/**
	 * Sets the search name - called when searching for attribute elements.
	 * 
	 * @param name
	 */
	public void setSearchName(String name);

	/**
	 * Sets the match case flag.
	 * 
	 * @param matchCase
	 *            The new match case flag.
	 */
	public void setMatchCase(boolean matchCase);

	/**
	 * Sets whether a search is occurring.
	 * 
	 * @param performSearch
	 *            
	 */
	public void setPerformSearch(boolean performSearch);

	/**
	 * Sets the incremental begin block.
	 * 
	 * @param beginBlock
	 *            
	 */
	public void setIncrementalBlockBegin(int beginBlock);

	/**
	 * Returns the incremental begin block.
	 * 
	 * @return int The incremental block begin.
	 */
	public int getIncrementalBlockBegin();

	/**
	 * Refreshes this filter.
	 */
	public void refreshFilter();

	/**
	 * This method is called to restore the subexpression before adding or editing
	 * has started.
	 * 
	 * The expression is cleared and the original subexpression of the expression is
	 * added to the expression. This method will be called on cancel of the editing.
	 */
	public void restoreExistingSubExpression();

	/**
	 * Replaces the original subexpression of the expression with the current
	 * subexpression. This method will be called when saving an existing expression.
	 */
	public void persistExistingSubExpression();

	/**
	 * Sets the incremental fetch block count.
	 * 
	 * @param blockCount
	 */
	public void setIncrementalBlockCount(int blockCount);

	/**
	 * Sets the context menu name.
	 * 
	 * @param contextMenuName
	 */
	public void setContextMenuName(String contextMenuName);

	/**
	 * Is the filter expression valid.
	 * 
	 * @return True/False
	 */
	public boolean validFilterExpression();

	/**
	 * Returns boolean if there are any open conditions in the filter.
	 * 
	 * @return boolean
	 */
	public boolean isThereAnyOpenCondition();

	/**
	 * Returns boolean if the attribute condition is locked due to View Filter
	 * 
	 * @param attribute
	 */
	public boolean isAttributeLocked(WebAttribute attribute);

	/**
	 * Retrieves the create expression type - Attribute Qualification, Attribute
	 * Elements or Attribute Element Metric
	 * 
	 * @return integer representing the type
	 * @see #L_CREATE_EXP_ATT_QUAL_TYPE
	 * @see #L_CREATE_EXP_ATT_ELEM_TYPE
	 * @see #L_CREATE_EXP_DEFAULT_TYPE
	 */
	public int getCreateAttrExpressionType();

	/**
	 * Sets the create expression type
	 * 
	 * @param type
	 *            of expressions
	 * @see #L_CREATE_EXP_ATT_QUAL_TYPE
	 * @see #L_CREATE_EXP_ATT_ELEM_TYPE
	 * @see #L_CREATE_EXP_DEFAULT_TYPE
	 */
	public void setCreateAttrExpressionType(int type);

	/**
	 * Returns the validation level
	 * 
	 * @return The validationLevel
	 */

	public int getMetricValidationLevel();

	/**
	 * Sets the validation level
	 * 
	 * @param validationLevel
	 *            The validation level
	 */
	public void setMetricValidationLevel(int validationLevel);

	/**
	 * Checks whether the metric validation level include the specified data type
	 * 
	 * @param iDatatype
	 *            Data type of an element.
	 */
	public boolean checkMetricValidation(int iDatatype);

}
