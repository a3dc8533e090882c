package com.ralrerix.utils.log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Holds the loggers and the logging configuration (a properties set).
 * <p>
 * Keys, for a logger named N (the root logger has the empty name, and its keys have no prefix):
 * <ul>
 * <li><code>N.level</code> - the logger's level (a name such as FINE, or a number);</li>
 * <li><code>N.handlers</code> - comma separated handler aliases A;</li>
 * <li><code>N.A.class</code> - the handler's class; the handler reads its settings under the
 * prefix <code>N.A</code> (for example <code>N.A.level</code>, <code>N.A.pattern</code>);
 * without <code>N.A.class</code> the logger shares the top-level handler <code>A</code> (keys
 * <code>A.class</code>, <code>A.level</code> ...), which the root logger uses too;</li>
 * <li><code>N.filter</code> - the class of the logger's filter, configured under
 * <code>N.filter</code>;</li>
 * <li><code>N.useParentHandlers</code> - false keeps records away from the ancestors' handlers.</li>
 * </ul>
 * At start the configuration is read from <code>logger.properties</code> on the class path, if
 * there is one; otherwise the root logger logs SEVERE records to the console.
 */
public class LogManager {

	/**
	 * Name of the configuration read from the class path at start.
	 */
	public static final String CONFIG_RESOURCE = "logger.properties";

	private static LogManager manager;

	private Properties props = new Properties();

	private final Map<String, Logger> loggers = new HashMap<String, Logger>();

	/**
	 * Handlers created from the configuration, by logger; they are closed and removed when the
	 * configuration is read again.
	 */
	private final Map<Logger, List<Handler>> configuredHandlers = new HashMap<Logger, List<Handler>>();

	/**
	 * Handlers defined by top-level keys, by alias.
	 */
	private final Map<String, Handler> sharedHandlers = new HashMap<String, Handler>();

	private final Logger root;

	protected LogManager() {
		root = new Logger("");
		loggers.put("", root);
	}

	public static synchronized LogManager getLogManager() {
		if (manager == null) {
			manager = new LogManager();
			try {
				manager.readConfiguration();
			} catch (IOException e) {
				generateLogSettingError(e);
			}
		}
		return manager;
	}

	/**
	 * Reports a problem with the logging settings on the standard error stream; logging itself
	 * may be what is broken.
	 */
	public static void generateLogSettingError(Exception e) {
		System.err.println("Error in the logging settings: " + e);
		e.printStackTrace();
	}

