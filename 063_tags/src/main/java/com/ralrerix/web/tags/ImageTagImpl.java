/*
 * Implements the "img" tag, keeping alt, height, src and width as ordinary tag attributes that are
 * read and written through the inherited attribute methods.
 */
package com.ralrerix.web.tags;

class ImageTagImpl extends TagImpl implements ImageTag {
	public ImageTagImpl() {
		super("img");
	}

	public String getAlt() {
		return this.getAttribute("alt");
	}

	public String getHeight() {
		return this.getAttribute("height");
	}

	public String getSrc() {
		return this.getAttribute("src");
	}

	public String getWidth() {
		return this.getAttribute("width");
	}

	/**
	 * Setting alt also copies the same text into title; getAlt reads only the alt attribute.
	 */
	public void setAlt(String s) throws UnmodifiableException {
		this.setAttribute("title", s);
		this.setAttribute("alt", s);
	}

	public void setHeight(String s) throws UnmodifiableException {
		this.setAttribute("height", s);
	}

	public void setSrc(String s) throws UnmodifiableException {
		this.setAttribute("src", s);
	}

	public void setWidth(String s) throws UnmodifiableException {
		this.setAttribute("width", s);
	}
}
