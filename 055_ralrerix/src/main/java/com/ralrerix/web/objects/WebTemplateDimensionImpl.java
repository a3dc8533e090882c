/*
 * Binds a dimension to one template unit and delegates its axis and position to that unit. Reading
 * goes through handleTemplateDimension: the handler looks up a "dm" element's rfd in the owner
 * template's dependent container, then sets the result here and on the owner unit. buildBody
 * writes template_dimension with a dm reference when a dimension is set.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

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

	/**
	 * For a unit being read: the object is set when its "dm" reference is read.
	 */
	WebTemplateDimensionImpl(WebObjectsFactory factory, WebTemplateUnitImpl ownerUnit)
	{
		this(factory, ownerUnit, null);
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

	void handleTemplateDimension(SAXSupport parser) {
		new TemplateDimensionHandler(parser);
	}

	private class TemplateDimensionHandler extends AbstractHandler {

		TemplateDimensionHandler(SAXSupport parser) {
			super(parser);
		}

		/**
		 * Only a "dm" element at depth 1 counts. Its rfd target must already sit in the dependent
		 * container, and the owner unit is updated to the same info.
		 */
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
			if (depth == 1 && "dm".equals(localName)) {
				WebObjectInfoImpl info = ownerUnit.getOwnerTemplate().getDependentContainer().getDependent(attrs.getValue("rfd"));
				dimensionInfo = info;
				ownerUnit.setOIInternally(info);
			}
		}
	}

	/**
	 * With no dimension set, an empty template_dimension element is written. A set dimension must
	 * be a WebObjectInfoImpl so that its idAttr can be read.
	 */
	void buildBody(WebXMLBuilder xb) {
		xb.addChild("template_dimension");
		if (dimensionInfo != null) {
			xb.addChild("dm");
			xb.addAttribute("rfd", ((WebObjectInfoImpl) dimensionInfo).idAttr);
			xb.closeElement();
		}
		xb.closeElements("template_dimension", true);
	}
}
