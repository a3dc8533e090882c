package com.ralrerix.utils.log;

import java.io.Serializable;

/**
 * A logging level. Loggers and handlers pass a record only when the record's level value is at
 * least their own; OFF passes nothing and ALL passes everything.
 */
public class Level implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Level OFF = new Level("OFF", Integer.MAX_VALUE);

	public static final Level SEVERE = new Level("SEVERE", 1000);

	public static final Level WARNING = new Level("WARNING", 900);

	public static final Level INFO = new Level("INFO", 800);

	public static final Level CONFIG = new Level("CONFIG", 700);

	public static final Level FINE = new Level("FINE", 500);

	public static final Level FINER = new Level("FINER", 400);

	public static final Level FINEST = new Level("FINEST", 300);

	public static final Level ALL = new Level("ALL", Integer.MIN_VALUE);

	private static final Level[] KNOWN = { OFF, SEVERE, WARNING, INFO, CONFIG, FINE, FINER, FINEST, ALL };

	private final String name;

	private final int value;

	protected Level(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public final int intValue() {
		return value;
	}

	/**
	 * Accepts a level name (any case, surrounding blanks ignored) or an integer value. An integer
	 * that is not one of the known values gives a new level with that value.
	 * 
	 * @throws IllegalArgumentException if the text is neither a known name nor a number
	 */
	public static Level parse(String text) throws IllegalArgumentException {
		if (text == null) {
			throw new IllegalArgumentException("Level name is null");
		}
		String s = text.trim();
		for (int i = 0; i < KNOWN.length; i++) {
			if (KNOWN[i].name.equalsIgnoreCase(s)) {
				return KNOWN[i];
			}
		}
		try {
			int v = Integer.parseInt(s);
			for (int i = 0; i < KNOWN.length; i++) {
				if (KNOWN[i].value == v) {
					return KNOWN[i];
				}
			}
			return new Level(s, v);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Bad level \"" + text + "\"");
		}
	}

	public boolean equals(Object o) {
		return (o instanceof Level) && ((Level) o).value == value;
	}

	public int hashCode() {
		return value;
	}

	public String toString() {
		return name;
	}

	private Object readResolve() {
		for (int i = 0; i < KNOWN.length; i++) {
			if (KNOWN[i].value == value) {
				return KNOWN[i];
			}
		}
		return this;
	}
}
