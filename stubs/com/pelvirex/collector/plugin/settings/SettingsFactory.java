// Stands in for the collector host program's API (not available): builds a plug-in's settings from a request.
package com.pelvirex.collector.plugin.settings;

import com.pelvirex.collector.plugin.QueryRequest;
import com.pelvirex.collector.plugin.reflection.Plugin;
import com.pelvirex.collector.plugin.settings.di.Encrypted;
import com.pelvirex.collector.plugin.settings.di.Property;
import com.pelvirex.collector.plugin.settings.validation.Validate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsFactory {
	private static final Logger logger = LoggerFactory.getLogger(SettingsFactory.class);

	/**
	 * Copies the command and query, fills every @Property field (of the class and its superclasses) whose property
	 * the request carries, checks @Validate, then runs parseExtraFields and validate. A property the request does not
	 * carry keeps the field's default.
	 */
	public static <T extends PluginSettings> T createSettings(Class<T> settingsClass, QueryRequest request,
			Class<?> pluginClass) throws Exception {
		Plugin plugin = pluginClass.getAnnotation(Plugin.class);
		String key = plugin != null ? plugin.value() : pluginClass.getSimpleName();

		T settings = settingsClass.getDeclaredConstructor().newInstance();
		settings.setCommand(request.getCommand());
		settings.setQuery(request.getQuery());

		for (Class<?> c = settingsClass; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Property property = field.getAnnotation(Property.class);

				if (property == null) {
					continue;
				}

				String value = request.getPluginProperty(property.value());

				if (value.isEmpty()) {
					continue;
				}

				Validate validate = field.getAnnotation(Validate.class);

				if (validate != null && !value.matches(validate.regex())) {
					throw new IllegalArgumentException("Invalid value of parameter " + property.value() + ": " + value);
				}

				field.setAccessible(true);
				field.set(settings, convert(property.value(), value, field.getType()));
				logger.debug("{}: {} = {}", key, property.value(), field.isAnnotationPresent(Encrypted.class) ? "******" : value);
			}
		}

		settings.parseExtraFields(request);
		settings.validate();

		return settings;
	}

	private static Object convert(String name, String value, Class<?> type) {
		try {
			if (type == String.class) {
				return value;
			} else if (type == int.class || type == Integer.class) {
				return Integer.valueOf(value.trim());
			} else if (type == long.class || type == Long.class) {
				return Long.valueOf(value.trim());
			} else if (type == boolean.class || type == Boolean.class) {
				return Boolean.valueOf(value.trim());
			} else if (type == List.class) {
				List<String> list = new ArrayList<>();

				for (String item : Arrays.asList(value.split(","))) {
					if (!item.trim().isEmpty()) {
						list.add(item.trim());
					}
				}

				return list;
			}
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Parameter " + name + " is not a number: " + value);
		}

		throw new IllegalArgumentException("Unsupported type of parameter " + name + ": " + type.getName());
	}
}
