package com.ralrerix.utils.log;

/**
 * Receives records from loggers and publishes them somewhere. A handler has its own level and
 * filter, applied after the logger's.
 * <p>
 * Settings read by {@link #configure(String)} under the handler's prefix: <code>level</code>,
 * <code>filter</code> (a class name; a {@link Configurable} filter is configured with the prefix
 * <code>&lt;prefix&gt;.filter</code>), <code>formatter</code> (a class name, configured likewise
 * with <code>&lt;prefix&gt;.formatter</code>) and <code>encoding</code>.
 */
public abstract class Handler implements Configurable {

	private Level level = Level.ALL;

	private Filter filter;

	private Formatter formatter;

	private String encoding;

	public abstract void publish(LogRecord record);

	public abstract void flush();

	public abstract void close();

	public void configure(String prefix) {
		LogManager manager = LogManager.getLogManager();
		setLevel(manager.getLevelProperty(prefix, "level", getLevel()));
		String s = manager.getProperty(prefix, "filter");
		if (s != null && s.trim().length() > 0) {
			Object o = manager.createConfigured(s.trim(), LogManager.join(prefix, "filter"));
			if (o instanceof Filter) {
				setFilter((Filter) o);
			}
		}
		s = manager.getProperty(prefix, "formatter");
		if (s != null && s.trim().length() > 0) {
			Object o = manager.createConfigured(s.trim(), LogManager.join(prefix, "formatter"));
			if (o instanceof Formatter) {
				setFormatter((Formatter) o);
			}
		}
		s = manager.getProperty(prefix, "encoding");
		if (s != null && s.trim().length() > 0) {
			try {
				setEncoding(s.trim());
			} catch (IllegalArgumentException e) {
				reportError("Unsupported encoding " + s, e);
			}
		}
	}

	/**
	 * True when the record's level reaches this handler's level and the filter, if any, accepts
	 * it.
	 */
	public boolean isLoggable(LogRecord record) {
		if (record == null) {
			return false;
		}
		int levelValue = getLevel().intValue();
		if (record.getLevel().intValue() < levelValue || levelValue == Level.OFF.intValue()) {
			return false;
		}
		Filter f = getFilter();
		return f == null || f.isLoggable(record);
	}

	public synchronized void setLevel(Level level) {
		if (level == null) {
			throw new NullPointerException();
		}
		this.level = level;
	}

	public synchronized Level getLevel() {
		return level;
	}

	public synchronized void setFilter(Filter filter) {
		this.filter = filter;
	}

	public synchronized Filter getFilter() {
		return filter;
	}

	public synchronized void setFormatter(Formatter formatter) {
		this.formatter = formatter;
	}

	public synchronized Formatter getFormatter() {
		return formatter;
	}

	/**
	 * Null means the platform's default encoding.
	 * 
	 * @throws IllegalArgumentException when the encoding is not supported
	 */
	public synchronized void setEncoding(String encoding) {
		if (encoding != null && !java.nio.charset.Charset.isSupported(encoding)) {
			throw new IllegalArgumentException("Unsupported encoding " + encoding);
		}
		this.encoding = encoding;
	}

	public synchronized String getEncoding() {
		return encoding;
	}

	/**
	 * Handlers must not throw into the code that logs; failures are printed on the standard error
	 * stream instead.
	 */
	protected void reportError(String msg, Exception e) {
		System.err.println(getClass().getName() + ": " + msg);
		if (e != null) {
			e.printStackTrace();
		}
	}
}
