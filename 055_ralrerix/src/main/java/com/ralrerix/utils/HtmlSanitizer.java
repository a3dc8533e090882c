package com.ralrerix.utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Safelist;

/**
 * Cleans user-written HTML (prompt titles, descriptions, element names) that is shown as markup:
 * formatting tags, links and images are kept, while scripts, event handler attributes and
 * script URLs are removed.
 */
public class HtmlSanitizer {
	private static final Safelist SAFELIST = Safelist.relaxed()
			.addTags("span", "font")
			.addAttributes("font", "color", "size", "face")
			.addAttributes(":all", "style");

	private static final Document.OutputSettings OUTPUT = new Document.OutputSettings().prettyPrint(false);

	private HtmlSanitizer() {
	}

	/**
	 * The allowed part of 'html', with text escaped as HTML. Null gives null.
	 */
	public static String sanitize(String html) {
		if (html == null) {
			return null;
		}
		return Jsoup.clean(html, "", SAFELIST, OUTPUT);
	}
}
