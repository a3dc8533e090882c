/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.support;

import java.util.List;
import java.util.Locale;

/**
 * Collects the warnings raised while a statement or connection works.
 */
public interface IWarningListener {
	void postWarning(Warning warning);

	List<Warning> getWarnings();

	void setLocale(Locale locale);

	Locale getLocale();

	IMessageSource getMessageSource();
}
