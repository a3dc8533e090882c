package com.ralrerix.web.beans;

/**
 * Each mode is a separate bit, so modes combine with OR, e.g. 0x1 | 0x2 = 0x3 asks for both.
 */
public interface EnumWebPromptAnswerMode {
	/**
	 * All prompts in report and filter use default answers.
	 */
	public static final int ALL_PROMPTS_USE_DEFAULT_ANSWER = 0x00000001;
	/**
	 * Optional prompts in report and filter use empty answers.
	 */
	public static final int OPTIONAL_PROMPTS_USE_EMPTY_ANSWER = 0x00000002;
}
