package com.ralrerix.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Writes an int flag value with the names of the constants of an Enum class (an interface or
 * class of public static final int fields), for logging.
 */
public class EnumValueFormatter
{
	private EnumValueFormatter()
	{
	}

	/**
	 * The names of the non-zero constants whose bits are all set in the value, joined with '|',
	 * followed by the value in parentheses: "Flag1|Flag4 (5)". When the class cannot be loaded,
	 * or no constant matches, only the number is given.
	 */
	public static String getString(int value, String enumClassName)
	{
		StringBuilder names = new StringBuilder();
		try {
			Field[] fields = Class.forName(enumClassName).getFields();
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				if (field.getType() == int.class && Modifier.isStatic(field.getModifiers())) {
					int constant = field.getInt(null);
					if ((constant != 0 && (value & constant) == constant) || (constant == 0 && value == 0)) {
						if (names.length() > 0) {
							names.append('|');
						}
						names.append(field.getName());
					}
				}
			}
		} catch (ClassNotFoundException e) {
		} catch (IllegalAccessException e) {
		}
		if (names.length() == 0) {
			return String.valueOf(value);
		}
		return names.append(" (").append(value).append(')').toString();
	}
}
