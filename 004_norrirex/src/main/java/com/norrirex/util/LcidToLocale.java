/*
 * Turns a numeric locale id into a Java Locale through a fixed table filled once when the class
 * loads. Ids missing from the table give null rather than a default locale, so callers must handle
 * null.
 */
package com.norrirex.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps Windows locale ids (LCID), as the RalreRix server reports a user's locale, to Java locales.
 */
public class LcidToLocale {

	/**
	 * Holds language tags, not Locale objects; a tag becomes a Locale only on lookup. The map is
	 * written only in the static block and only read afterwards.
	 */
	private static final Map<Integer, String> TAGS = new HashMap<>();

	static {
		TAGS.put(0x0401, "ar-SA");
		TAGS.put(0x0402, "bg-BG");
		TAGS.put(0x0403, "ca-ES");
		TAGS.put(0x0404, "zh-TW");
		TAGS.put(0x0405, "cs-CZ");
		TAGS.put(0x0406, "da-DK");
		TAGS.put(0x0407, "de-DE");
		TAGS.put(0x0408, "el-GR");
		TAGS.put(0x0409, "en-US");
		TAGS.put(0x040B, "fi-FI");
		TAGS.put(0x040C, "fr-FR");
		TAGS.put(0x040D, "he-IL");
		TAGS.put(0x040E, "hu-HU");
		TAGS.put(0x0410, "it-IT");
		TAGS.put(0x0411, "ja-JP");
		TAGS.put(0x0412, "ko-KR");
		TAGS.put(0x0413, "nl-NL");
		TAGS.put(0x0414, "nb-NO");
		TAGS.put(0x0415, "pl-PL");
		TAGS.put(0x0416, "pt-BR");
		TAGS.put(0x0418, "ro-RO");
		TAGS.put(0x0419, "ru-RU");
		TAGS.put(0x041A, "hr-HR");
		TAGS.put(0x041B, "sk-SK");
		TAGS.put(0x041D, "sv-SE");
		TAGS.put(0x041E, "th-TH");
		TAGS.put(0x041F, "tr-TR");
		TAGS.put(0x0421, "id-ID");
		TAGS.put(0x0422, "uk-UA");
		TAGS.put(0x0424, "sl-SI");
		TAGS.put(0x0804, "zh-CN");
		TAGS.put(0x0807, "de-CH");
		TAGS.put(0x0809, "en-GB");
		TAGS.put(0x080A, "es-MX");
		TAGS.put(0x080C, "fr-BE");
		TAGS.put(0x0810, "it-CH");
		TAGS.put(0x0813, "nl-BE");
		TAGS.put(0x0816, "pt-PT");
		TAGS.put(0x0C07, "de-AT");
		TAGS.put(0x0C09, "en-AU");
		TAGS.put(0x0C0A, "es-ES");
		TAGS.put(0x0C0C, "fr-CA");
		TAGS.put(0x1009, "en-CA");
		TAGS.put(0x100C, "fr-CH");
		TAGS.put(0x1409, "en-NZ");
		TAGS.put(0x1809, "en-IE");
		TAGS.put(0x4009, "en-IN");
	}

	/**
	 * @return the locale of the id, or null for an id not known here.
	 */
	public static Locale toLocale(int lcid) {
		// For example 0x0409 finds "en-US", which gives Locale.forLanguageTag("en-US"); an id with
		// no entry, such as 0x0417, finds null and the method returns null.
		String tag = TAGS.get(lcid);
		return (tag == null) ? null : Locale.forLanguageTag(tag);
	}
}
