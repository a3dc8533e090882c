/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.core.utilities;

/**
 * Whether the connect dialog must be shown or only shown when settings are missing.
 */
public enum PromptType {
	PROMPT_COMPLETE, PROMPT_REQUIRED
}
