/*
 * Holds the ordered elements of one group-by unit, keyed by element id, and tracks which one is
 * current. add skips ids already present and records a current element; add at an index does not
 * check for duplicates. remove and clear drop the current pointer when that element goes.
 * buildStateBody writes an "es" block keyed by the unit, and ControlEsHandler reads flat "e"
 * entries back into the list.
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

    /**
     * Keyed by each element's _getObKey, that is, its id.
     */
    private KeyedList elements;

    private RWGroupByUnitImpl unit;

    /**
     * Set by the add methods when the added element is current; ControlEsHandler never sets it.
     */
    private RWGroupByElement currentElement;

    RWGroupByElementsImpl(RWGroupByUnitImpl unit) {
	elements = new KeyedList();
	this.unit = unit;
    }

    RWGroupByElementsImpl() {
	elements = new KeyedList();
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

    /**
     * Creates a non-current element and adds it directly, without the duplicate-id check in add.
     */
    public RWGroupByElement addElement(int eleType, String id, String name) {
	RWGroupByElementImpl elt = new RWGroupByElementImpl(id, name, eleType, false);
	elements.add(elt);
	return elt;
    }

    public void add(RWGroupByElement element) {

	if (!elements.containsKey(((RWGroupByElementImpl) element)._getObKey())) {
	    elements.add((RWGroupByElementImpl) element);

	    if (element.isCurrent() == true) {
		this.currentElement = element;
	    }
	}
    }

    /**
     * Inserts without checking for an existing id.
     */
    public void add(RWGroupByElement element, int index) {
	elements.add(index, (RWGroupByElementImpl) element);
	if (element.isCurrent() == true) {
	    this.currentElement = element;
	}
    }

    RWGroupByUnitImpl getUnitImpl() {
	return unit;
    }

    void clear() {
	currentElement = null;
	elements.clear();
    }

    void remove(int index) {
	// Identity comparison, so only removing that very object clears the current pointer.
	if (elements.remove(index) == currentElement) {
	    currentElement = null;
	}
    }

    void buildStateBody(WebXMLBuilder xml, int objType) {
	xml.addChild("es");
	// Needs the unit given to the one-argument constructor; this key is what TreeHandler reads
	// back as nk.
	xml.addAttribute("nk", unit.getKey());

	for (int i = 0, count = elements.size(); i < count; i++) {
	    RWGroupByElementImpl elt = (RWGroupByElementImpl) elements.get(i);
	    elt.buildStateBody(xml, objType);
	}

	xml.closeElement();
    }

    /**
     * Reads a flat list of "e" elements whose field values come from their child tags.
     */
    protected void handleCtlElements(SAXSupport saxSupport, WebObjectInfoImpl oi) {
	new ControlEsHandler(saxSupport, oi);
    }

    private class ControlEsHandler extends WebAbstractHandler {

	RWGroupByElementImpl elt;

	public ControlEsHandler(SAXSupport saxSupport, WebObjectInfoImpl oi) {
	    super(saxSupport, oi);
	}

	protected void doStartElement(String uri, String localName, String qName, AttributesXt atts) throws SAXException {
	    // At depth 1 an "e" opens a new element; ends at depth 2 carry its field values.
	    if (depth == 1 && "e".equals(localName)) {
		elt = new RWGroupByElementImpl();
	    }
	}

	protected void doEndElement(String uri, String localName, String qName) throws SAXException {
	    if (depth == 2) {
		elt.handleValue(localName, getText());
	    } else if (depth == 1 && "e".equals(localName)) {
		// Duplicate ids are dropped and cet is not read, so currentElement stays as it was.
		if (!elements.containsKey(elt._getObKey())) {
		    elements.add(elt);
		}
	    }
	}
    }

    public RWGroupByElements newInstance() {
	return new RWGroupByElementsImpl();
    }

    /**
     * Order is ignored: ids {a,b} and {b,a} match, since the sizes are equal and each id of the
     * other is found here.
     */
    boolean containsSameElements(RWGroupByElementsImpl groupbyElements) {
	if (groupbyElements == null) {
	    return false;
	} else if (groupbyElements == this) {
	    return true;
	}

	int size = groupbyElements.size();
	if (size != size()) {
	    return false;
	}

	for (int i = 0, count = size; i < count; i++) {
	    RWGroupByElement ele = groupbyElements.get(i);
	    if (!this.contains(ele.getID())) {
		return false;
	    }
	}
	return true;
    }

    /**
     * Goes through add, so ids already present are skipped, and a current element from the source
     * becomes current here.
     */
    void addAll(RWGroupByElementsImpl elementsImpl) {
	int size = elementsImpl.size();
	for (int i = 0; i < size; i++) {
	    add(elementsImpl.get(i));
	}
    }
}
