package com.ralrerix.utils;

import java.util.Locale;

public class LocaleHelper
{
	private LocaleHelper()
	{
	}

	public static Locale createLocale(String language, String country)
	{
		return new Locale(language == null ? "" : language.trim(), country == null ? "" : country.trim());
	}

	/**
	 * The preferred locale of an HTTP Accept-Language value: the range with the highest quality,
	 * the first one among equals. "de;q=0.5, en-US, fr;q=0.8" gives en_US. A range "*" or a value
	 * with no usable range gives null.
	 */
	public static Locale getLocale(String acceptLanguage)
	{
		if (acceptLanguage == null) {
			return null;
		}
		String best = null;
		double bestQuality = -1;
		String[] ranges = acceptLanguage.split(",");
		for (int i = 0; i < ranges.length; i++) {
			String[] parts = ranges[i].split(";");
			String tag = parts[0].trim();
			double quality = 1;
			for (int j = 1; j < parts.length; j++) {
				String param = parts[j].trim();
				if (param.startsWith("q=")) {
					try {
						quality = Double.parseDouble(param.substring(2).trim());
					} catch (NumberFormatException e) {
						quality = 0;
					}
				}
			}
			if (tag.length() > 0 && !"*".equals(tag) && quality > 0 && quality > bestQuality) {
				best = tag;
				bestQuality = quality;
			}
		}
		if (best == null) {
			return null;
		}
		String[] subtags = best.replace('_', '-').split("-");
		return createLocale(subtags[0], subtags.length > 1 ? subtags[1] : "");
	}
}
