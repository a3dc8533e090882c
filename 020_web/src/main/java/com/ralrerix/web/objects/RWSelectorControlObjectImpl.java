/*
 * Holds a selector control's group-by element collection as this object's value, creating it empty
 * in the constructor and filling it from parsed control elements in handle.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWGroupByElements;
import com.ralrerix.web.objects.rw.RWSelectorControlObject;

class RWSelectorControlObjectImpl extends RWObjectImpl implements RWSelectorControlObject
{
	RWGroupByElementsImpl elements;
	
	RWSelectorControlObjectImpl(RWUnitDefImpl definition) {
		super(definition);
		elements = new RWGroupByElementsImpl();
		setValue(elements);
	}
	
	public RWGroupByElements getElements() {
		return elements;
	}

	RWGroupByElementsImpl getElementsImpl() {
		return elements;
	}
	
	protected void handle(SAXSupport parser, WebObjectInfoImpl inparInfo)
	{
		// Parsing fills the existing collection in place, so the value set in the constructor
		// stays current.
		elements.handleCtlElements(parser, inparInfo);
	}
}
