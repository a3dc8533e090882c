package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.FolderBean;

/**
 * Adds to PromptAppBean the tree of available items and the operators for the prompt expression,
 * either all of them or those of one type.
 */
public interface PromptExpressionAppBean extends PromptAppBean {
	/**
	 * Gets the collection of available items in hierarchical structure.
	 * 
	 * @return The collection of available items in hierarchical structure.
	 */
	FolderBean getAvailableItems();

	/**
	 * Obtains the collection of available operators which can be applied to prompt expression.
	 * 
	 * @return The collection of available operators which can be applied to this prompt expression.
	 */
	GUIOperator[] getOperators();

	/**
	 * Obtains the collection of available operators of specific type which can be applied to prompt expression.
	 * 
	 * @return The collection of available operators of specific type which can be applied to this prompt expression.
	 */
	GUIOperator[] getOperators(int typeOfOperators);
}
