/*
 * Keeps an ordered collection of group-by elements for one unit, keyed by element id, and tracks
 * which element is current. add ignores ids already present and records a newly added element as
 * current when it is flagged. buildStateBody writes the collection as an <es> tag with the unit
 * key, then each element in order. ControlEsHandler fills the collection from a flat list of <e>
 * tags whose value tags are one level deeper.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.KeyedList;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWGroupByElements;
import com.ralrerix.web.objects.rw.RWGroupByUnit;

import org.xml.sax.SAXException;

class RWGroupByElementsImpl implements RWGroupByElements {
	private KeyedList elements = new KeyedList();
	/**
	 * Set by add when the added element is flagged current; reset to null by clear and by removing
	 * that element.
	 */
	private RWGroupByElement currentElement;
	private RWGroupByUnitImpl unit;
	
	RWGroupByElementsImpl(RWGroupByUnitImpl unit) {
		this.unit = unit;
	}
	
	RWGroupByElementsImpl() {
		
	}

	public RWGroupByElement getCurrentElement() {
		return currentElement;
	}

	public RWGroupByElement get(String id) {
		return (RWGroupByElement) elements.get(id);
	}

	public RWGroupByElement get(int index) {
		return (RWGroupByElement) elements.get(index);
	}

	public int size() {
		return elements.size();
	}

	public RWGroupByUnit getUnit() {
		return unit;
	}	

	public boolean contains(String id) {
		return elements.containsKey(id);
	}
	
	public RWGroupByElement addElement(int type, String displayText, String id) {
		RWGroupByElementImpl mte = new RWGroupByElementImpl(displayText, id, type, false);
		elements.add(mte);
		return mte;
	}
	
	public void add(RWGroupByElement elt) {
		// A duplicate id is ignored completely, so its current flag is never recorded.
		if (!elements.containsKey(((RWGroupByElementImpl)elt)._getObKey())) {
			elements.add((RWGroupByElementImpl) elt);
			if (elt.isCurrent())
				currentElement = elt;
		}
	}
	
	/**
	 * The indexed add does not check for duplicate ids.
	 */
	public void add(RWGroupByElement elt, int index) {
		elements.add(index, (RWGroupByElementImpl) elt);
		if (elt.isCurrent())
			currentElement = elt;
	}
	
	
	RWGroupByUnitImpl getUnitImpl() {
		return unit;
	}	
	
	void clear() {
		currentElement = null;
		elements.clear();
	}	

	void remove(int index) {
		Object elt = elements.remove(index);
		if (elt == currentElement)
			currentElement = null;
	}
	
	void buildStateBody(WebXMLBuilder builder, int newIndent) {
		builder.addChild("es");
		{
			// Needs a unit, so the no-argument constructor's instance cannot be written here.
			builder.addAttribute("nk", unit.getKey());
			int size = elements.size();
			for (int i = 0; i < size; i++) {
				RWGroupByElementImpl elt = (RWGroupByElementImpl)elements.get(i);
				elt.buildStateBody(builder, newIndent);
			}
		}		
		builder.closeElement();
	}

	protected void handleCtlElements(SAXSupport support, WebObjectInfoImpl oiMap) {
		new ControlEsHandler(support, oiMap);
	}
	
	private class ControlEsHandler extends WebAbstractHandler {
		RWGroupByElementImpl elt;
		
		public ControlEsHandler(SAXSupport support, WebObjectInfoImpl oiMap) {
			super(support, oiMap);
		}

		protected void doStartElement(String uri, String name, String qName,
				AttributesXt attr) throws SAXException {
			// The <e> start tags at depth 1 begin a new element; at depth 2 their child tags end,
			// and each is fed to handleValue.
			if (depth == 1) {
				if ("e".equals(name)) {
					elt = new RWGroupByElementImpl();
				} 
			}
		}

		protected void doEndElement(String uri, String name, String qName)
				throws SAXException {
			if (depth == 2) {
				elt.handleValue(name, getText());
			} else if (depth == 1) {
				if ("e".equals(name)) {
					// Added directly to the list, not through add, so currentElement is not
					// updated here.
					if (!elements.containsKey(elt._getObKey()))
						elements.add(elt);
				}
			}
		}
	}

	public RWGroupByElements newInstance() {
		return new RWGroupByElementsImpl();
	}

	/**
	 * Compares ids only and ignores order: {a,b} against {b,a} gives equal sizes and every id
	 * found, so true.
	 */
	boolean containsSameElements(RWGroupByElementsImpl gbes) {
		if (gbes == null) return false;
		if (gbes == this) return true;

		//first check the size
		if (gbes.size() != size())
			return false;
		
		//now check the contents
		int size = gbes.size();
		for (int i = 0; i < size; i++) {
			if (!contains(gbes.get(i).getID()))
				return false;
		}
		return true;
	}

	void addAll(RWGroupByElementsImpl gbes) {
		// Goes through add, so ids already present are skipped and current elements are tracked.
		int size = gbes.size();
		for (int i = 0; i < size; i ++)
			add(gbes.get(i));
	}
	
}
