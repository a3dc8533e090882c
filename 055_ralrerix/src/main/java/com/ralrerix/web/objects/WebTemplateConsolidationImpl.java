/*
 * Ties a consolidation to one template unit, taking its axis and position from that unit. When a
 * template is read, handleTemplateConsolidation attaches a handler to the SAX parser. The handler
 * resolves the "con" element's rfd reference through the owner template's dependent container and
 * sets the result both here and on the owner unit. When a template is written, buildBody emits
 * template_consolidation with its agg attribute and, if an object is set, a con reference.
 * Aggregation and the subtotal flag are set through package setters and not through the handler.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

class WebTemplateConsolidationImpl implements WebTemplateConsolidation	
{
	private WebObjectInfo consolidationInfo;
	private WebTemplateUnitImpl ownerUnit;
	
	private WebObjectsFactory factory;
	// aggregation read from and written to the element's agg attribute
	private int aggregation;
	// read from the element's subtotal_enabled attribute ("1" or "true"); false when absent
	private boolean subtotalEnabled;
	
	WebTemplateConsolidationImpl(WebObjectsFactory factory, WebTemplateUnitImpl ownerUnit, WebObjectInfo consolidationInfo)
	{
		this.consolidationInfo =  consolidationInfo;
		this.ownerUnit = ownerUnit;
		this.factory = factory;
	}

	/**
	 * For a unit being read: the object is set when its "con" reference is read.
	 */
	WebTemplateConsolidationImpl(WebObjectsFactory factory, WebTemplateUnitImpl ownerUnit)
	{
		this(factory, ownerUnit, null);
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
	 * The handler receives the parser through its constructor, and no reference to it is kept
	 * here.
	 */
	void handleTemplateConsolidation(SAXSupport parser) {
		new TemplateConsolidationHandler(parser);
	}

	private class TemplateConsolidationHandler extends AbstractHandler {

		TemplateConsolidationHandler(SAXSupport parser) {
			super(parser);
		}

		/**
		 * Only a "con" child at depth 1 is used, and every other element is ignored. The owner
		 * template's dependent container must already hold the rfd target when this element
		 * arrives. Setting the same info on the owner unit keeps the unit and this object pointing
		 * at one target.
		 */
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
			if (depth == 1 && "con".equals(localName)) {
				WebObjectInfoImpl info = ownerUnit.getOwnerTemplate().getDependentContainer().getDependent(attrs.getValue("rfd"));
				consolidationInfo = info;
				ownerUnit.setOIInternally(info);
			}
		}
	}

	/**
	 * agg is always written and is 0 if setAggregation was never called. The con child is written
	 * only once a consolidation is known, and the info must be a WebObjectInfoImpl for the cast to
	 * succeed.
	 */
	void buildBody(WebXMLBuilder xb) {
		xb.addChild("template_consolidation");
		xb.addAttribute("agg", aggregation);
		if (consolidationInfo != null) {
			xb.addChild("con");
			xb.addAttribute("rfd", ((WebObjectInfoImpl) consolidationInfo).idAttr);
			xb.closeElement();
		}
		xb.closeElements("template_consolidation", true);
	}
}
