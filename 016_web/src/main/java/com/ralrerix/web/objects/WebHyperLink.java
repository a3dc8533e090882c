package com.ralrerix.web.objects;

public interface WebHyperLink {

	/**
	 * @return the element associations this hyperlink has with prompts
	 */
	public WebHyperLinkAnswers getAnswers();

	public String getAnswerXML();

	/**
	 * @return the selector options of this hyperlink
	 */
	public String getSelectorOptions();

	public void setSelectorOptions(String optionlist);

	/**
	 * @return the URL of this hyperlink
	 */
	public String getURL();

	public void setURL(String url);

	/**
	 * @return URL=2, target object = 0, or prompt=1
	 */
	public int getLinkType();

	public void setLinkType(int newType);

	/**
	 * @return whether this is the default link among the links on the same object
	 */
	public boolean isDefault();

	public void setDefault(boolean isDef);

	public int getDefaultAnswerMode();

	public void setDefaultAnswerMode(int mode);

	/**
	 * @return the text to show for the hyperlink
	 */
	public String getDisplayText();

	public void setDisplayText(String displayText);

	/**
	 * @return the object this hyperlink targets
	 */
	public WebObjectInfo getTargetObject();

	public void setTargetObject(WebObjectInfo target);
}
