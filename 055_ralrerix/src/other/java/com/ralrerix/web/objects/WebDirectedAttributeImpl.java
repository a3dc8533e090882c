/*
 * Pairs an attribute with an integer direction; both can be replaced at any time. setAttribute
 * requires a WebAttributeImpl instance, because of the cast.
 */
package com.ralrerix.web.objects;

class WebDirectedAttributeImpl implements WebDirectedAttribute
{

	private WebAttributeImpl attributeInfo = null;
	private int direction = -1;
	private WebObjectsFactory  factory;

	WebDirectedAttributeImpl(WebObjectsFactory factory, WebAttributeImpl attribute, int direction)
	{
		this.attributeInfo = attribute;
		this.direction = direction;
		this.factory = factory;
	}

	public WebAttribute getAttribute()
	{
		return this.attributeInfo;
	}


	public void setAttribute(WebAttribute attribute)
	{
		this.attributeInfo  = (WebAttributeImpl)attribute;
	}

	public int getDirection()
	{
		return this.direction;
	}
	
	public void setDirection(int direction)
	{
		this.direction = direction;
	}
}
