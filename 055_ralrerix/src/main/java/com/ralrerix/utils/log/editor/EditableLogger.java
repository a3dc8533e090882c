package com.ralrerix.utils.log.editor;

import com.ralrerix.utils.log.LogManager;

import java.io.IOException;
import java.util.List;

/**
 * One logger of a configuration edited by a {@link LoggingManagementBean}. Property keys are
 * relative to the logger: for the root logger "fileH.pattern" is the key itself, for the logger
 * "a.b.Log" it stands for "a.b.Log.fileH.pattern".
 */
public class EditableLogger {

	private final LoggingManagementBean manager;

	private final String name;

	EditableLogger(LoggingManagementBean manager, String name) {
		this.manager = manager;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public LoggingManagementBean getManager() {
		return manager;
	}

	String key(String property) {
		return LogManager.join(name, property);
	}

	public String getLevel() {
		return manager.getProperty(key("level"));
	}

	public void setLevel(String level) throws IOException {
		manager.setProperty(key("level"), level);
	}

	public String getProperty(String property) {
		return manager.getProperty(key(property));
	}

	/**
	 * A null value removes the property.
	 */
	public void setProperty(String property, String value) throws IOException {
		manager.setProperty(key(property), value);
	}

	/**
	 * The handlers listed for this logger, in order.
	 */
	public EditableHandler[] getHandlers() throws IOException {
		List<String> aliases = LogManager.getHandlerAliases(manager.getProperties(), name);
		EditableHandler[] result = new EditableHandler[aliases.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new EditableHandler(this, aliases.get(i));
		}
		return result;
	}

	/**
	 * The handler of the given alias, or null when the logger lists none by that alias.
	 */
	public EditableHandler getHandler(String alias) throws IOException {
		if (LogManager.getHandlerAliases(manager.getProperties(), name).contains(alias)) {
			return new EditableHandler(this, alias);
		}
		return null;
	}

	/**
	 * Adds a handler of the given class under the alias (replacing the class of a handler already
	 * listed by that alias).
	 * 
	 * @throws ClassNotFoundException when the class cannot be loaded
	 */
	public EditableHandler addHandler(String className, String alias) throws IOException, ClassNotFoundException {
		Class.forName(className);
		List<String> aliases = LogManager.getHandlerAliases(manager.getProperties(), name);
		if (!aliases.contains(alias)) {
			aliases.add(alias);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < aliases.size(); i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(aliases.get(i));
			}
			manager.setProperty(key("handlers"), sb.toString());
		}
		manager.setProperty(LogManager.join(key(alias), "class"), className);
		return new EditableHandler(this, alias);
	}

	/**
	 * The logger's filter settings (the filter class may not be set yet).
	 */
	public EditableFilter getFilter() throws IOException {
		manager.getProperties();
		return new EditableFilter(manager, key("filter"));
	}

	/**
	 * Removes the logger, its handlers and filter from the configuration.
	 */
	public void remove() throws IOException {
		manager.removeProperties(name);
	}
}