	/**
	 * Reads <code>logger.properties</code> from the class path, or uses the built-in defaults
	 * when there is none.
	 */
	public void readConfiguration() throws IOException {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl == null) {
			cl = LogManager.class.getClassLoader();
		}
		InputStream in = cl == null ? null : cl.getResourceAsStream(CONFIG_RESOURCE);
		if (in == null) {
			Properties p = new Properties();
			p.setProperty("level", "SEVERE");
			p.setProperty("handlers", "consoleH");
			p.setProperty("consoleH.class", ConsoleHandler.class.getName());
			readConfiguration(p);
			return;
		}
		try {
			readConfiguration(in);
		} finally {
			in.close();
		}
	}

	public void readConfiguration(InputStream in) throws IOException {
		Properties p = new Properties();
		p.load(in);
		readConfiguration(p);
	}

	/**
	 * Replaces the configuration and applies it to every logger: levels are reset to the
	 * configured ones (or to none), the handlers made from the old configuration are closed and
	 * those of the new one are created. Handlers added by code stay.
	 */
	public synchronized void readConfiguration(Properties p) {
		props = (Properties) p.clone();
		Set<Handler> closing = new HashSet<Handler>();
		for (Iterator<Map.Entry<Logger, List<Handler>>> it = configuredHandlers.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Logger, List<Handler>> e = it.next();
			for (Handler h : e.getValue()) {
				e.getKey().removeHandler(h);
				closing.add(h);
			}
		}
		for (Handler h : closing) {
			try {
				h.close();
			} catch (Exception ex) {
				generateLogSettingError(ex);
			}
		}
		configuredHandlers.clear();
		sharedHandlers.clear();
		for (String name : getConfiguredLoggerNames(props)) {
			if (!loggers.containsKey(name)) {
				createLogger(name);
			}
		}
		for (Logger l : new ArrayList<Logger>(loggers.values())) {
			configureLogger(l);
		}
	}

	/**
	 * The logger of the given name, created (and configured) on first request.
	 */
	public synchronized Logger getLogger(String name) {
		if (name == null) {
			throw new NullPointerException();
		}
		Logger l = loggers.get(name);
		if (l == null) {
			l = createLogger(name);
			configureLogger(l);
		}
		return l;
	}

	private Logger createLogger(String name) {
		Logger l = new Logger(name);
		Logger parent = root;
		for (String n = parentName(name); n != null; n = parentName(n)) {
			Logger candidate = loggers.get(n);
			if (candidate != null) {
				parent = candidate;
				break;
			}
		}
		l.setParent(parent);
		// Loggers below the new one that hung from one of its ancestors now hang from it.
		String childPrefix = name + ".";
		for (Logger other : loggers.values()) {
			if (other.getName().startsWith(childPrefix)) {
				Logger p = other.getParent();
				if (p == null || p.getName().length() < name.length()) {
					other.setParent(l);
				}
			}
		}
		loggers.put(name, l);
		return l;
	}

	private static String parentName(String name) {
		int i = name.lastIndexOf('.');
		return i > 0 ? name.substring(0, i) : (name.length() > 0 ? "" : null);
	}

	private void configureLogger(Logger l) {
		String prefix = l.getName();
		Level level = getLevelProperty(prefix, "level", null);
		l.setLevel(level == null && l == root ? Level.INFO : level);
		l.setUseParentHandlers(getBooleanProperty(prefix, "useParentHandlers", true));
		String filterClass = getProperty(prefix, "filter");
		Object f = null;
		if (filterClass != null && filterClass.trim().length() > 0) {
			f = createConfigured(filterClass.trim(), join(prefix, "filter"));
		}
		l.setFilter(f instanceof Filter ? (Filter) f : null);
		List<Handler> created = new ArrayList<Handler>();
		for (String alias : getHandlerAliases(props, prefix)) {
			String handlerPrefix = join(prefix, alias);
			String cls = getProperty(handlerPrefix, "class");
			if ((cls == null || cls.trim().length() == 0) && prefix.length() > 0) {
				// A handler defined at the top level ("alias.class") is shared by every logger
				// that lists its alias.
				Handler shared = getSharedHandler(alias);
				if (shared != null) {
					l.addHandler(shared);
					created.add(shared);
					continue;
				}
			}
			if (cls == null || cls.trim().length() == 0) {
				generateLogSettingError(new IllegalArgumentException("No class for handler " + handlerPrefix));
				continue;
			}
			Object h = prefix.length() == 0 ? getSharedHandler(alias) : createConfigured(cls.trim(), handlerPrefix);
			if (h instanceof Handler) {
				l.addHandler((Handler) h);
				created.add((Handler) h);
			} else if (h != null) {
				generateLogSettingError(new ClassCastException(cls + " is not a handler"));
			}
		}
		if (!created.isEmpty()) {
			configuredHandlers.put(l, created);
		}
	}

	/**
	 * The handler defined by the top-level keys of the alias ("alias.class", "alias.level" ...),
	 * made once per configuration; null when there is no such definition.
	 */
	private Handler getSharedHandler(String alias) {
		if (sharedHandlers.containsKey(alias)) {
			return sharedHandlers.get(alias);
		}
		String cls = getProperty(alias, "class");
		Handler h = null;
		if (cls != null && cls.trim().length() > 0) {
			Object o = createConfigured(cls.trim(), alias);
			if (o instanceof Handler) {
				h = (Handler) o;
			} else if (o != null) {
				generateLogSettingError(new ClassCastException(cls + " is not a handler"));
			}
		}
		sharedHandlers.put(alias, h);
		return h;
	}

	/**
	 * Makes an object of the named class with its no-argument constructor; a
	 * {@link Configurable} one is configured with the given prefix. Returns null, after reporting,
	 * when the class cannot be loaded or made.
	 */
	Object createConfigured(String className, String prefix) {
		try {
			Object o = newInstance(className);
			if (o instanceof Configurable) {
				((Configurable) o).configure(prefix);
			}
			return o;
		} catch (Exception e) {
			generateLogSettingError(e);
			return null;
		}
	}

	static Object newInstance(String className) throws Exception {
		Class<?> c;
		try {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			c = Class.forName(className, true, cl != null ? cl : LogManager.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			c = Class.forName(className);
		}
		return c.getDeclaredConstructor().newInstance();
	}

	public synchronized String getProperty(String name) {
		return props.getProperty(name);
	}

	/**
	 * The value of <code>prefix.name</code>, or of <code>name</code> alone when the prefix is
	 * empty.
	 */
	public String getProperty(String prefix, String name) {
		return getProperty(join(prefix, name));
	}

	public boolean getBooleanProperty(String prefix, String name, boolean defaultValue) {
		String s = getProperty(prefix, name);
		if (s == null || s.trim().length() == 0) {
			return defaultValue;
		}
		s = s.trim();
		if (s.equalsIgnoreCase("true") || s.equals("1")) {
			return true;
		}
		if (s.equalsIgnoreCase("false") || s.equals("0")) {
			return false;
		}
		return defaultValue;
	}

	public int getIntProperty(String prefix, String name, int defaultValue) {
		String s = getProperty(prefix, name);
		if (s == null || s.trim().length() == 0) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public Level getLevelProperty(String prefix, String name, Level defaultValue) {
		String s = getProperty(prefix, name);
		if (s == null || s.trim().length() == 0) {
			return defaultValue;
		}
		try {
			return Level.parse(s);
		} catch (IllegalArgumentException e) {
			generateLogSettingError(e);
			return defaultValue;
		}
	}

	public static String join(String prefix, String name) {
		return prefix == null || prefix.length() == 0 ? name : prefix + "." + name;
	}

	/**
	 * The handler aliases listed in <code>prefix.handlers</code>, in order, blanks removed.
	 */
	public static List<String> getHandlerAliases(Properties p, String prefix) {
		List<String> aliases = new ArrayList<String>();
		String s = p.getProperty(join(prefix, "handlers"));
		if (s != null) {
			StringTokenizer st = new StringTokenizer(s, ", \t");
			while (st.hasMoreTokens()) {
				aliases.add(st.nextToken());
			}
		}
		return aliases;
	}

	/**
	 * The names of the loggers the properties configure (those with a <code>level</code> or
	 * <code>handlers</code> key), not counting the root logger nor the handlers' own keys.
	 */
	public static List<String> getConfiguredLoggerNames(Properties p) {
		Set<String> candidates = new HashSet<String>();
		for (Enumeration<?> e = p.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (key.endsWith(".level")) {
				candidates.add(key.substring(0, key.length() - ".level".length()));
			} else if (key.endsWith(".handlers")) {
				candidates.add(key.substring(0, key.length() - ".handlers".length()));
			}
		}
		Set<String> handlerPrefixes = new HashSet<String>();
		for (String alias : getHandlerAliases(p, "")) {
			handlerPrefixes.add(alias);
		}
		for (String name : candidates) {
			for (String alias : getHandlerAliases(p, name)) {
				handlerPrefixes.add(join(name, alias));
			}
		}
		List<String> names = new ArrayList<String>();
		for (String name : candidates) {
			if (!handlerPrefixes.contains(name) && name.length() > 0 && p.getProperty(name + ".class") == null) {
				names.add(name);
			}
		}
		java.util.Collections.sort(names);
		return names;
	}
}
