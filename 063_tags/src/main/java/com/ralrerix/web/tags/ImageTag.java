/*
 * Declares string getters and setters for an image tag's alt, height, source and width; each
 * setter can throw UnmodifiableException.
 */
package com.ralrerix.web.tags;

public interface ImageTag extends Tag {
	String getAlt();

	String getHeight();

	String getSrc();

	String getWidth();

	void setAlt(String p0) throws UnmodifiableException;

	void setHeight(String p0) throws UnmodifiableException;

	void setSrc(String p0) throws UnmodifiableException;

	void setWidth(String p0) throws UnmodifiableException;
}
