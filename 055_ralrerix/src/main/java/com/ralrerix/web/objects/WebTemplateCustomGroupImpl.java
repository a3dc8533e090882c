/*
 * Links a custom group to a single template unit, and its axis and position are read from that
 * unit. On reading, handleTemplateCustomGroup attaches a handler to the parser. The handler
 * resolves the rfd of an "f" element against the owner template's dependent container and records
 * the result here and on the owner unit. On writing, buildBody emits template_customgroup with an
 * agg attribute and, once the group is known, an f reference. The aggregation and subtotal flags
 * come only from the package setters.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

class WebTemplateCustomGroupImpl implements WebTemplateCustomGroup
{
	private WebObjectInfo customGroupInfo;
	private WebTemplateUnitImpl ownerUnit;
	
	private WebObjectsFactory factory;
	// aggregation read from and written to the element's agg attribute
	private int aggregation;
	// read from the element's subtotal_enabled attribute ("1" or "true"); false when absent
	private boolean subtotalEnabled;
	
	WebTemplateCustomGroupImpl(WebObjectsFactory factory, WebTemplateUnitImpl ownerUnit, WebObjectInfo customGroupInfo)
	{
		this.customGroupInfo =  customGroupInfo;
		this.ownerUnit = ownerUnit;
		this.factory = factory;
	}

	/**
	 * For a unit being read: the object is set when its "f" reference is read.
	 */
	WebTemplateCustomGroupImpl(WebObjectsFactory factory, WebTemplateUnitImpl ownerUnit)
	{
		this(factory, ownerUnit, null);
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

	void setAggregation(int aggregation) {
		this.aggregation = aggregation;
	}

	public boolean isSubtotalEnabled() {
		return subtotalEnabled;
	}

	void setSubtotalEnabled(boolean subtotalEnabled) {
		this.subtotalEnabled = subtotalEnabled;
	}

	/**
	 * The handler takes the parser in its constructor, and nothing here holds on to it.
	 */
	void handleTemplateCustomGroup(SAXSupport parser) {
		new TemplateCustomGroupHandler(parser);
	}

	private class TemplateCustomGroupHandler extends AbstractHandler {

		TemplateCustomGroupHandler(SAXSupport parser) {
			super(parser);
		}

		/**
		 * Only an "f" element directly under template_customgroup (depth 1) is handled. Its rfd
		 * must already be registered in the owner template's dependent container. The owner unit
		 * gets the same info, so its target matches customGroupInfo.
		 */
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
			if (depth == 1 && "f".equals(localName)) {
				WebObjectInfoImpl info = ownerUnit.getOwnerTemplate().getDependentContainer().getDependent(attrs.getValue("rfd"));
				customGroupInfo = info;
				ownerUnit.setOIInternally(info);
			}
		}
	}

	/**
	 * The agg attribute is written every time and defaults to 0. The f child appears only when
	 * customGroupInfo is non-null, and that info has to be a WebObjectInfoImpl.
	 */
	void buildBody(WebXMLBuilder xb) {
		xb.addChild("template_customgroup");
		xb.addAttribute("agg", aggregation);
		if (customGroupInfo != null) {
			xb.addChild("f");
			xb.addAttribute("rfd", ((WebObjectInfoImpl) customGroupInfo).idAttr);
			xb.closeElement();
		}
		xb.closeElements("template_customgroup", true);
	}
}
