/*
 * A mutable token holding a value, a numeric type, level and state, an optional object reference
 * with an extra typed value, and an optional element list. It writes itself as a "tkn" XML
 * element. The element list is created lazily by getCreateElements, and buildXML's output depends
 * on which of these parts are set.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;

class WebTokenImpl implements WebToken {

	private String value;
	private int type;
	private int sectionType;
	private WebObjectInfo object;
	private int level;
	private int state;
	private String extraValueType;
	private String extraValue;
	private WebElementsImpl elements;

	public int getSectionType() {
		return sectionType;
	}

	public void setSectionType(int i) {
		sectionType = i;
	}

	
	public int getLevel() {
		return level;
	}

	
	public WebObjectInfo getObject() {
		return object;
	}

	
	public int getState() {
		return state;
	}

	
	public int getType() {
		return type;
	}

	
	public String getValue() {
		return value;
	}

	
	public void setObject(WebObjectInfo o) {
		object = o;
	}

	
	public void setValue(String v) {
		value = v;
	}

	
	public void setType(int t) {
		type = t;
	}

	
	public void setLevel(int l) {
		level = l;
	}

	
	public void setState(int s) {
		state = s;
	}

	
	public String getExtraValue() {
		return extraValue;
	}

	
	public String getExtraValueType() {
		return extraValueType;
	}

	
	public void setExtraValue(String newValue) {
		extraValue = newValue;
	}

	
	public void setExtraValueType(String newValueType) {
		extraValueType = newValueType;
	}

	public WebElements getElements() {
		return elements;
	}

	/**
	 * The elements of the token, created empty on first use.
	 */
	WebElements getCreateElements(WebObjectsFactory factory) {
		if (elements == null)
			elements = new WebElementsImpl(factory);
		return elements;
	}

	void buildXML(WebXMLBuilder builder) {
		builder.addChild("tkn");
		builder.addAttribute("v",this.getValue());

		// Type, level and state are written only when non-zero, so a zero value produces no
		// attribute.
		if (this.getType() != 0)
			builder.addAttribute("tp",this.getType());
		if (this.getLevel() != 0)
			builder.addAttribute("lv",this.getLevel());
		if (this.getState() != 0)
			builder.addAttribute("sta",this.getState());
		if (this.getObject() != null) {
			builder.addChild("orf");
			((WebObjectInfoImpl)this.getObject()).buildObjectNode(builder);
			builder.closeElement(); // orf
			// The extra value is written only inside the object branch, and only when both its
			// type and its value are non-empty.
			if (StringUtils.isNotEmpty(extraValue) && StringUtils.isNotEmpty(extraValueType))
				builder.addChild("extra").addAttribute("vtp",extraValueType).addAttribute("v",extraValue).closeElement();
		}
		// An element list created by getCreateElements is written even when empty, as an "es"
		// element with no children. Each element becomes an "e" child carrying its ID and display
		// name.
		if (elements != null) {
			builder.addChild("es");
			for (int i = 0; i < elements.size(); i++) {
				WebElement element = elements.get(i);
				builder.addChild("e").addAttribute("did", element.getElementID()).addAttribute("n", element.getDisplayName()).closeElement();
			}
			builder.closeElement(); // es
		}
		builder.closeElement(); // tkn
	}



}
