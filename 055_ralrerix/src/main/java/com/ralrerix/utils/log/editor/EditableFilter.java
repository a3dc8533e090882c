package com.ralrerix.utils.log.editor;

import com.ralrerix.utils.log.LogManager;

import java.io.IOException;

/**
 * The filter of an {@link EditableLogger}: its class and the settings it reads (keys relative to
 * "&lt;logger&gt;.filter").
 */
public class EditableFilter {

	private final LoggingManagementBean manager;

	private final String prefix;

	EditableFilter(LoggingManagementBean manager, String prefix) {
		this.manager = manager;
		this.prefix = prefix;
	}

	/**
	 * @throws ClassNotFoundException when the class cannot be loaded
	 */
	public void setFilterClassName(String className) throws ClassNotFoundException, IOException {
		Class.forName(className);
		manager.setProperty(prefix, className);
	}

	public String getProperty(String property) {
		return manager.getProperty(LogManager.join(prefix, property));
	}

	/**
	 * A null value removes the property.
	 */
	public void setProperty(String property, String value) throws IOException {
		manager.setProperty(LogManager.join(prefix, property), value);
	}

	public void removeProperty(String property) throws IOException {
		manager.setProperty(LogManager.join(prefix, property), null);
	}
}
