package com.ralrerix.web.app.beans;

/**
 * Adds only the none-option query to PromptAppBean.
 */
public interface PromptElementsAppBean extends PromptAppBean {
	/**
	 * Indicates whether none option can be applied to prompt answers.
	 * 
	 * @return True if none option can be applied to prompt answers.
	 */
	boolean canSupportNoneOption();
}
