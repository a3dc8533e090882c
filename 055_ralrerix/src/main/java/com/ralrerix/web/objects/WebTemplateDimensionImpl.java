package com.ralrerix.web.objects;

/**
 * Dimension unit. Axis and position are always delegated to the owner unit.
 */
class WebTemplateDimensionImpl implements WebTemplateDimension
{
	private WebObjectInfo dimensionInfo;
	private WebTemplateUnitImpl ownerUnit;
	
	private WebObjectsFactory factory;
	
	WebTemplateDimensionImpl(WebObjectsFactory factory, WebTemplateUnitImpl ownerUnit, WebObjectInfo dimensionInfo)
	{
		this.dimensionInfo =  dimensionInfo;
		this.ownerUnit = ownerUnit;
		this.factory = factory;
	}

	public int getAxisIndex() {
		return ownerUnit.getAxisIndex();
	}

	public int getPosition() {
		return ownerUnit.getPosition();
	}

	public WebObjectInfo getDimensionInfo() {
		return dimensionInfo;
	}
}
