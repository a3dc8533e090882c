package com.ralrerix.utils.log.editor;

import com.ralrerix.utils.log.LogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * Edits a logging configuration file (see {@link LogManager} for its keys) through
 * {@link EditableLogger}, {@link EditableHandler} and {@link EditableFilter} views. Changes stay
 * in memory until {@link #save()}; {@link #reconfigureLogging()} applies them to the running
 * loggers.
 */
public class LoggingManagementBean {

	private String filePath;

	private Properties properties;

	public LoggingManagementBean() {
	}

	/**
	 * Sets the configuration file to edit; it is read on first use. A missing file starts an
	 * empty configuration.
	 */
	public synchronized void setFilePath(String filePath) throws IOException {
		this.filePath = filePath;
		this.properties = null;
	}

	/**
	 * The configuration being edited, read from the file on first use.
	 * 
	 * @throws IOException when no file is set or the file cannot be read
	 */
	synchronized Properties getProperties() throws IOException {
		if (properties == null) {
			if (filePath == null) {
				throw new IOException("No logging configuration file is set");
			}
			Properties p = new Properties();
			File f = new File(filePath);
			if (f.exists()) {
				InputStream in = new FileInputStream(f);
				try {
					p.load(in);
				} finally {
					in.close();
				}
			}
			properties = p;
		}
		return properties;
	}

	String getProperty(String key) {
		try {
			return getProperties().getProperty(key);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * A null value removes the key.
	 */
	void setProperty(String key, String value) throws IOException {
		if (value == null) {
			getProperties().remove(key);
		} else {
			getProperties().setProperty(key, value);
		}
	}

	/**
	 * The logger of the given name; "" is the root (default) logger.
	 */
	public EditableLogger getEditableLogger(String name) {
		return new EditableLogger(this, name);
	}

	/**
	 * The loggers the configuration names, the root logger not included; empty when the file
	 * cannot be read.
	 */
	public EditableLogger[] getConfiguredLoggers() {
		List<String> names;
		try {
			names = LogManager.getConfiguredLoggerNames(getProperties());
		} catch (IOException e) {
			names = new ArrayList<String>();
		}
		EditableLogger[] result = new EditableLogger[names.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new EditableLogger(this, names.get(i));
		}
		return result;
	}

	/**
	 * Removes every key under the prefix ("prefix" itself and "prefix.*") except the keys of the
	 * other configured loggers below it.
	 */
	void removeProperties(String prefix) throws IOException {
		Properties p = getProperties();
		List<String> others = new ArrayList<String>();
		for (String name : LogManager.getConfiguredLoggerNames(p)) {
			if (name.startsWith(prefix + ".")) {
				others.add(name + ".");
			}
		}
		List<String> remove = new ArrayList<String>();
		for (Enumeration<?> e = p.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (key.equals(prefix) || key.startsWith(prefix + ".")) {
				boolean other = false;
				for (String o : others) {
					if (key.startsWith(o)) {
						other = true;
						break;
					}
				}
				if (!other) {
					remove.add(key);
				}
			}
		}
		for (String key : remove) {
			p.remove(key);
		}
	}

	/**
	 * Writes the configuration to the file.
	 */
	public synchronized void save() throws IOException {
		Properties p = getProperties();
		OutputStream out = new FileOutputStream(filePath);
		try {
			p.store(out, "Logging configuration");
		} finally {
			out.close();
		}
	}

	/**
	 * Applies the configuration to the running loggers.
	 */
	public void reconfigureLogging() throws IOException {
		LogManager.getLogManager().readConfiguration(getProperties());
	}
}
