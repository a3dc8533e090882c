package com.ralrerix.web.objects;

/**
 * Consolidation unit. Axis index and position are always read from the owner unit, so they follow
 * any move of that unit.
 */
class WebTemplateConsolidationImpl implements WebTemplateConsolidation	
{
	private WebObjectInfo consolidationInfo;
	private WebTemplateUnitImpl ownerUnit;
	
	private WebObjectsFactory factory;
	
	WebTemplateConsolidationImpl(WebObjectsFactory factory, WebTemplateUnitImpl ownerUnit, WebObjectInfo consolidationInfo)
	{
		this.consolidationInfo =  consolidationInfo;
		this.ownerUnit = ownerUnit;
		this.factory = factory;
	}

	public int getAxisIndex() {
		return ownerUnit.getAxisIndex();
	}

	public int getPosition() {
		return ownerUnit.getPosition();
	}

	public WebObjectInfo getConsolidationInfo() {
		return consolidationInfo;
	}
}
