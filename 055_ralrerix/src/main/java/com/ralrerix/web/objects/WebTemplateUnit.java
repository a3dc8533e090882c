package com.ralrerix.web.objects;

public interface WebTemplateUnit extends WebHyperLinkContainer
{
    public String getAlias();
    public void setAlias(String name);
    public int getAxisIndex();
    public int getPosition();
    public int getKey();
    public int getUnitType();
    public String getName();

	/**
	 * excluded carries an inclusion flag for the element; the one-argument form leaves it at its
	 * default.
	 */
	void setCurrentElement(String elementId) throws UnsupportedOperationException, IllegalArgumentException;
	void setCurrentElement(String elementId, int excluded) throws UnsupportedOperationException, IllegalArgumentException;
	WebElement getCurrentElement();

	/**
	 * Throws IllegalArgumentException on an unsupported status value.
	 */
	void setCurrentElementStatus(int status) throws IllegalArgumentException;
	int getCurrentElementStatus();

  	Object getTarget();

	public WebFormatContainer getFormatContainer();

    public boolean isLocked();
  	public void lock();
  	public void unlock();
  	public void clear();
  	public WebObjectInfo getPrompt() throws UnsupportedOperationException;

    /**
     * Returns the control of the document this unit belongs to, or null outside a document.
     */
    public abstract com.ralrerix.web.objects.rw.RWControl getControl();

    /**
     * Returns the object info of the object this unit stands for on the axis.
     */
    public WebObjectInfo getOI();

    /**
     * Returns true when the unit carries an element limit.
     */
    public boolean hasUnitLimit();

    /**
     * Returns the hyperlinks of this unit.
     */
    public WebHyperLinks getHyperLinks() throws WebObjectsException;
}
