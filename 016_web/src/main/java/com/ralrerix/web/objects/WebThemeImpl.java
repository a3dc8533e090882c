package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * A theme (type 55, subtype 14082). A theme is a customized dossier theme when its "thm" body
 * element says so; a theme that was never read from the server is not one.
 */
public class WebThemeImpl extends WebObjectInfoImpl implements WebTheme {

	private boolean customizedDossierTheme;

	/* package */ WebThemeImpl(WebObjectsFactory factory) {
		super(factory, 55);
	}

	/* package */ WebThemeImpl(WebObjectsFactory factory, String dssID) {
		super(factory, dssID, 55);
	}

	public boolean isCustomizedDossierTheme() {
		return customizedDossierTheme;
	}

	@Override
	void buildXMLBody(WebXMLBuilder builder) {
		builder.addChild("thm");
		builder.addAttribute("cdt", customizedDossierTheme ? "1" : "0");
		builder.closeElements("thm", true);
	}

	@Override
	void handleBody(SAXSupport parser, String elementName, AttributesXt attrs)
			throws SAXException {
		if ("thm".equals(elementName)) {
			customizedDossierTheme = attrs.getBoolValue("cdt", false);
		}
	}
}
