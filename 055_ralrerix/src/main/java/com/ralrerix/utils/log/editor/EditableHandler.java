package com.ralrerix.utils.log.editor;

import com.ralrerix.utils.log.LogManager;

import java.io.IOException;

/**
 * One handler of an {@link EditableLogger}, known by its alias; property keys are relative to the
 * handler ("pattern" stands for "&lt;logger&gt;.&lt;alias&gt;.pattern").
 */
public class EditableHandler {

	private final EditableLogger logger;

	private final String alias;

	EditableHandler(EditableLogger logger, String alias) {
		this.logger = logger;
		this.alias = alias;
	}

	public String getAlias() {
		return alias;
	}

	private String key(String property) {
		return LogManager.join(alias, property);
	}

	public String getLevel() throws IOException {
		return logger.getManager().getProperties().getProperty(logger.key(key("level")));
	}

	public void setLevel(String level) throws IOException {
		logger.setProperty(key("level"), level);
	}

	public String getProperty(String property) {
		return logger.getProperty(key(property));
	}

	/**
	 * A null value removes the property.
	 */
	public void setProperty(String property, String value) throws IOException {
		logger.setProperty(key(property), value);
	}
}
