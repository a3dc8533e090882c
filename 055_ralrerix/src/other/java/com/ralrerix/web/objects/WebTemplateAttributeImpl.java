package com.ralrerix.web.objects;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Template attribute whose axis and position come from its owning unit. Form XML can be kept
 * unparsed until getForms() asks for it.
 */
class WebTemplateAttributeImpl implements WebTemplateAttribute {
	// two attributes set during construction
	private WebObjectInfo attributeInfo;
	private WebTemplateUnitImpl ownerUnit;
	
	private WebAttributeFormsImpl forms;
	private WebObjectsFactory  factory;
	
	WebTemplateAttributeImpl(WebObjectsFactory factory, WebTemplateUnitImpl ownerUnit, WebObjectInfo attributeInfo)
	{
		this.factory = factory;
		this.attributeInfo = attributeInfo;
		this.ownerUnit = ownerUnit;
		forms = new WebAttributeFormsImpl(this.factory);
		attrFormsCache = null;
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

	public boolean hasDerivedElements(WebWorkingSet workingSet) {
		return workingSet != null && workingSet.hasDerivedElements(this.attributeInfo);
	}

	public boolean isDerived() {
		return this.attributeInfo.getSubType() == 3077;
	}

	public WebAttributeForms getForms()	
	{
		// Parsing of the cached form XML is deferred to this point. Clearing the cache afterwards
		// makes it run once and makes appendFormsXML serialize the parsed forms from then on.
		if (attrFormsCache != null)
		{
			forms.loadFromTemplate(ownerUnit.getOwnerTemplate().getINCacheMap(), attrFormsCache.getChildNodes(), factory.getObjectSource() );
			attrFormsCache = null;
		}
		return forms;
	}

	
	private Node attrFormsCache;
	void setFormCache(Node attrForms)
	{
		attrFormsCache = attrForms;
	}
	/**
	 * Cleans only the "fm" children of "attribute_form" nodes, through the shared cleaned cache
	 * and counter.
	 */
	static void fixFormsCache(Document doc, Node node, HashMap inCache, HashMap cleanedCache, WebRFDCounter counter)
	{	
		NodeList nl = node.getChildNodes();

		for (int i = 0; i < nl.getLength(); i++) 
		{
			Node child = nl.item(i);
			if ( "attribute_form".equals( child.getNodeName()))
			{
				NodeList nl2 = child.getChildNodes();
				for (int j = 0; j < nl2.getLength(); j++) 
				{
					Node fm = nl2.item(j);
					if ("fm".equals(fm.getNodeName()))
						WebTemplateImpl.cleanSingleNode(doc, inCache, cleanedCache, (Element) fm, counter);			
				}
			}
		}
		
	}
	void appendFormsXML(HashMap cleanedCache, Document doc, Node parent, WebRFDCounter counter)
	{
		HashMap inCache = ownerUnit.getOwnerTemplate().getINCacheMap();
	
		// While the raw node is still cached, a deep copy is imported into doc and cleaned, so the
		// cached node itself is left unchanged.
		if (attrFormsCache != null)
		{
			Node imported = doc.importNode(attrFormsCache, true);
			fixFormsCache(doc, imported, inCache, cleanedCache, counter);			
			parent.appendChild(imported);	
		}
		else
		{
			if (forms != null)
			{
				forms.appendFormsXML(cleanedCache, doc, parent, counter);
			}
		}
	}
}
