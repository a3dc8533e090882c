package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * A color palette (type 71). The colors are written to the "plt" body element as a comma
 * separated list of integer colors, the form the palette editor sends them in.
 */
public class WebPaletteImpl extends WebObjectInfoImpl implements WebPalette {

	private String[] colors = new String[0];

	/* package */ WebPaletteImpl(WebObjectsFactory factory, int subType) {
		super(factory, 71);
		setSubType(subType);
		setIsNew(true);
	}

	/* package */ WebPaletteImpl(WebObjectsFactory factory, String dssID) {
		super(factory, dssID, 71);
	}

	public String[] getColors() {
		return colors.clone();
	}

	public void setColors(String[] colors) {
		setBodyDirty(true);
		this.colors = colors == null ? new String[0] : colors.clone();
	}

	@Override
	void buildXMLBody(WebXMLBuilder builder) {
		builder.addChild("plt");
		builder.addAttribute("clrs", String.join(",", colors));
		builder.closeElements("plt", true);
	}

	@Override
	void handleBody(SAXSupport parser, String elementName, AttributesXt attrs)
			throws SAXException {
		if ("plt".equals(elementName)) {
			String list = attrs.getStrValue("clrs", "");
			colors = list.length() == 0 ? new String[0] : list.split(",");
		}
	}
}
