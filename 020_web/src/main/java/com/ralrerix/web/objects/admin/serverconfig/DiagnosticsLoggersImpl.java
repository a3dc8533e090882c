/*
 * Keeps the loggers in insertion order. clear and add are package-private, so only this package
 * fills the list. add returns the new logger so the caller can go on to fill its channels.
 */
package com.ralrerix.web.objects.admin.serverconfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * The loggers of a DiagnosticsConfigurationImpl, filled from its logger elements.
 */
class DiagnosticsLoggersImpl implements DiagnosticsLoggers {
	private ArrayList loggers = new ArrayList();
	private DiagnosticsConfigurationImpl ownerConfiguration;

	DiagnosticsLoggersImpl(DiagnosticsConfigurationImpl ownerConfiguration) {
		this.ownerConfiguration = ownerConfiguration;
	}

	public Enumeration elements() {
		return Collections.enumeration(loggers);
	}

	public DiagnosticsLogger get(int i) {
		return (DiagnosticsLogger) loggers.get(i);
	}

	/**
	 * Returns the first logger with that exact name, so with duplicate names the earlier one wins.
	 * A null name throws NullPointerException.
	 */
	public DiagnosticsLogger getItemByName(String name) {
		for (int i = 0; i < loggers.size(); i++) {
			DiagnosticsLogger logger = (DiagnosticsLogger) loggers.get(i);
			if (name.equals(logger.getName())) {
				return logger;
			}
		}
		throw new IllegalArgumentException("Logger with name " + name + " not found");
	}

	public int size() {
		return loggers.size();
	}

	public boolean isEmpty() {
		return loggers.isEmpty();
	}

	void clear() {
		loggers.clear();
	}

	/**
	 * Duplicate names are not checked, so the same name can be added twice.
	 */
	DiagnosticsLogger add(String name) {
		DiagnosticsLoggerImpl logger = new DiagnosticsLoggerImpl(ownerConfiguration, name);
		loggers.add(logger);
		return logger;
	}
}
