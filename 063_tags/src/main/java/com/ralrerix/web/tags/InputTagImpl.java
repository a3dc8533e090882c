package com.ralrerix.web.tags;

import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.web.beans.MarkupOutput;

/**
 * the class of tags with POST method or not.
 */
class InputTagImpl extends TagImpl implements InputTag {

	private boolean isDefault = false;
	
	public InputTagImpl() {
		super("input");
	}
	
	/**
	 * Unlike the other setters, this only sets a field and never throws UnmodifiableException.
	 */
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public boolean isDefault() {
		return this.isDefault;
	}
	
	public String getType() {
		return this.getAttribute("type");
	}

	public String getValue() {
		return this.getAttribute("value");
	}

	public void setType(String s) throws UnmodifiableException {
		this.setAttribute("type", s);
	}

	public void setValue(String s) throws UnmodifiableException {
		this.setAttribute("value", s);
	}

	public void setTitle(String s) throws UnmodifiableException {
		super.setAttribute("alt", s);
		super.setAttribute("title", s);
	}

	public void setChecked(boolean b) throws UnmodifiableException {
		// false does nothing; an existing checked attribute is not removed.
		if (b) {
			super.setAttribute("checked", String.valueOf(b));
		}
	}
	
	public void renderOpenTag(MarkupOutput output, LayoutContext context) throws MalformedMethodException {
		
		// Add a hidden input with the encoded name and the value of this tag.
		if (isDefault) {
			// The hidden input is written before this tag, with the name encoded under the
			// "defArg." prefix and the same value.
			Tag newTag = TagsFactory.getInstance().newInputHiddenTag();
			newTag.setAttribute("name", encodeDefaultTagName(super.getAttribute("name")));
			newTag.setAttribute("value", getValue());
			newTag.render(output);
		}

		// Image inputs with a value are rendered with the name and value encoded
		// into the name attribute; the original name is restored afterwards.
		boolean isImageTag = false;
		String originalName = null;
		// Only image inputs with a non-empty value get the combined name; other inputs keep their
		// name.
		if ("image".equals(getType())) {
			String valueAttr = getValue();
			if (valueAttr!=null && valueAttr.length()>0) {
				isImageTag = true;
				originalName = super.getAttribute("name");
				super.setAttribute("name", encodeImageTagName(originalName, valueAttr));
			}
		}
		// finally restores the real name even if rendering throws, so the encoded name never stays
		// on the tag.
		try {
			super.renderOpenTag(output, context);
		} finally {
			if (isImageTag) {
				super.setAttribute("name", originalName);
			}
		}
	}

	/* 
	 * This method encodes the tag name for default click buttons.
	 */
	private String encodeDefaultTagName(String tagName) {
		FlatStateSerializer fs = new FlatStateSerializer();
		fs.addStr(tagName);
		return ENCODED_DEFAULT_TAG_NAME_PREFIX + fs.getState();	
	}

	/*
	 * This method encodes the name and the value of an image tag into one name.
	 */
	private String encodeImageTagName(String tagName, String valueAttr) {
		// Name and value are serialized in that order behind "encNameVal."; decoding depends on
		// that order.
		FlatStateSerializer fs = new FlatStateSerializer();
		fs.addStr(tagName);
		fs.addStr(valueAttr);
		return ENCODED_IMAGE_NAME_PREFIX + fs.getState();	
	}
}
