package com.ralrerix.web.objects;

/**
 * Custom group unit. Axis and position are always taken from the owner unit rather than stored
 * here.
 */
class WebTemplateCustomGroupImpl implements WebTemplateCustomGroup
{
	private WebObjectInfo customGroupInfo;
	private WebTemplateUnitImpl ownerUnit;
	
	private WebObjectsFactory factory;
	
	WebTemplateCustomGroupImpl(WebObjectsFactory factory, WebTemplateUnitImpl ownerUnit, WebObjectInfo customGroupInfo)
	{
		this.customGroupInfo =  customGroupInfo;
		this.ownerUnit = ownerUnit;
		this.factory = factory;
	}

	public int getAxisIndex() {
		return ownerUnit.getAxisIndex();
	}

	public int getPosition() {
		return ownerUnit.getPosition();
	}

	public WebObjectInfo getCustomGroupInfo() {
		return customGroupInfo;
	}	
}
