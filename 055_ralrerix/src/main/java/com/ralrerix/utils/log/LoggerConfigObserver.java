package com.ralrerix.utils.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

/**
 * Applies the logging configuration file whenever its configuration file manager reports that it
 * was (re)loaded. The notification argument may be the file's properties, an open stream of it,
 * the file itself or its path.
 */
@SuppressWarnings("deprecation")
public class LoggerConfigObserver implements Observer {

	public void update(Observable source, Object file) {
		try {
			if (file instanceof Properties) {
				LogManager.getLogManager().readConfiguration((Properties) file);
			} else if (file instanceof InputStream) {
				LogManager.getLogManager().readConfiguration((InputStream) file);
			} else if (file instanceof File || file instanceof String) {
				InputStream in = new FileInputStream(file instanceof File ? (File) file : new File((String) file));
				try {
					LogManager.getLogManager().readConfiguration(in);
				} finally {
					in.close();
				}
			} else if (file != null) {
				LogManager.generateLogSettingError(new IllegalArgumentException("Unknown logging configuration: " + file.getClass().getName()));
			}
		} catch (IOException e) {
			LogManager.generateLogSettingError(e);
		}
	}
}
