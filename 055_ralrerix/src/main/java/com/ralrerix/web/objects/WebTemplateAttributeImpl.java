package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Template attribute whose axis and position come from its owning unit. It is read from and
 * written to the template_attribute element of its unit: the attribute as an "at" reference and
 * its forms as "fu" references under attribute_forms.
 */
class WebTemplateAttributeImpl implements WebTemplateAttribute {
	// two attributes set during construction
	private WebObjectInfo attributeInfo;
	private WebTemplateUnitImpl ownerUnit;
	
	private WebAttributeFormsImpl forms;
	private WebObjectsFactory  factory;

	// The attribute's thresholds, read from the thresholds element of template_attribute; made
	// when first asked for.
	private WebThresholdsAttributeImpl thresholds;

	// Transactable units of the attribute's forms, by form ID; made when first asked for.
	private Map<String, WebTransactableUnitImpl> transactableUnits = new HashMap<String, WebTransactableUnitImpl>();
	
	WebTemplateAttributeImpl(WebObjectsFactory factory, WebTemplateUnitImpl ownerUnit, WebObjectInfo attributeInfo)
	{
		this.factory = factory;
		this.attributeInfo = attributeInfo;
		this.ownerUnit = ownerUnit;
		forms = new WebAttributeFormsImpl(this.factory);
	}

	/**
	 * For a unit being read: the attribute is set when its "at" reference is read.
	 */
	WebTemplateAttributeImpl(WebObjectsFactory factory, WebTemplateUnitImpl ownerUnit)
	{
		this(factory, ownerUnit, null);
	}

	public int getAxisIndex() {
		return ownerUnit.getAxisIndex();
	}

	public int getPosition() {
		return ownerUnit.getPosition();
	}

	public WebObjectInfo getAttributeInfo() {
		return this.attributeInfo;
	} 

	String getAttributeID() {
		return this.attributeInfo.getID();
	}

	WebTemplateUnitImpl getOwnerUnit() {
		return this.ownerUnit;
	}

	public boolean hasDerivedElements(WebWorkingSet workingSet) {
		return workingSet != null && workingSet.hasDerivedElements(this.attributeInfo);
	}

	public boolean hasDerivedElements() {
		return hasDerivedElements(getWorkingSet());
	}

	/**
	 * The derived elements the owner instance's working set holds for this attribute; null when the
	 * template belongs to no instance.
	 */
	public WebDerivedElements getDerivedElements() {
		WebWorkingSet workingSet = getWorkingSet();
		if (workingSet == null || !(this.attributeInfo instanceof WebAttribute)) {
			return null;
		}
		return workingSet.getDerivedElements((WebAttribute) this.attributeInfo);
	}

	private WebWorkingSet getWorkingSet() {
		WebTemplateImpl template = ownerUnit.getOwnerTemplate();
		WebViewInstanceImpl instance = template == null ? null : template.getOwnerReportInstance();
		if (instance == null) {
			return null;
		}
		try {
			return instance.getWorkingSet();
		} catch (WebObjectsException e) {
			throw new WebObjectsRuntimeException(e.getMessage());
		}
	}

	public boolean isDerived() {
		return this.attributeInfo.getSubType() == 3077;
	}

	public WebAttributeForms getForms()	
	{
		return forms;
	}

	public int getKey() {
		return ownerUnit.getKey();
	}

	public WebThresholds getThresholds() {
		return getThresholdsImpl();
	}

	private WebThresholdsAttributeImpl getThresholdsImpl() {
		if (thresholds == null) {
			thresholds = new WebThresholdsAttributeImpl(factory, this);
		}
		return thresholds;
	}

	/**
	 * -1, as for template metrics: the thresholds belong to a report template.
	 */
	public int getType() {
		return -1;
	}

	public int getObjectType() {
		return (attributeInfo == null) ? -1 : attributeInfo.getType();
	}

	public String getName() {
		return this.attributeInfo == null ? null : this.attributeInfo.getName();
	}

	/**
	 * The key, as for template metrics, serves as this object's id.
	 */
	public String getID() {
		return String.valueOf(getKey());
	}

	public WebFormat getFormat() {
		return ownerUnit.getFormatContainer().getGridFormat();
	}

	/**
	 * Delegates to the owner report instance.
	 */
	public void initElementSource(WebAttribute attribute, WebElementSource elementSource) {
		WebTemplateImpl template = ownerUnit.getOwnerTemplate();
		WebViewInstanceImpl instance = template == null ? null : template.getOwnerReportInstance();
		if (instance == null) {
			return;
		}
		try {
			instance.initElementSource(attribute, elementSource);
		} catch (WebObjectsException e) {
			throw new WebObjectsRuntimeException(e.getMessage());
		}
	}

	/**
	 * The transactable unit of the given form, made and kept on first request.
	 */
	public WebTransactableUnit getTransactableUnit(String id) {
		WebTransactableUnitImpl unit = transactableUnits.get(id);
		if (unit == null) {
			unit = new WebTransactableUnitImpl(this, id);
			transactableUnits.put(id, unit);
		}
		return unit;
	}

	/**
	 * The transactable unit of the given form, or null when none was made for it.
	 */
	public WebTransactableUnit findTransactableUnit(String id) {
		return transactableUnits.get(id);
	}

	void handleTemplateAttribute(SAXSupport parser, AttributesXt attrs) {
		new TemplateAttributeHandler(parser);
	}

	private class TemplateAttributeHandler extends AbstractHandler {

		TemplateAttributeHandler(SAXSupport parser) {
			super(parser);
		}

		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
			if (depth == 1) {
				WebObjectInfoImpl dependents = ownerUnit.getOwnerTemplate().getDependentContainer();
				if ("at".equals(localName)) {
					WebObjectInfoImpl info = dependents.getDependent(attrs.getValue("rfd"));
					attributeInfo = info;
					ownerUnit.setOIInternally(info);
				} else if ("attribute_forms".equals(localName)) {
					forms.handleForms(parser, dependents);
				} else if ("thresholds".equals(localName)) {
					getThresholdsImpl().pushThresholdsHandler(parser);
				}
			}
		}
	}

	/**
	 * The forms are registered with the attribute's dependents before buildBody refers to them.
	 */
	void buildOis(WebXMLBuilder xb, WebObjectInfoImpl dependent) {
		forms.buildOis(xb, dependent);
		if (thresholds != null) {
			thresholds.buildOis(xb, dependent);
		}
	}

	void buildBody(WebXMLBuilder xb) {
		xb.addChild("template_attribute");
		if (attributeInfo != null) {
			xb.addChild("at");
			xb.addAttribute("rfd", ((WebObjectInfoImpl) attributeInfo).idAttr);
			xb.closeElement();
		}
		// attribute_forms is written only when there are forms.
		if (forms.size() > 0) {
			xb.addChild("attribute_forms");
			forms.buildXMLBody(xb);
			xb.closeElement();
		}
		if (thresholds != null) {
			thresholds.buildOpenBody(xb);
			thresholds.buildThresholdCollection(xb, false);
			thresholds.buildCloseBody(xb);
		}
		xb.closeElements("template_attribute", true);
	}
}
