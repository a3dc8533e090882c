/*
 * Models one node of a group-by element tree, and reads or writes that tree as XML. Each element
 * holds an id, display and match text, a type and a current flag, plus a parent link and a child
 * list tied to a group-by unit. TreeHandler walks SAX events in three steps. An optional lookup
 * section gathers shared element data per node key. Each "es" finds or creates the group-by for
 * its unit and gives the open element a fresh child list. Each "e" descends into a new element,
 * which joins its parent's list when it closes. buildStateBody writes the same nesting back out.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.KeyedObject;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWGroupByElements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

class RWGroupByElementImpl implements RWGroupByElement, KeyedObject {

    private String id;

    private String displayName = "";

    private String matchName;

    private int type;

    private boolean isCurrent; // current element of group by unit

    private RWGroupByElementImpl parent;

    /**
     * Null until a nested "es" is parsed; when set, buildStateBody writes it inside this element's
     * "e".
     */
    private RWGroupByElementsImpl children;

    private String wbFormValue = "";

    RWGroupByElementImpl() {

    }

    RWGroupByElementImpl(String elementID, String displayName, String matchName, int type, boolean isCurrent) {
	id = elementID;
	this.displayName = displayName;
	this.isCurrent = isCurrent;
	this.type = type;
	this.matchName = matchName;
    }

    RWGroupByElementImpl(String elementID, String displayName, int type, boolean isCurrent) {
	this(elementID, displayName, null, type, isCurrent);

    }

    public String getID() {
	return id;
    }

    public String getDisplayName() {
	return displayName;
    }

    void setDisplayName(String displayName) {
	this.displayName = displayName;
    }

    public String getMatchName() {
	return matchName;
    }

    void setMatchName(String matchName) {
	this.matchName = matchName;
    }

    public boolean isCurrent() {
	return isCurrent;
    }

    public String getWbFormValue() {
	return wbFormValue;
    }

    public void setWbFormValue(String wbFormValue) {
	this.wbFormValue = wbFormValue;
    }

    public RWGroupByElement getParent() {
	return parent;
    }

    public RWGroupByElements getChildren() {
	return children;
    }

    /**
     * The key is the id, so keyed lists look up elements by id and skip duplicate ids.
     */
    public Object _getObKey() {
	return id;
    }

    public int getType() {
	return type;
    }

    void setType(int type) {
	this.type = type;
    }

    void setCurrent(boolean b) {
	isCurrent = b;
    }

    void handleTree(RWGroupBysImpl groupBys, SAXSupport support, WebObjectInfoImpl oi) {
	// The handler is not kept; it starts with this element as curElt, so parsed "e" elements hang
	// below it.
	new TreeHandler(groupBys, support, oi, this);
    }

    /**
     * Maps a tag name to the field it fills, and ignores names it does not know. element_type must
     * be an integer text, else Integer.parseInt throws NumberFormatException. wbfv is read here
     * but is not written by buildStateBody.
     */
    void handleValue(String elem, String val) {
	if ("element_id".equals(elem)) {
	    id = val;
	} else if ("display_text".equals(elem)) {
	    displayName = val;
	} else if ("mtch_text".equals(elem)) {
	    matchName = val;
	} else if ("element_type".equals(elem)) {
	    type = Integer.parseInt(val);
	} else if ("wbfv".equals(elem)) {
	    wbFormValue = val;
	}
    }

    /**
     * Writes the current flag as the cet attribute and one value tag per field. The child "es"
     * block goes inside before the element closes, so the nesting matches what TreeHandler reads.
     */
    void buildStateBody(WebXMLBuilder xml, int objType) {
	xml.addChild("e");
	xml.addBoolAttribute("cet", isCurrent);
	xml.addValueTag("element_id", id);
	xml.addValueTag("display_text", displayName);
	xml.addValueTag("mtch_text", matchName);
	xml.addValueTag("element_type", type);

	if (children != null) {
	    children.buildStateBody(xml, objType);
	}

	xml.closeElement();
    }

    /**
     * Parses a group-by tree into the given root element, keeping curElt as the innermost open
     * element and groupBy as the unit whose elements are being read.
     */
    private static class TreeHandler extends WebAbstractHandler {

	RWGroupBysImpl groupBys;

	RWGroupByElementImpl curElt;

	RWGroupBy groupBy;
	boolean isDefinitionPopulated = false;

	public TreeHandler(RWGroupBysImpl groupBys, SAXSupport support, WebObjectInfoImpl oi, RWGroupByElementImpl elt) {
	    super(support, oi);

	    this.groupBys = groupBys;
	    curElt = elt;

	    // Chooses how "es" resolves its group-by: by key when the definition is populated,
	    // otherwise by node key, creating any that are missing.
	    isDefinitionPopulated = this.groupBys.getDefImpl().isPopulated;
	}

	/**
	 * Filled only inside "esc": the lookup elements for each "rwn" key, and the object info
	 * referenced by that key's at, con or f child.
	 */
	private Map<String, List<LookUpElement>> lookUpElementMap;
	private Map<String, WebObjectInfo> nodeKeyUnitMap;
	List<LookUpElement> lookupElements;

	private boolean inLookupCollection = false;
	private LookUpElement currentLookUpElement;
	private String currentLookupNodeKey = null;

	private boolean hasLookups = false;

	protected void doStartElement(String uri, String localName, String qName, AttributesXt atts) throws SAXException {
	    if ("esc".equals(localName)) {
		// The maps are null before this, so "rwn", "at", "con" and "f" rely on an "esc" having
		// opened first.
		lookUpElementMap = new HashMap<String, List<LookUpElement>>();
		nodeKeyUnitMap = new HashMap<String, WebObjectInfo>();
		inLookupCollection = true;
		hasLookups = true;
	    } else if ("rwn".equals(localName)) {
		currentLookupNodeKey = atts.getValue("key");
		// A repeated "rwn" key appends to the same list, so its indices keep counting across both.
		if (lookUpElementMap.containsKey(currentLookupNodeKey)) {
		    lookupElements = lookUpElementMap.get(currentLookupNodeKey);
		} else {
		    lookupElements = new ArrayList<LookUpElement>();
		    lookUpElementMap.put(currentLookupNodeKey, lookupElements);
		}
	    } else if ("at".equals(localName) || "con".equals(localName) || "f".equals(localName)) {
		String refnodeKey = atts.getValue("rfd");
		// A missing or empty rfd records no mapping for the current node key.
		if (!StringUtils.isNotEmpty(refnodeKey)) {
		    return;
		}
		WebObjectInfoImpl oi = _oiMap.getDependent(refnodeKey);
		nodeKeyUnitMap.put(currentLookupNodeKey, oi);
	    } else if ("es".equals(localName)) {

		RWGroupByUnitImpl unit = null;

		if (isDefinitionPopulated) {
		    // get unit from key of el
		    String unitKey = atts.getValue("nk");
		    groupBy = groupBys.getByKey(unitKey);

		    // An unknown key flags the collection and leaves groupBy null, so the "e" elements
		    // that follow are skipped until the next "es".
		    if (groupBy == null) {
			groupBys.hasInvalidUnits = true;
			return;
		    }
		   
		    unit = (RWGroupByUnitImpl) groupBy.getUnit();
		    
		} else {
		    // get unit from nodeKey of el
		    String unitNodeKey = atts.getValue("nk");
		    groupBy = groupBys.getByKeyFromList(unitNodeKey);
		    // A missing group-by is created from the object info mapped in the lookup section when
		    // there is one, else from a new filter of the object source.
		    if (groupBy == null) {

			// create groupby unit
			WebObjectInfo oi = null;
			if (nodeKeyUnitMap != null && nodeKeyUnitMap.containsKey(unitNodeKey)) {
			    oi = nodeKeyUnitMap.get(unitNodeKey);
			    groupBy = groupBys.addImpl(oi, unitNodeKey, "");
			} else {
			    WebFilter f = groupBys.getDefImpl().getFactory().getObjectSource().getNewFilter();
			    groupBy = groupBys.addImpl(f, unitNodeKey, "");
			}
		    }
		    unit = (RWGroupByUnitImpl) groupBy.getUnit();
		}
		// Replaces any earlier child list; only a current parent makes its children the unit's
		// element list.
		curElt.children = new RWGroupByElementsImpl(unit);
		if (curElt.isCurrent) {
		    unit.setElements(curElt.children);
		}
	    } else if ("e".equals(localName)) {
		if (inLookupCollection) {
		    currentLookUpElement = new LookUpElement();
		    lookupElements.add(currentLookUpElement);
		    currentLookUpElement.id = atts.getStrValue("ei");
		    currentLookUpElement.type = atts.getIntValue("tp");
		    currentLookUpElement.dispName = atts.getStrValue("disp_n");
		} else if (groupBy != null) {
		    // ix is 1-based into the lookup list stored under the group-by's key, so ix 3 reads
		    // entry 2. A missing ix gives -1 and falls back to the inline attributes.
		    int lookUpIndex = atts.getIntValue("ix", -1);
		    RWGroupByElementImpl elt = new RWGroupByElementImpl();
		    elt.setCurrent(atts.getBoolValue("cet", false));
		    if (lookUpIndex > -1) {
			LookUpElement lelement = lookUpElementMap.get(groupBy.getKey()).get(lookUpIndex - 1);
			elt.id = lelement.id;
			elt.displayName = lelement.dispName;
			elt.type = lelement.type;
		    } else {
			// Without ix and without a non-empty ei, the element keeps a null id and an empty
			// display name.
			if (StringUtils.isNotEmpty(atts.getStrValue("ei", ""))) {
			    elt.id = atts.getStrValue("ei");
			    elt.displayName = atts.getStrValue("disp_n");
			    elt.type = atts.getIntValue("tp");
			}
		    }

		    // Descend: value tags and a nested "es" now apply to elt until its "e" end pops back.
		    elt.parent = curElt;
		    curElt = elt;
		}
	    }

	}

	protected void doEndElement(String uri, String localName, String qName) throws SAXException {
	    if ("esc".equals(localName)) {
		inLookupCollection = false;
	    } else if ("rwn".equals(localName)) {
		currentLookupNodeKey = null;
	    } else if ("es".equals(localName)) {
		// After a block, steps back to the previous group-by, but only when a lookup section was
		// seen.
		if (hasLookups && groupBy != null) {
		    groupBy = groupBy.getPrevious();
		}
	    } else {
		if (curElt == null) {
		    return;
		}
		
		// Value tags fill whichever element is open, which is the root when no "e" is open.
		if ("element_id".equals(localName)) {
		    curElt.id = getText();
		} else if ("display_text".equals(localName)) {
		    curElt.displayName = getText();
		} else if ("mtch_text".equals(localName)) {
		    curElt.matchName = getText();
		} else if ("element_type".equals(localName)) {
		    curElt.type = Integer.parseInt(getText());
		} else if ("e".equals(localName)) {
		    // add to children or direct to list
		    if (curElt.parent != null && curElt.parent.children != null) {
			curElt.parent.children.add(curElt);
			curElt = curElt.parent;
		    } else {
			curElt.handleValue(localName, getText());
		    }
		}
	    }
	}
    }

    /*
     * element read from the lookup collection, referenced by index from the
     * group by elements
     */
    private static class LookUpElement {

	String id;
	String dispName;
	int type;
    }
}
