package com.ralrerix.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Collects named properties and writes them as a JSON object. Names keep the order they were
 * first set in, or the order of the comparator given; setting a name again replaces its value.
 * Values may be strings, numbers, booleans, other generators, arrays, collections and maps of
 * these, or null; setJSObjectProperty stores script text written as given.
 * <p>
 * Strings are escaped when written: with the encoder chain when one is set, otherwise with
 * applyGenericEncoding, or with applyJsonEncoding for a generator made JSON-compliant.
 */
public class GenericJsonGenerator {
	private final Map<String, Object> properties;

	private final boolean jsonCompliant;

	private ContentEncoderChain encoderChain;

	public GenericJsonGenerator() {
		this(false);
	}

	/**
	 * With 'jsonCompliant' the output is strict JSON: apostrophes in strings are not escaped.
	 */
	public GenericJsonGenerator(boolean jsonCompliant) {
		this.properties = new LinkedHashMap<String, Object>();
		this.jsonCompliant = jsonCompliant;
	}

	/**
	 * Writes the names in the order of 'comparator'; null keeps the order they were set in.
	 */
	public GenericJsonGenerator(Comparator<String> comparator) {
		this.properties = comparator == null ? new LinkedHashMap<String, Object>() : new TreeMap<String, Object>(comparator);
		this.jsonCompliant = false;
	}

	/**
	 * Escapes 's' for a quoted script string: backslashes, both kinds of quote, line breaks and
	 * other control characters. Null gives null.
	 */
	public static String applyGenericEncoding(String s) {
		return s == null ? null : JsonEncoder.escape(s, true);
	}

	/**
	 * Escapes 's' for a double-quoted JSON string, as JsonEncoder does. Null gives null.
	 */
	public static String applyJsonEncoding(String s) {
		return s == null ? null : JsonEncoder.escape(s, false);
	}

	public void setEncoderChain(ContentEncoderChain encoderChain) {
		this.encoderChain = encoderChain;
	}

	public void setProperty(String name, String value) {
		addProperty(name, value);
	}

	/**
	 * With 'escape' false the string is written in quotes as given.
	 */
	public void setProperty(String name, String value, boolean escape) {
		addProperty(name, value, escape);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public void setProperty(String name, int value) {
		properties.put(name, Integer.valueOf(value));
	}

	public void setProperty(String name, long value) {
		properties.put(name, Long.valueOf(value));
	}

	public void setProperty(String name, double value) {
		properties.put(name, Double.valueOf(value));
	}

	public void setProperty(String name, boolean value) {
		properties.put(name, Boolean.valueOf(value));
	}

	/**
	 * Stores a string value, escaped when written.
	 */
	protected void addProperty(String name, String value) {
		addProperty(name, value, true);
	}

	protected void addProperty(String name, String value, boolean escape) {
		properties.put(name, value == null ? null : new StringValue(value, escape));
	}

	/**
	 * Stores 'script' (an array or object literal, a function...) to be written without quotes or
	 * escaping.
	 */
	public void setJSObjectProperty(String name, String script) {
		properties.put(name, new RawScript(script));
	}

	public int size() {
		return properties.size();
	}

	public Set<String> getKeys() {
		return properties.keySet();
	}

	/**
	 * Appends this object as JSON text to 'sb'.
	 */
	public void serializeInto(StringBuilder sb) {
		sb.append('{');
		boolean first = true;
		for (Map.Entry<String, Object> entry : properties.entrySet()) {
			if (!first) {
				sb.append(',');
			}
			first = false;
			sb.append('"').append(applyJsonEncoding(entry.getKey())).append("\":");
			serializeValue(entry.getValue(), sb);
		}
		sb.append('}');
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		serializeInto(sb);
		return sb.toString();
	}

	private String encode(String s) {
		if (encoderChain != null) {
			return encoderChain.encode(s);
		}
		return jsonCompliant ? applyJsonEncoding(s) : applyGenericEncoding(s);
	}

	private void serializeValue(Object value, StringBuilder sb) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof StringValue) {
			StringValue sv = (StringValue) value;
			sb.append('"').append(sv.escape ? encode(sv.value) : sv.value).append('"');
		} else if (value instanceof String || value instanceof Character) {
			sb.append('"').append(encode(value.toString())).append('"');
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else if (value instanceof RawScript) {
			sb.append(((RawScript) value).script);
		} else if (value instanceof GenericJsonGenerator) {
			((GenericJsonGenerator) value).serializeInto(sb);
		} else if (value instanceof Map) {
			sb.append('{');
			Iterator<?> it = ((Map<?, ?>) value).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
				sb.append('"').append(applyJsonEncoding(String.valueOf(entry.getKey()))).append("\":");
				serializeValue(entry.getValue(), sb);
				if (it.hasNext()) {
					sb.append(',');
				}
			}
			sb.append('}');
		} else if (value instanceof Collection) {
			sb.append('[');
			Iterator<?> it = ((Collection<?>) value).iterator();
			while (it.hasNext()) {
				serializeValue(it.next(), sb);
				if (it.hasNext()) {
					sb.append(',');
				}
			}
			sb.append(']');
		} else if (value.getClass().isArray()) {
			sb.append('[');
			int length = Array.getLength(value);
			for (int i = 0; i < length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				serializeValue(Array.get(value, i), sb);
			}
			sb.append(']');
		} else {
			sb.append('"').append(encode(value.toString())).append('"');
		}
	}

	private static class StringValue {
		final String value;
		final boolean escape;

		StringValue(String value, boolean escape) {
			this.value = value;
			this.escape = escape;
		}
	}

	private static class RawScript {
		final String script;

		RawScript(String script) {
			this.script = script;
		}
	}
}
